package com.solmevo.r01f.xmlproperties;

import java.util.List;

/**
 * Acceso a ficheros de propiedades del tipo:
 * <pre class='brush:xml'>
 * <?xml version="1.0" encoding="iso-8859-1" ?>
 * <properties>
 *		 <elemento>
 *		 	<valor>valor de l elemento: elemento</valor>
 *		 </elemento>
 *		 <elemento2>
 *		 	<valor>valor del elemento: elemento2</valor>
 *		 </elemento2>
 *		 <oLista>
 *		 	<elemento>valor del elemento oLista/elemento</elemento>
 *		 	<elemento>valor del elemento oLista/elemento 2</elemento>
 *		 </oLista>
 *		 <props>
 *		 	<param key="key1">param1</param>
 *		 	<param key="key2">param2</param>
 *		 </props>
 * </properties>
 * </pre>
 * <p>Para acceder a ficheros de propiedades (que contienen valores para cada entidad)
 * <p>Para, por ejemplo, acceder recuperar el valor del elemento (elemento/valor)
 * <pre class='brush:xml'>
 * XMLExternalProperties extProps = new XMLExternalProperties( "c:/ejc/[entityCode].businessDelegate.properties.xml");
 * String value = extProps.getProperty("s03a","elemento/valor")
 * </pre>
 * <p>
 * En realidad esta clase simplemente es una wrapper para la clase {@link XMLPropertiesManager}
 * Por lo tanto para saber como se construye y donde se buscan los ficheros de propiedades se debe
 * hacer referencia a esta.
 * <p>
 * El formato de los ficheros DEBE SER EL MISMO QUE EL DEL EJEMPLO
 */
public class XMLExternalProperties
{
	// The properties manager
	private XMLPropertiesManager _xManager;
/**
 * Constructor protegido
 */
	protected XMLExternalProperties() {}
/**
 * Constructor publico
 * @param propsPathPattern patron del directorio de busqueda del fichero de propiedades
 */
	public XMLExternalProperties( final String propsPathPattern ) {
		// "properties" is the root element name the manager is given for these files, matching the
		// format in the class description.
		_xManager = new XMLPropertiesManager( propsPathPattern,"properties" );
	}

	
/**
 * @see {@link XMLPropertiesManager#existProperty(String, String)} 
 */
	public boolean existProperty( final String appCode,final String propXPath ) {
		return _xManager.existProperty( appCode,propXPath );
	}	
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)} 
 */
	public String getProperty( final String appCode,final String propXPath ) {
		return _xManager.getProperty( appCode,propXPath );
	}
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public String get( final String appCode,final String propXPath ) {
		return this.getProperty( appCode,propXPath );
	}
/**
 * @see {@link XMLPropertiesManager#customize(String, String, String[])} 
 */	
	public String customize( final String appCode,final String propXPath,final String[] variables ) {
		return _xManager.customize( appCode,propXPath,variables );
	}
/**
 * @see {@link XMLPropertiesManager#customize(String, String, String[])}
 */
	public String getCustomized( final String appCode,final String propXPath,final String[] variables ) {
		return _xManager.customize(appCode,propXPath,variables );
	}
/**
 * @see {@link XMLPropertiesManager#getPropertyNode(String, String)}
 */
	public org.w3c.dom.Node getPropertyNode( final String appCode,final String propXPath ) {
		return _xManager.getPropertyNode( appCode,propXPath );
	}
/**
 * @see {@link XMLPropertiesManager#getPropertyNodeIterator(String, String)}
 */
	public org.w3c.dom.traversal.NodeIterator getPropertyNodeIterator( final String appCode,final String propXPath ) {
		return _xManager.getPropertyNodeIterator( appCode,propXPath );
	}
/**
 * @see {@link XMLPropertiesManager#getPropertyList(String, String)}
 */
	public List getPropertyList( final String appCode,final String propXPath ) {
		return _xManager.getPropertyList( appCode,propXPath );
	}
/**
 * @see {@link XMLPropertiesManager#getProperties(String, String)}
 */
	public java.util.Properties getProperties( final String appCode,final String propXPath ) {
		return _xManager.getProperties( appCode,propXPath );
	}

