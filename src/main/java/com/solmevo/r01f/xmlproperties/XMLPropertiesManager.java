package com.solmevo.r01f.xmlproperties;

import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.utils.XMLUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Manager de los objetos XMLProperties
 */
class XMLPropertiesManager {
															
	static final String PROPSLOADER_SYSPROP_NAME = "EJIE_PROPERTY_LOADER";
	static final String CLASSPATH_PROPSLOADER = "classPathLoader"; 		// Recuperación por classPath
	static final String FILE_PROPSLOADER = "fileLoader"; 				// Recuperación por ficheros
	
	static final String FILESEP = System.getProperty("file.separator"); // Separador de directorios: barra en Unix, contrabarra en Windows, ...
		
	static final String PACKAGE = "com.solmevo.r01f.xmlproperties";		// Package del objeto.
  
	/**
	 * Forma de cargar las propiedades especificada en la propiedad del sistema EJIE_PROPERTY_LOADER
	 *  Valores: 
	 *  			- NULL (toma valor por defecto)
	 *  			- por fichero (fileLoader)
	 *  			- por classPath (classPathLoader)
	 */
	private static final String _propsLoader = XMLPropertiesManager.obtainPropertiesLoader();
	
	private String _propsTagName = "properties";	
	private String _propertiesFilesPathPattern;
	
	private Document _doc;
	/**
	 * appCode -> root element of that application's parsed file.
	 */
	private Map _loadedApps = new Hashtable();		

/////////////////////////////
//  CONSTRUCCIÓN 
/////////////////////////////	
	 
	XMLPropertiesManager(final String newPropsFilesPathPattern,
						 final String newPropsTag ) {
		_propertiesFilesPathPattern = newPropsFilesPathPattern;
		_propsTagName = newPropsTag;
	}
/////////////////////////////
//  DE LOADER
/////////////////////////////
	/**
	 * Devuelve el tipo de recuperación de propiedades especificada en la propiedad del sistema "PROPSLOADER_SYSPROP_NAME". (-D)
	 *     - Valores válidos: CLASSPATH_PROPSLOADER, FILE_PROPSLOADER
	 *     - Si no se especifica o el valor no es válido:
	 *           * En Windows: FILE_PROPSLOADER
	 *           * Resto de sistemas: CLASSPATH_PROPSLOADER
	 *     
	 * @return el tipo de carga de propiedades
	 */
	private final static String obtainPropertiesLoader() {
		final String warningMsgSep = "*************************************************************************************************";
		final String usageMsg = "\r\n" +
						 "\tLos valores validos para el procedimiento de carga de propiedades se pueden especificar de dos formas:" +
						 "\r\n" +
						 "\t\t- System.setProperty(EJIE_PROPERTY_LOADER,[fileLoader|classPathLoader])" +
						 "\r\n" +
						 "\t\t- Establecer la propiedad " + PROPSLOADER_SYSPROP_NAME + " en el arranque de la jvm con el parametro: -D" +
						 PROPSLOADER_SYSPROP_NAME + "=[fileLoader|classPathLoader]";
						 																														
		// The stored value keeps the caller's casing, e.g. "FILELOADER", because the checks below
		// ignore case. That is why it is later compared with equalsIgnoreCase.
		String outPropsLoader = System.getProperty(PROPSLOADER_SYSPROP_NAME);
		
		
		if (outPropsLoader == null) {	// No se especificó
			Logger.global.warning("\r\n\r\n" + 
				  warningMsgSep +
				  "\r\nCARGA DE PROPIEDADES / LITERALES: No se ha especificado valor!" +
				  usageMsg +
				  "\r\n" +
				  "\r\n" + 
				  "\tIMPORTANTE!!" +
				  "\r\n" + 
				  "\t\tSe toma cargador en base a ficheros en Windows y en base al classPath en UNIX" +
				  "\r\n" +
				  warningMsgSep + "\r\n" + "\r\n" );
				
		} else {	// Ha especificado
			if(outPropsLoader.equalsIgnoreCase( CLASSPATH_PROPSLOADER )){
				Logger.global.warning("\r\n\r\n" + 
				  warningMsgSep +
				  "\r\nCARGA DE PROPIEDADES / LITERALES:" +
				  "\r\n" +
				  "\tPropertiesLoader en base a CLASSPATH: "+outPropsLoader +
				  usageMsg +
				  "\r\n" +
				  warningMsgSep + "\r\n" + "\r\n" );
			} else if(outPropsLoader.equalsIgnoreCase( FILE_PROPSLOADER )){
				Logger.global.warning("\r\n\r\n" + 
				  warningMsgSep +
				  "\r\nCARGA DE PROPIEDADES / LITERALES:" +
				  "\r\n" +
				  "\tPropertiesLoader en base a FICHEROS: " + outPropsLoader +
				  usageMsg +
				  "\r\n" +
				  warningMsgSep + "\r\n" + "\r\n" );
			} else {
				Logger.global.severe("\r\n\r\n" + 
						  warningMsgSep +
						  "\r\nCARGA DE PROPIEDADES / LITERALES:" +
						  										"\r\n\tEl valor " +outPropsLoader+
			 		                          	 " especificado para la propiedad del sistema "+PROPSLOADER_SYSPROP_NAME+
			 		                          	 " NO es v\u00e1lido." +
						  usageMsg +
						  "\r\n" + 
						  "\r\n" + 
						  "\tIMPORTANTE!!" +
						  "\r\n" + 
						  "\t\tSe toma cargador en base a ficheros en Windows y en base al classPath en UNIX" +
						  "\r\n" +
						  warningMsgSep + "\r\n" + "\r\n" );
				
				// An unrecognised value is dropped so the operating-system default below applies.
				outPropsLoader = null;
			}
		}
		
		// Si no se ha especificado un valor válido: ficheros en Windows, classPath en el resto
		if( outPropsLoader == null){
			// Only reached when the property was missing or invalid. Any os.name starting with
			// "Windows" reads from files; every other system reads from the classpath.
			outPropsLoader = System.getProperty("os.name").startsWith("Windows") ? FILE_PROPSLOADER : CLASSPATH_PROPSLOADER ;					
		}
		
		return outPropsLoader;
	}
	
