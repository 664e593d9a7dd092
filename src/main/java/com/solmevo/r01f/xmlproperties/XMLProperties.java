package com.solmevo.r01f.xmlproperties;

import java.util.logging.Logger;

/**
 * Gestion centralizada de propiedades
 * Esta clase proporciona metodos estaticos y accesores simple que atacan al unico objeto
 * XMLPropertiesManager static inicializado.
 * La carga (path) de los ficheros de propiedades se controla por la propiedad de sistema
 * EJIE_PROPERTIES_PATTERN de forma que en función del entityCode podemos establecer el
 * path absoluto donde se encuentran los ficheros de propiedades de forma general para la
 * aplicación.
 * Esta propiedad de sistema la podemos establecer de dos formas:
 * - con System.setProperty(EJIE_PROPERTIES_PATTERN,patron para el path de los ficheros de propiedades; [entityCode])
 * ó bien con el parametro de la jvm:
 * - -DEJIE_PROPERTIES_PATTERN=patron para el path de los ficheros de propiedades; [entityCode]
 * de esta forma el XMLProperties accede a los ficheros de propiedades
 * de forma trasparente en función del código de aplicación pasado.
 */
public class XMLProperties {
	
	/**
	 * This is created once in the static block and never replaced. Every accessor below delegates
	 * to it, so the pattern it was built with stays fixed while the class is loaded.
	 */
	private static XMLPropertiesManager _xManager;
	private static final String _PROPERTIES_PATTERN_SYSPROP_NAME = "EJIE_PROPERTIES_PATTERN";
	private static final String _PROPERTIES_CONFIGROOT_SYSPROP_NAME = "EJIE_CONFIG_FILES_ROOT";
	
	/**
	 * Constructor por defecto
	 */
	protected XMLProperties() {
	}
	
	
	static { // Si no se ha pasado la información necesaria como parametro se realiza la configuración
			 // base del manager de propiedades xml
		String warningMsgSep = "*************************************************************************************************"; 
		
		// This is read only once, during class initialization, so the system property must be set
		// before the first use of this class; setting it later has no effect.
		String propsPathPattern = System.getProperty(_PROPERTIES_PATTERN_SYSPROP_NAME);
		if (propsPathPattern == null) {
			// -- Obtener el método de carga 
			String propsLoader = XMLPropertiesManager.getPropertiesLoader();

			// -- Si es basado en FILE obtiene el path de donde se deben cargar los ficheros xml
			if ((propsLoader == null) || propsLoader.equalsIgnoreCase("fileLoader")) {
				// This branch is reached when the loader is null or "fileLoader", so a null loader
				// is treated like the file-based one.
				String configFileRoot = System.getProperty(_PROPERTIES_CONFIGROOT_SYSPROP_NAME);
				if (configFileRoot!=null) {
				   // The check avoids a doubled slash. A root of "/opt/cfg" or "/opt/cfg/" both
				   // give "/opt/cfg/[entityCode]/[entityCode].properties.xml".
				   propsPathPattern = configFileRoot.endsWith("/") ? configFileRoot+"[entityCode]/[entityCode].properties.xml" : configFileRoot+"/[entityCode]/[entityCode].properties.xml";
				} 
				else  {
				   // This is used only when neither system property is set. The choice depends
				   // solely on whether os.name begins with "Windows".
				   propsPathPattern = System.getProperty("os.name").startsWith("Windows") ? "d:/eAdmin/config/[entityCode]/[entityCode].properties.xml" : "/config/[entityCode]/[entityCode].properties.xml"; 
				}

				String warningMsg = "\r\nLa carga de propiedades se hace en base a FileLoader\r\n";
				warningMsg += "NO se ha establecido el patrón con el fichero de propiedades!!!!\r\n";
				warningMsg += "se toma la configuracion dependiente del sistema operativo: "+propsPathPattern+"\r\n";
				Logger.global.warning(warningMsgSep+warningMsg+warningMsgSep);

			}
			else if (propsLoader.equalsIgnoreCase("classPathLoader")) {
				// This is a fixed default for the classpath loader; neither system property is
				// consulted on this path.
				propsPathPattern = "/[entityCode]/[entityCode].properties.xml";
				String warningMsg = "\r\nLa carga de propiedades se hace en base a classPathLoader\r\n";
				warningMsg += "\r\nNO se ha establecido el patrón con el fichero de propiedades!!!!\r\n";
				warningMsg += "se toma la configuracion por defecto: "+propsPathPattern+"\r\n";
				Logger.global.warning(warningMsgSep+warningMsg+warningMsgSep);
			}
		}
		// Any loader other than "fileLoader" or "classPathLoader" leaves propsPathPattern null at
		// this point, and that null is what gets logged and passed to the manager.
		String usageMsg = "\r\n\t"+
				          "Se puede establecer el patrón para los ficheros de propiedades de dos formas:\r\n"+
				          "\t\t"+
				          "- System.setProperty(EJIE_PROPERTIES_PATTERN,pattern utilizando [entityCode] como variable del código de aplicacion)\r\n"+
				          "\t\t"+
				          "- Establecer la propiedad EJIE_PROPERTIES_PATTERN en el arranque de la jvm con el parametro: -DEJIE_PROPERTIES_PATTERN=pattern utilizando [entityCode] como variable del código de aplicacion";
		// This is logged on every initialization, including when the pattern came from the system
		// property.
		Logger.global.warning("\r\n\r\n"+
				              warningMsgSep+
				              "\r\nPATRON DE CARGA DE PROPIEDADES :"+propsPathPattern+"\r\n"+
				              usageMsg+"\r\n"+
				              warningMsgSep+"\r\n\r\n\r\n");

		// -- Crear el manager de propiedades xml
		_xManager = new XMLPropertiesManager(propsPathPattern,"properties");
	}