/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public String getString( final String appCode,final String propXPath ) {
		return _xManager.getProperty( appCode,propXPath );
	}
	
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public char getChar( final String appCode,final String propXPath ) {
		String strProp = _xManager.getProperty( appCode,propXPath );
		// A missing property gives the char 0; an empty value makes charAt throw
		// StringIndexOutOfBoundsException.
		if ( strProp == null ) return (char)0;
		return strProp.charAt( 0 );
	}
	
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public boolean getBoolean( final String appCode,final String propXPath ) {
		String strProp = _xManager.getProperty( appCode,propXPath );
		// Missing, blank or anything other than "true" in any case, after trimming, reads as
		// false.
		if ( strProp == null ) return false;
		strProp = strProp.trim();
		if ( strProp.equalsIgnoreCase( "true" ) ) return true;
		return false;
	}
	
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public int getInt( final String appCode,final String propXPath ) {
		String strProp = _xManager.getProperty( appCode,propXPath );
		// Integer.MIN_VALUE marks a missing property; a value that is not an integer, including
		// surrounding spaces, throws NumberFormatException.
		if ( strProp == null ) return Integer.MIN_VALUE;
		return Integer.parseInt( strProp );
	}
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public long getLong( final String appCode,final String propXPath ) {
		String strProp = _xManager.getProperty( appCode,propXPath );
		// Long.MIN_VALUE marks a missing property; a non-numeric value throws
		// NumberFormatException.
		if ( strProp == null ) return Long.MIN_VALUE;
		return Long.parseLong( strProp );
	}
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */	
	public double getDouble( final String appCode,final String propXPath ) {
		String strProp = _xManager.getProperty( appCode,propXPath );
		// Double.MIN_VALUE is the smallest positive double, not a negative number, so a missing
		// value is hard to tell from a near-zero one.
		if ( strProp == null ) return Double.MIN_VALUE;
		return Double.parseDouble( strProp );
	}
/**
 * @see {@link XMLPropertiesManager#getProperty(String, String)}
 */
	public float getFloat( final String appCode,final String propXPath ) {
		String strProp = _xManager.getProperty( appCode,propXPath );
		// Float.MIN_VALUE is likewise the smallest positive float, not the most negative.
		if ( strProp == null ) return Float.MIN_VALUE;
		return Float.parseFloat( strProp );
	}
	
/**
 * Recarga los ficheros de propiedades
 */
	public void reload() {
		_xManager.reload();
	}
	/**
	 * Devuelve la informacion de depuracion del gestor de propiedades
	 */
	public String getDebugInfo() {
		return _xManager.getDebugInfo(); 
	}
/**
 * Sample
 */
	public static void main( java.lang.String[] args )
	{
		try	{
    	/**
    	 * Carga de propiedades utilizando un correcto patron	
    	 */
				long t1 = java.lang.System.currentTimeMillis();
				// Raise this to repeat the loads and get a rough average time; each pass builds a
				// new manager.
				int testTimes = 1;
				for ( int times = 0;times < testTimes;times++ ) {
					XMLExternalProperties extProps = new XMLExternalProperties( "/config/[entityCode]/[entityCode].businessDelegate.properties.xml" );
					java.lang.System.out.println("=======================XMLProperties============================");
					java.lang.System.out.println( "--->p03.elemento: " + extProps.getProperty( "p03","elemento/valor" ) );
					java.lang.System.out.println( "--->r01.elemento: " + extProps.getProperty( "r01","elemento/valor" ) );
					java.lang.System.out.println( "\r\n--->p03.lista:" );
					List lista3 = extProps.getPropertyList( "p03","lista/elemento" );
					if ( lista3 != null ) {
						java.util.Iterator it = lista3.iterator();
						while ( it.hasNext() )	java.lang.System.out.print( (String)it.next() + "\r\n" );
					}
					java.lang.System.out.println( "\r\n--->r01.lista:" );
					List lista1 = extProps.getPropertyList( "r01","lista/elemento" );
					if ( lista1 != null ) {
						java.util.Iterator it = lista1.iterator();
						while ( it.hasNext() )	java.lang.System.out.print( (String)it.next() + "\r\n" );
					}
					java.lang.System.out.println( "\r\n--->p03.properties:" );
					java.util.Properties props3 = extProps.getProperties( "p03","props" );
					if ( props3 != null ) {
						java.util.Iterator it = props3.entrySet().iterator();
						while ( it.hasNext() ) {
							java.util.Map.Entry me = (java.util.Map.Entry)it.next();
							java.lang.System.out.print( (String)me.getKey() + ":" + (String)me.getValue() + "\r\n" );
						}
					}
					java.lang.System.out.println( "\r\n--->r01.properties:" );
					java.util.Properties props1 = extProps.getProperties( "r01","props" );
					if ( props1 != null ) {
						java.util.Iterator it = props1.entrySet().iterator();
						while ( it.hasNext() ) {
							java.util.Map.Entry me = (java.util.Map.Entry)it.next();
							java.lang.System.out.print( (String)me.getKey() + ":" + (String)me.getValue() + "\r\n" );
						}
					}			
					java.lang.System.out.println( "\r\n--->r01.database:" );
					java.util.Properties props4 = extProps.getProperties( "r01","database/connection[@name='uidGenerator']" );
					if ( props4 != null ) {
						java.util.Iterator it = props4.entrySet().iterator();
						while ( it.hasNext() ) {
							java.util.Map.Entry me = (java.util.Map.Entry)it.next();
							java.lang.System.out.print( (String)me.getKey() + ":" + (String)me.getValue() + "\r\n" );
						}
					}			
					
					
					java.lang.System.out.println( "\r\n\r\n\r\n----------------------------------------------------" );
				}
				long t2 = java.lang.System.currentTimeMillis();
				// Whole seconds by integer division, e.g. 1500 ms prints "1sg - 1500msg".
				java.lang.System.out.println( "\r\n\r\nTime Elapsed: " + (t2 -t1)/1000 + "sg - " + (t2-t1) + "msg" );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

}