	public static String getPropertiesLoader() {
		return _propsLoader;
	}
	
	public String getPropertiesTagName() {
		return _propsTagName;
	}
	
	public void setPropertiesTagName(final String thePropsTagName) {
		_propsTagName = thePropsTagName;
	}
	public String getPropertiesFilesPathPattern() {
		return _propertiesFilesPathPattern;
	}
	public void setPropertiesFilesPathPattern(final String thePropsFilesPathPattern) {
		_propertiesFilesPathPattern = thePropsFilesPathPattern;
	}

/////////////////////////////
//  RECUPERACIÓN
/////////////////////////////
	
	boolean existProperty (final String appCode,final String propXPath) {
		// True whenever the node exists, even if it has no text.
		return getPropertyNode( appCode,propXPath) != null;
	}
	
	/**
	 * Devuelve el valor del nodo xml identificado por el xPath como String
	 * asociado a la aplicacion cuyo código es appCode.
	 */
	String getProperty (final String appCode,final String propXPath) {
		if(appCode == null || propXPath == null){
			throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");
		}
		
		Node node = getPropertyNode( appCode, propXPath);  
		   
		if(node != null) {
			// Only the first child is read. Comments are dropped during parsing, so they cannot
			// shadow the text, but an element whose first child is a sub-element yields null.
			node = node.getFirstChild();

			// -- Si la propiedad no tiene datos
			if(node == null){
				Logger.global.info(" ["+propXPath+"] no tiene datos");
				return null;
			}
			
			if(XMLUtils.isTextNode(node) == false) {
				Logger.global.info("El nodo '" + _propsTagName + "[@appCode='" + appCode  + "']/" + propXPath + "' NO es un nodo tipo texto");  
				return null;
			}
			
			Logger.global.finest(" ["+propXPath+"] = " + node.getNodeValue());  
			return node.getNodeValue();
		} else {
			Logger.global.info(" ["+propXPath+"] no encontrado");
			return null;
		}
	} 
	