	////////////////////////////////////////////////////////////////////////
	//  Utilidades de acceso a propiedades
	////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene si existe la propiedad xPath para entityCode
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return true si existe la propiedad
	 */
	static public boolean existProperty(String parsingEntityCode,final String propXPath) {
		return _xManager.existProperty(parsingEntityCode,propXPath);		
	}
	/**
	 * Obtiene una propiedad en forma de String dada su XPath para un context
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return una java.lang.String con la propiedad
	 */
	static public String getProperty(String parsingEntityCode,final String propXPath) {
		return _xManager.getProperty(parsingEntityCode,propXPath);		
	}
	/**
	 * Obtiene una propiedad en forma de String dada su XPath para un context
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return una java.lang.String con la propiedad
	 */
	static public String get(String parsingEntityCode,final String propXPath) {
		return getProperty(parsingEntityCode,propXPath);		
	}
	
	/***
	 * Personalizar el path de la propiedad xPath para entityCode y a partir las variables de substitucion válidas
	 * @param parsingEntityCode
	 * @param propXPath
	 * @param substitutionVars
	 * @return la cadena ya substituida
	 */
	static public String customize(String parsingEntityCode,final String propXPath,final String[] substitutionVars) {
		return _xManager.customize(parsingEntityCode,propXPath,substitutionVars);		
	}
	/***
	 * Personalizar el path de la propiedad xPath para entityCode y a partir las variables de substitucion válidas
	 * @param parsingEntityCode
	 * @param propXPath
	 * @param substitutionVars
	 * @return la cadena ya substituida
	 */
	static public String getCustomized(String parsingEntityCode,final String propXPath,final String[] substitutionVars) {
		// This makes the same call as customize; both names reach the same manager method.
		return _xManager.customize(parsingEntityCode,propXPath,substitutionVars);		
	}

	/**
	 * Obtiene un XmlNode dada su XPath para un context
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return el XmlNode obtenido
	 */
	static public org.w3c.dom.Node getPropertyNode(String parsingEntityCode,final String propXPath) {
		return _xManager.getPropertyNode(parsingEntityCode,propXPath);
	}

	/**
	 * Obtiene un NodeIterator dada su XPath para un context
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return el NodeIterator obtenido
	 */
	static public org.w3c.dom.traversal.NodeIterator getPropertyNodeIterator(String parsingEntityCode,final String propXPath) {
		return _xManager.getPropertyNodeIterator(parsingEntityCode,propXPath);
	}

