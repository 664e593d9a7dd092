package com.solmevo.r01f.xmlproperties;

/**
 * Utiliza en combinacion la clase {@link XMLExternalProperties} y la clase {@link XMLProperties}.
 * <br>
 * Los ficheros de donde se recuperan las etiquetas son del tipo
 * <pre class='brush:xml'>
 <?xml version="1.0" encoding="iso-8859-1" ?>
 <localeText>
	 <elemento>
	 	<es>test</es>
	 	<us>test</us>
	 </elemento>
	 <elemento2>
	 	<es>Este es un elemento en espanol de dos palabras</es>
	 	<us>Este es un elemento en ingles de dos palabras</us>
	 </elemento2>
 </localeText>
 </pre>
 * <p>Ejemplo de uso de esta clase:
 * <pre class='brush:java'>
 	XMLLiterals txts = new XMLLiterals( "s03a",session.getLCID() );
	String value = txts.get( "elemento/valor" );
 * </pre>
 * <p>
 * El acceso de esta clase es a <i>bajo nivel</i> con lo cual se utiliza a traves de la clase {@link XMLTextsProvider}
 * 
 */
public final class XMLLiterals
{
	// PATTERN PARA LOS FICHEROS DE TEXTOS
	private final static String _LITERALS_PATTERN_SYSPROP_NAME = "EJIE_LITS_PATTERN"; 

	// The properties manager
	private static XMLPropertiesManager _xManager;
	// El patron de directorio para la busqueda de literales
	private static String _defaultXMLLiteralsDirectory;

	private String _entityCode;
	private String _lang;

/**
 * Inicializa el gestor de literales a partir del patron de ficheros de textos
 */
	static {
		// Si existe la propiedad del sistema EJIE_LITS_PATTERN
		String litsPathPattern = java.lang.System.getProperty( XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME );
		// Patron por defecto para los ficheros de etiquetas si no se encuentra la prop del sistema
		if ( XMLLiterals._defaultXMLLiteralsDirectory == null ) {
			// Buscar en el fichero de propiedades de la infraestructura r01f si existe
			String litDirectory = null;
			// This class initializer itself depends on XMLProperties being loadable; any failure
			// there makes the class fail to initialize.
			if ( ( litDirectory = XMLProperties.get( "r01f","defaultXMLLiteralsDirectory/path" ) ) == null ) {
				XMLLiterals._defaultXMLLiteralsDirectory  = "/html/datos/";
			} else {
				_defaultXMLLiteralsDirectory = litDirectory;
			}
		}
		// Comprobar si esta presente la system property EJIE_LITS_PATTERN
		if ( litsPathPattern == null ) {
			String warningMsgSep = "*************************************************************************************************";
			String propsLoader = XMLPropertiesManager.getPropertiesLoader();
			// With no loader configured, the file loader and its OS-dependent root are assumed.
			if ( ( propsLoader == null ) || ( propsLoader.equalsIgnoreCase("fileLoader") ) ) {
				// Example on Linux: "/aplic/[entityCode]" + "/html/datos/" +
				// "[entityCode].text.xml".
				String def = ( java.lang.System.getProperty( "os.name" ).startsWith( "Windows" ) ) ? "d:/eAdmin/aplic/[entityCode]" : "/aplic/[entityCode]";
				litsPathPattern =  def + _defaultXMLLiteralsDirectory + "[entityCode].text.xml";
				String warningMsg = "\r\n" +
										  "La carga de propiedades se hace en base a FileLoader\r\n" +
									"NO se ha establecido el patr\u00f3n con el fichero de propiedades!!!!\r\n" +
																	"se toma la configuracion dependiente del sistema operativo: "+ litsPathPattern + "\r\n";
				java.util.logging.Logger.global.warning( warningMsgSep + warningMsg + warningMsgSep );
			} else if ( propsLoader.equalsIgnoreCase("classPathLoader") ) {
				// For the classpath loader the pattern has no OS root, only the literals
				// directory.
				litsPathPattern = _defaultXMLLiteralsDirectory + "[entityCode].text.xml";
				String warningMsg = "\r\n" +
										  "La carga de propiedades se hace en base a classPathLoader\r\n";
				warningMsg += "\r\n" +
											  "NO se ha establecido el patr\u00f3n con el fichero de propiedades!!!!\r\n";
				warningMsg += "se toma la configuracion por defecto: " + litsPathPattern + "\r\n";
				java.util.logging.Logger.global.warning( warningMsgSep + warningMsg + warningMsgSep );
			}
		}
		// This banner is logged even when the system property was set, so that the active pattern
		// is always shown.
		String warningMsgSep = "*************************************************************************************************";
		String usageMsg = "\r\n" +
												"\tSe puede establecer el patr\u00f3n para los ficheros de propiedades de dos formas:\r\n" +
												"\t\t- System.setProperty(" + XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME + ",pattern utilizando [entityCode] como variable del c\u00f3digo de aplicacion)\r\n" +
												"\t\t- Establecer la propiedad " + XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME + " en el arranque de la jvm con el parametro: -D" + XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME + "=pattern utilizando [entityCode] como variable del c\u00f3digo de aplicacion";
		java.util.logging.Logger.global.warning(  "\r\n\r\n" + warningMsgSep + "\r\n" +
																							"PATRON DE CARGA DE PROPIEDADES :" + litsPathPattern + "\r\n" + 
																							usageMsg + "\r\n" +
																							warningMsgSep + "\r\n\r\n\r\n" );		
		// Constructor principal del 'xmanager'
		XMLLiterals._xManager = new XMLPropertiesManager( litsPathPattern,"localeText" );	
	}
	
	
	
/**
 * Constructor privado
 */
	private XMLLiterals() {}
/**
 * Constructor
 * @param entityCode es el codigo de entidad
 * @param lang es el lenguaje (es,eu,en)
 */
	public XMLLiterals( final String entityCode,final String lang ) {
		_entityCode = entityCode;
		_lang = lang;
	}
/**
 * Recupera el texto para una entidad, un lenguaje y una xpath de propiedad
 */	
	public String get( final String propXPath ) {
		// One trailing slash is dropped so that appending "/" + language does not produce "//".
		String xpath = ( propXPath.endsWith( "/" ) ) ? propXPath.substring( 0,propXPath.length()-1 ) : propXPath;
		return this.get( _entityCode,xpath + "/" + _lang );	
	}
	