	/**
	 * Funcion que sustituye los comodines dentro de una propiedad por los valores enviados 
	 *  como parametro de llamada. 
	 *  prop=["Valor con [?x] no sustituido con un valor."].
	 *  
	 * Donde x es la posicion (0, 1, 2, ...) del valor dentro del array de variables.
	 * Los comodines deben aparecer en la propiedad en el mismo orden que en el array
	 *  y solo se sustituye la primera aparicion de cada uno.
	 *  
	 * Ej.:
	 *  .E1. String a2Customize ="El usuario [?0] tiene el rol [?1]";
	 *  .E2. String appCode="config";
	 *  .E3. String propXPATH="pathXdelNodo";
	 *  .E4. String[] variables={"usuario1","implementador"};
	 *  .R1. Si la propiedad recuperada es String a2Customize -> El usuario usuario1 tiene el rol implementador
	 *
	 **/
	String customize (final String appCode,final String propXPath,final String[] variables) {
		String strProp = getProperty(appCode,propXPath);
		
		if(strProp != null){
			int prevPos=0;
			int pos=-1;
			String varName = null;
	
			StringBuffer sb= new StringBuffer();
			
			for(int i=0;i<variables.length;i++){
				varName = new StringBuffer("[?").append(Integer.toString(i)).append("]").toString();
				// Each placeholder is searched only after the previous replacement, so
				// placeholders must appear in array order. For "[?1] y [?0]" with {"u1","r1"},
				// [?0] is replaced and [?1] is then not found after it, giving "[?1] y u1". Only
				// the first occurrence of each placeholder is replaced.
				if ( ( pos = strProp.indexOf(varName,prevPos) ) >= 0 ) {
				
					sb
					  .append(strProp.substring(prevPos,pos))
					  .append(variables[i]);
					  																
					prevPos=pos+varName.length();				
									
				}			
			}		
			// Copies the text after the last replacement, or the whole string if nothing matched.
			sb.append(strProp.substring(prevPos));	
		
			return sb.toString();
		}
		return strProp;
	} 
	
	/**
	 * Devuelve el nodo indicado por el xPath asociado a la aplicacion cuyo código es appCode.
	 */
	Node getPropertyNode (final String appCode,String propXPath) {
		try {
			// Ensures the application's file has been parsed and imported into _doc before
			// querying. The returned node is not used here.
			_getAppPropertiesNode( appCode);

			// -- Quitamos los espacios y la barra del comienzo 
			propXPath = propXPath.trim();
			// Drops a leading slash so "/a/b" becomes ".../a/b" and does not produce a "//"
			// descendant search.
			if(propXPath.startsWith("/")) {
				propXPath = propXPath.substring(1);
			}
			// The query runs against the global document that holds every loaded application, not
			// against the node returned by the load above. The "//" prefix finds the matching
			// properties element at any depth. appCode is placed inside a quoted XPath literal, so
			// it must not contain a single quote, or the expression fails and null is returned.
			Node outNode = XPathAPI.selectSingleNode( _doc.getDocumentElement(),
													  new StringBuffer("//").append( _propsTagName)
													  						.append( "[@appCode='").append( appCode).append("']/")
													  						.append( propXPath).toString() );						  										  
			if(outNode == null) {
				Logger.global.warning(new StringBuffer("NO se ha encontrado el nodo xPath ").append( _propsTagName)
										   										.append( "[@appCode='").append( appCode).append("']/")
			   										   							 .append( propXPath)
			   										   							 .append(": Revisa el fichero xmlProperties de la aplicacion ").append(appCode)
			   										   							 .toString());
			}
			return outNode;
		} catch(TransformerException tEx) {
			Logger.global.warning("Error al ejecutar la ruta xPath:" + _propsTagName + "[@appCode='" + appCode  + "']/" + propXPath + ": " + tEx.toString());
			return null;
		}
	}
	