	/**
	 * Obtiene una lista (java.util.List) las propiedades obtenidas por el XPath para un context
	 * La funcion espera que le propiedad seleccionada sea del tipo:
	 * <lista>
	 *     <elemento>...</elemento>
	 *     <elemento>...</elemento>
	 *     ...
	 * </lista>
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return La lista (java.util.List)
	 */
	static public java.util.List getPropertyList(String parsingEntityCode,final String propXPath) {
		return _xManager.getPropertyList(parsingEntityCode,propXPath);
	}
	/**
	 * Obtiene un objeto java.util.Properties con las propiedades obtenidas por el XPath para un context
	 * La funcion espera que le propiedad seleccionada sea del tipo:
	 * <props>
     *     <prop key="k1">val1</prop>
     *     <prop key="k2">val2</prop>
     *     ...
     * </props>
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return el objeto java.util.Properties obtenido
	 */
	static public java.util.Properties getProperties(String parsingEntityCode,final String propXPath) {
		return _xManager.getProperties(parsingEntityCode,propXPath);
	}
	/**
	 * Obtiene una cadena (java.lang.String) dada su XPath para un context
	 * (la propiedad se obtiene en formato texto: atributo, valor de nodo, ...)
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return java.lang.String
	 */
	static public String getString(String parsingEntityCode,final String propXPath) {
		return _xManager.getProperty(parsingEntityCode,propXPath);
	}
	/**
	 * Obtiene el primer caracter de la propiedad dada su XPath para un context
	 * (la propiedad se obtiene en formato texto: atributo, valor de nodo, ...)
	 * Si la propiedad es nula se devuelve el caracter 0
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return char
	 */
	static public char getChar(String parsingEntityCode,final String propXPath) {
		String strProp = _xManager.getProperty(parsingEntityCode,propXPath);
		// A missing or empty property gives the char 0.
		if (strProp == null || strProp.length() == 0) return (char)0;
		return strProp.charAt(0);
	}
	/**
	 * Obtiene si existe una propiedad xPath igual a "true" (no se mira si es valido boolean)
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return  (boolean)
	 */
	static public boolean getBoolean(String parsingEntityCode,final String propXPath) {
		String strProp = _xManager.getProperty(parsingEntityCode,propXPath);
		if (strProp == null) return false;
		// Surrounding whitespace and letter case are ignored, so " TRUE " gives true. Any other
		// text, including "yes" or "1", gives false.
		strProp = strProp.trim();
		if (strProp.equalsIgnoreCase("true")) return true;
		return false;
	}
	/**
	 * Obtiene un entero dada su XPath para un context
	 * (la propiedad se obtiene en formato texto: atributo, valor de nodo, ...)
	 * Si la propiedad es nula se devuelve el valor Integer.MIN_VALUE;
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return int
	 */
	static public int getInt(String parsingEntityCode,final String propXPath) {
		String strProp = _xManager.getProperty(parsingEntityCode,propXPath);
		// Integer.MIN_VALUE doubles as the marker for a missing property, so a property that
		// really holds that value can't be told apart. parseInt does not trim, so " 5" or
		// non-numeric text throws NumberFormatException.
		if (strProp == null) return Integer.MIN_VALUE;
		return Integer.parseInt(strProp);
	}
	/**
	 * Obtiene un long dada su XPath para un context
	 * (la propiedad se obtiene en formato texto: atributo, valor de nodo, ...)
	 * Si la propiedad es nula se devuelve el valor Long.MIN_VALUE;
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return long
	 */
	static public long getLong(String parsingEntityCode,final String propXPath) {
		String strProp = _xManager.getProperty(parsingEntityCode,propXPath);
		// Same rules as getInt: Long.MIN_VALUE marks a missing property, and text that is not a
		// plain long throws NumberFormatException.
		if (strProp == null) return Long.MIN_VALUE;
		return Long.parseLong(strProp);
	}
	/**
	 * Obtiene un double dada su XPath para un context
	 * (la propiedad se obtiene en formato texto: atributo, valor de nodo, ...)
	 * Si la propiedad es nula se devuelve el valor Double.MIN_VALUE;
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return double
	 */
	static public double getDouble(String parsingEntityCode,final String propXPath) {
		String strProp = _xManager.getProperty(parsingEntityCode,propXPath);
		// Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not a negative
		// number, so callers must compare against it exactly to detect a missing property.
		if (strProp == null) return Double.MIN_VALUE;
		return Double.parseDouble(strProp);
	}
	/**
	 * Obtiene un float dada su XPath para un context
	 * (la propiedad se obtiene en formato texto: atributo, valor de nodo, ...)
	 * Si la propiedad es nula se devuelve el valor Float.MIN_VALUE;
	 * @param parsingEntityCode
	 * @param propXPath
	 * @return float
	 */
	static public float getFloat(String parsingEntityCode,final String propXPath) {
		String strProp = _xManager.getProperty(parsingEntityCode,propXPath);
		// Float.MIN_VALUE is likewise the smallest positive float (about 1.4e-45), not a negative
		// number.
		if (strProp == null) return Float.MIN_VALUE;
		return Float.parseFloat(strProp);
	}
	