	public static java.util.List getList( final String entityCode,final String propXPath ) {
		return XMLLiterals._xManager.getPropertyList( entityCode,propXPath );
	}

	public java.util.List getList( final String propXPath ) {
		String xpath = ( propXPath.endsWith( "/" ) ) ? propXPath.substring( 0,propXPath.length() -1 ) : propXPath;
		return getList( _entityCode,xpath + "/" + _lang );
	}	
/**
 * Devuelve un literal de usuario totalmente configurado: sustituidos todos los parametros pasados
 * @param propXPath
 * @param variables
 */
	public String customize( final String propXPath,final String[] variables ) {
		// Unlike get, no trailing slash is stripped here; the static customize strips one only
		// from the end, after the language, so "a/" becomes "a//es".
		return this.customize( _entityCode,propXPath + "/" + _lang,variables );	
	}

/**
 * Devuelve el contenido de una etiqueta para un codigo de lenguaje
 */
	public static String get( final String entityCode,final String propXPath ) {
		String strLit = XMLLiterals._xManager.getProperty( entityCode,propXPath );
		// Missing texts return an empty string, never null.
		if ( strLit == null ) return "";
		return strLit;
	}	
/**
 * Devuelve un literal de usuario totalmente configurado: sustituidos todos los parametros pasados
 * @param entityCode es el codigo de entidad para la llamada a xmanager
 * @param propXPath
 * @param variables
 * @return String
 */
	public static String customize( final String entityCode,
										 final String propXPath,
										 final String[] variables ) {
		String xpath = ( propXPath.endsWith( "/" ) ) ? propXPath.substring( 0,propXPath.length()-1 ) : propXPath;
		String strLit = XMLLiterals._xManager.getProperty( entityCode,xpath );
		if ( strLit == null ) return "";
		int prevPos = 0;
		int pos = -1;
		String varName = null;
		StringBuffer sb = new StringBuffer();
		for ( int i=0; i<variables.length; i++ ) {
			varName = new StringBuffer("[?").append(Integer.toString( i ) ).append("]").toString();
			// Placeholders must appear in index order: "[?0]" and "[?1]" are each searched only
			// after the last match, so "[?1] de [?0]" with {"a","b"} replaces only "[?1]" and
			// leaves "[?0]" untouched.
			if ( ( pos = strLit.indexOf( varName,prevPos ) ) >= 0 ) {	
				// An unmatched placeholder is skipped without consuming text; each one is replaced
				// at most once.
				sb.append(new StringBuffer(strLit.substring(prevPos,pos)).append(variables[i]).toString());
				prevPos = pos + varName.length();
			}
		}
		// Appends whatever follows the last replaced placeholder, or the whole text when none
		// matched.
		sb.append( strLit.substring(prevPos) );
		return sb.toString();
	}
/**
 * @see {@link XMLPropertiesManager#reload()} 
 */
	public static void reload() {
		XMLLiterals._xManager.reload();
	}
/**
 * @see {@link XMLPropertiesManager#getDebugInfo()}
 */
	public static String getDebugInfo() {
		return XMLLiterals._xManager.getDebugInfo();
	}
/**
 * Test
 */	
    public static void main(String[] argv) {
		try {
			XMLLiterals lits = new XMLLiterals("s03a","es" );
			java.lang.System.out.println(lits.get("mensajes/relleneForm" ) );
			java.lang.System.out.println(lits.customize( "busqueda/cabecera/resultadosConParametros",new String[]{"1"} ) );
		} catch( Throwable t ) {
			java.lang.System.out.println(t.toString() );
			t.printStackTrace(java.lang.System.out);
		}
		java.lang.System.exit( 0 );
    }
	
}