	NodeIterator getPropertyNodeIterator( final String appCode, 
								   		  String propXPath) {
		try {
			_getAppPropertiesNode( appCode);
			
		   	// Unlike getPropertyNode, the path is not trimmed here, so leading spaces keep the
		   	// slash.
		   	if(propXPath.startsWith("/")) {
		   		propXPath = propXPath.substring(1);
		   	}
			return XPathAPI.selectNodeIterator(_doc.getDocumentElement(),
				 						       new StringBuffer("//").append( _propsTagName)
				 						       							 .append("[@appCode='").append( appCode).append("']/")
				 						       							 .append( propXPath)
				 						       							 .toString());	
		} catch(TransformerException tEx) {
			Logger.global.warning("Error al ejecutar la ruta xPath: " + _propsTagName + "[@appCode='" + appCode  + "']/" + propXPath + ": " + tEx.toString());
			return null;
		}    
	}
	/**
	  * Devuelve una Lista (de Strings) formada por todos los valores del nodo 
	  * (y todos su sinónimos) indicado por el xPath del fichero de propiedades
	  * asociado a la apliación cuyo código es appCode.
	  */
	 List getPropertyList(final String appCode,final String propXPath) {
	 	
		if(appCode == null || propXPath == null){
			throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");
		}
			
		List outList = null;
	 	NodeIterator nI = getPropertyNodeIterator( appCode, propXPath);					
		if(nI != null) {
			Node node = null;
			outList = new ArrayList();
			// Matched elements without children, or whose first child is not text, are skipped
			// without ending the loop.
			while( (node = nI.nextNode()) != null) {
				node = node.getFirstChild();
				if(node == null) {
					continue;
				}
				if(XMLUtils.isTextNode(node)) {
					outList.add( node.getNodeValue() );
					Logger.global.finest("\t["+propXPath+"] = " + node.getNodeValue());  
				}
			}
		} else {
			Logger.global.finest(" ["+propXPath+"] no encontrado");
		} 
	
		// An empty result is reported as null, not as an empty list, the same as when the path
		// fails.
		if( outList != null && outList.size() == 0  ){
			Logger.global.finest("["+propXPath+"] no tiene datos");	 		
			return null;
		}
	   	return outList;
	}
	
	Properties getProperties(final String appCode,final String propXPath) {

		if(appCode == null || propXPath == null){
			throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");
		}
		
		Properties outProps=null;

		Node node = getPropertyNode(appCode,propXPath);  
		if(node != null) {
			NodeList nodes = node.getChildNodes();
			if(nodes != null) {
				outProps = new Properties();
				for(int i = 0;i < nodes.getLength();i++) {
					node = nodes.item(i);
					// Skips whitespace text between child elements.
					if(XMLUtils.isTextNode(node)) continue;
					// Only children with exactly one child node, a text, become entries, keyed by
					// element name. Empty elements and elements with other children are left out.
					if(node.getChildNodes().getLength() == 1 && XMLUtils.isTextNode(node.getFirstChild())) {
						Logger.global.finest("\t("+node.getNodeName()+")" + node.getFirstChild().getNodeValue());  
						outProps.setProperty(node.getNodeName(),node.getFirstChild().getNodeValue());
					}
				}
				return outProps;
			}
		} else {
			Logger.global.finest("Nodo properties '"+propXPath+"' no encontrado");
		}  
		return outProps;
	}
	