	/**
	 * Recarga las propiedades
	 */
	static public void reload() {
		_xManager.reload();
	}
	
	/**
	 * @return static debug info
	 */
	public static String getDebugInfo() {
		return _xManager.getDebugInfo();
	}
	////////////////////////////////////////////////////////////////////////
	//  Main Test
	////////////////////////////////////////////////////////////////////////
	/**
	 * Metodo de test mostrando los metodos del manager
	 * @param args
	 */
	static public void main(String[] args){
		try {
			long t1 = System.currentTimeMillis();
			int testTimes = 1;
			// Raising testTimes repeats every lookup below, and the elapsed time then covers all
			// passes.
			for (int times = 0; times < testTimes; times++) {
			   System.out.println("=======================XMLProperties============================");
			
			   System.out.println("--->p03.elemento: "+XMLProperties.getProperty("p03","elemento/valor"));
			   System.out.println("--->r01.elemento: "+XMLProperties.getProperty("r01","elemento/valor"));
			
			   System.out.println("\r\n--->p03.lista:");
			   java.util.List lista3 = XMLProperties.getPropertyList("p03","lista/elemento");
			   if (lista3 != null) {
				 java.util.Iterator it = lista3.iterator();
				 while(it.hasNext()) {
				   System.out.print((String)it.next()+"\r\n");
			     }
			   }
			   System.out.println("\r\n--->r01.lista:");
			   java.util.List lista1 = XMLProperties.getPropertyList("r01","lista/elemento");
			   if (lista1 != null) {
				 java.util.Iterator it = lista1.iterator();
				 while(it.hasNext()) {
					System.out.print((String)it.next()+"\r\n");
			     }
			   }
			
			   System.out.println("\r\n--->p03.properties:");
			   java.util.Properties props3 = XMLProperties.getProperties("p03","props");
			   if (props3 != null) {
				 java.util.Iterator it = props3.entrySet().iterator();
				 while(it.hasNext()) {
					java.util.Map.Entry me = (java.util.Map.Entry)it.next();
					System.out.print((String)me.getKey()+":"+(String)me.getValue()+"\r\n");
			     }
			   }
			
			   System.out.println("\r\n--->r01.properties:");
			   java.util.Properties props1 = XMLProperties.getProperties("r01","props");
			   if (props1 != null) {
				 java.util.Iterator it = props1.entrySet().iterator();
				 while(it.hasNext()) {
					java.util.Map.Entry me = (java.util.Map.Entry)it.next();
					System.out.print((String)me.getKey()+":"+(String)me.getValue()+"\r\n");
			     }
			   }
			
			   System.out.println("\r\n--->r01.database:");
			   java.util.Properties props4 = XMLProperties.getProperties("r01","database/connection[@name='uidGenerator']");
			   if (props4 != null) {
				 java.util.Iterator it = props4.entrySet().iterator();
				 while(it.hasNext()) {
					java.util.Map.Entry me = (java.util.Map.Entry)it.next();
					System.out.print((String)me.getKey()+":"+(String)me.getValue()+"\r\n");
			     }
			   }
			   System.out.println("\r\n\r\n\r\n----------------------------------------------------");
			}
			long t2 = System.currentTimeMillis();
			// Integer division truncates the seconds, so 1999 ms prints as "1sg - 1999msg".
			System.out.println("\r\n\r\nTime Elapsed: "+ ((t2-t1)/1000) +"sg - "+(t2-t1)+"msg");

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