	void reload() {
		Logger.global.warning("Forzando recarga de XMLProperties");
		// Dropping both the cache and the global document forces each application's file to be
		// read and parsed again on next access.
		_loadedApps = new Hashtable();
	 	_doc = null;  
	}
	
/////////////////////////////
//  LOADING
/////////////////////////////
	/**
	 * Obtiene el nodo raiz de recuperación recuperado del fichero XML.
	 */
	private Node _getAppPropertiesNode( final String appCode) {
		try {	
			// The cache is read without the lock that guards _loadProperties, which checks it again.
			Node node = (Node)_loadedApps.get(appCode);
			if(node == null) {
				Logger.global.info("No se habia cargado la aplicacion " + appCode);
				node = _loadProperties( appCode);
			}
		   	
		   	Logger.global.finest("Recuperando nodo de la aplicacion " + appCode);
		   	
		    return node;  
		} catch(XMLPropertiesException xpEx) {
			Logger.global.warning("Error al cargar los properties de la aplicacion '" + appCode + "': " + xpEx.toString());
			return null;
		}
	}
	
	/**
	 * Crea el "super" nodo de propiedades para almacenar las propiedades de todas las aplicaciones
	 * y le añade el nodo de propiedades de la aplicacion indicada.
	 */
	private synchronized Node _loadProperties(final String appCode)
	throws XMLPropertiesException{		
		// Another thread may have loaded it while this one waited for the lock
		if (_loadedApps.get(appCode) != null) return (Node)_loadedApps.get(appCode);
		Element root = null;
		// The global document is created lazily on the first application load, and again after
		// reload.
		if(_doc == null) {
	      	Logger.global.finest("Creando el nodo raiz de la estructura <" + PACKAGE + ".Properties>");
	      	// -- New doc
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  	try {
		      	DocumentBuilder builder = factory.newDocumentBuilder();
		      	// -- Create root element
		  		_doc = builder.newDocument();
				root = _doc.createElement(PACKAGE + ".Properties");
				// -- Append root element
				_doc.appendChild(root);
			} catch(ParserConfigurationException pcEx) {
				throw new XMLPropertiesException("Error en la configuración del parser XML: " + pcEx.toString());
			}
	  	} else {
	  		root = _doc.getDocumentElement();
		}      
	
	  	if(root == null) {
			Logger.global.warning("Error al obtener el nodo raiz <" + PACKAGE + ".Properties>");
			throw new XMLPropertiesException("Error irrecuperable al obtener el nodo raiz <" + PACKAGE + ".Properties>");
	  	}
	 	Logger.global.finest("Añadiendo el nodo <" + _propsTagName+" appCode='"+appCode+"'> con las propiedades de la aplicacion" );  
		// Crea un nuevo documento a partir del fichero de propiedades
		Document newPropertiesDoc = _loadAndParseXMLFile( appCode);
		// El elemento raiz del fichero de propiedades es el nodo <Properties appCode=[appCode]>
		Element appElement = newPropertiesDoc.getDocumentElement();
		// The appCode attribute is what the "[@appCode='...']" queries match on, whatever the file
		// itself declares.
		appElement.setAttribute("appCode",appCode);	
		// Importa el nodo de la aplicacion en el documento global
		if(appElement != null) {  
			XMLUtils.write(appElement,null);  
			// A deep copy is imported into the global document, so queries see the copy. The cache
			// keeps the element from the file's own document, which appConfigToString prints.
			root.appendChild(_doc.importNode(appElement,true));
			_loadedApps.put(appCode,appElement);		
			return appElement;  
		} else {
			Logger.global.warning("Error al cargar las propiedades de la aplicacion " + appCode + " no se pudo obtener el nodo raiz <" + _propsTagName + ">. Revisa el fichero de propieades de la aplicacion " + appCode);
			throw new XMLPropertiesException("Error al cargar las propiedades de la aplicacion " + appCode + " no se pudo obtener el nodo raiz <" + _propsTagName + ">. Revisa el fichero de propiedades de la aplicacion " + appCode);
		}  
	}
	
	/**
	 * Este método carga un documento XML dependiendo del tipo 
	 * de loader utilizado (FILE_PROPSLOADER o CLASSPATH_PROPSLOADER).
	 * En caso de que no encuentre el documento indicado por el path 
	 * lanza una XMLPropertiesException.
	 * @return el documento XML de propiedades de la aplicacion
	 */
  	private Document _loadAndParseXMLFile(final String appCode)
  	throws XMLPropertiesException {
		// -- Comprobar parámetros
		if(_propertiesFilesPathPattern == null) throw new XMLPropertiesException("No se ha establecido el patrón para encontrar los ficheros de propiedades. Revisa la documentación de la clase XMLPropertiesManager.java!");
  	 	
		// Obtener el path desde el patrón de propiedades
		String filePath = StringUtils.replaceString(_propertiesFilesPathPattern,"[entityCode]",
																			 	 appCode);
  	  
		// filePath is the pattern with "[entityCode]" replaced by appCode. For example,
		// "/conf/[entityCode].properties.xml" with "x1" gives "/conf/x1.properties.xml".
		Logger.global.finest("Cargando los datos del nodo de la aplicacion " + appCode + " desde el fichero " + filePath);
		  
		InputStream propsIS = null;
		try {
	    	if( _propsLoader.equalsIgnoreCase( XMLPropertiesManager.CLASSPATH_PROPSLOADER) )  {
	    		// Resolved relative to this class's package unless filePath starts with "/". This
	    		// returns null instead of throwing when the resource is missing, hence the null
	    		// check below.
	    		propsIS = this.getClass().getResourceAsStream(filePath);
	    	} else {
	    		// A missing file throws FileNotFoundException here, while the classpath branch
	    		// yields null.
	    		propsIS = new FileInputStream(filePath);
	    	}
 	    } catch(FileNotFoundException fnfEx) {
			Logger.global.warning("Error al obtener el nodo raiz <" + PACKAGE + ".Properties>");
			throw new XMLPropertiesException("No se encuentra el fichero XML de propiedades: " + filePath + ": " + fnfEx.toString());
 	    } 
	      	    
	    if(propsIS == null) {
	      	throw new XMLPropertiesException("No se ha podido obtener un inputStream al fichero de propiedades " + filePath 
	      									 + " utilizando el propertiesLoader: " + _propsLoader
	      									 + " y el patron de propieades " + _propertiesFilesPathPattern);
	    }

	    // Create the builder and parse the file
	    DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
	    // Ignoring comments keeps getFirstChild() returning the property text rather than a
	    // comment node.
	    dfactory.setIgnoringComments(true);
		dfactory.setNamespaceAware(true);
		// -- No se resuelven entidades externas (si el parser no lo soporta se continua)
		try {
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		} catch(ParserConfigurationException featEx) {
			Logger.global.finest("El parser XML no soporta desactivar las entidades externas: " + featEx.toString());
		}
		try { 
			Document outDoc = dfactory.newDocumentBuilder().parse( new InputSource(propsIS));
			return outDoc;
		} catch(ParserConfigurationException pcEx) {
			throw new XMLPropertiesException("Error en la configuración del parser XML: " + pcEx.toString());
		} catch(SAXException saxEx) {
			throw new XMLPropertiesException("Error en el parseo SAX: " + saxEx.toString());
		} catch(IOException ioEx) {
			throw new XMLPropertiesException("Error en el flujo de entrada al parser: " + ioEx.toString());
		} finally {
			//-- Cierre del inputStream, se haya podido parsear o no
			try {
				// Close errors are ignored: the parse has already ended.
				propsIS.close();
			} catch(Exception ex) {}
		}
  	}
   
	public String getDebugInfo() {
		return this.toString();
	}
	
   public String toString() {			
	   // Empty until the first application has been loaded, and again after reload().
	   if(_doc == null) return "";
	   return XMLUtils.write(_doc,null);
  }
   
   public String appConfigToString(final String appCode) {
	   if(appCode == null) return "";
	   Node appNode = _getAppPropertiesNode( appCode);
	 
	   // "Error" signals that the application's file could not be loaded. The failure itself was
	   // already logged.
	   return appNode == null ? "Error" : XMLUtils.write(appNode,null);
   }
   

}
