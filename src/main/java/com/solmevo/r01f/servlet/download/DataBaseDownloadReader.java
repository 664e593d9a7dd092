package com.solmevo.r01f.servlet.download;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Obtiene desde una base de datos un InputStream al binario a recuperar
 * La base de datos debe contener:
 * 	- Una columna que guarde el oid del registro
 * 	- Una columna que guarde el BLOB
 */
public class DataBaseDownloadReader
     implements DownloadContentReader {

// Nombre del parametro de la peticion que contiene el oid del registro
	private static final String OID = "oid";
	

	/**
	 * Stays null until setConfig is called; getBinaryStream rejects a null value with an
	 * IOException before touching the database.
	 */
	private Properties _props = null;
	/**
	 * Request parameters set by setRequestParams. getResourceName reads this map without a null
	 * check, so setRequestParams must be called before getResourceName or getBinaryStream.
	 */
	private Map         _params = null;

///////////////////////////////////////////////////////////////////////////////////////
//	CICLO DE VIDA DEL OBJETO
///////////////////////////////////////////////////////////////////////////////////////
/**
 * Atributos que en tiempo de ejecucion seran pasados mediante el metodo setConfig:
 * 	- appCode
 *  - connection
 *  - table
 *  - oidColumn
 *  - blobColumn
 */  
	public void setConfig ( Properties props ) {
		_props = props;
	}

	/**
	 * Se utiliza el DBManager para recuperar el InputStream en donde se extrae el fichero/contenido 
	 * @return InputStream al BLOB del registro
	 * @throws IOException si falta la configuracion o hay un error de base de datos
	 */
	public InputStream  getBinaryStream() 
				throws IOException {  // Lanzada si no esta definida la seccion uploadServlet/digesters/digester[@id]]/config
											// o si falta algun atributo
		if ( _props == null ) throw new IOException(getClass().getName() + ": Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id=\'..\']/config dentro del fichero properties de la aplicacion");
		// Every required key is checked up front, so a missing one fails with an IOException that
		// names it instead of failing later inside the database code.
		if ( _props.getProperty("appCode") == null ) throw new IOException(getClass().getName() + ": Error de configuracion, no se ha definido la propiedad \'appCode\' que define la aplicacion"); 
		if ( _props.getProperty("connection") == null ) throw new IOException(getClass().getName() + ": Error de configuracion, no se ha definido la propiedad \'connection\' que define la conexion a base de datos a utilizar"); 
		if ( _props.getProperty("table") == null ) throw new IOException(getClass().getName() + ": Error de configuracion, no se ha definido la propiedad \'table\' que define la tabla en donde se guarda el contenido"); 
		if ( _props.getProperty("oidColumn") == null ) throw new IOException(getClass().getName() + ": Error de configuracion, no se ha definido la propiedad \'oidColumn\' que define la columna que guarda el oid del registro"); 
		if ( _props.getProperty("blobColumn") == null ) throw new IOException(getClass().getName() + ": Error de configuracion, no se ha definido la propiedad \'blobColumn\' que define la columna que guarda el blob con el contenido"); 

		
		try {
			// Obtener las propiedades de conexion
			Properties conxProps = com.solmevo.r01f.sql.BDConnectionHelpper.obtainConnectionProperties(_props.getProperty("appCode"),_props.getProperty("connection"));    
			// Obtener el Manager de base de datos
			com.solmevo.r01f.sql.DBManager dbMan = new com.solmevo.r01f.sql.DBManager(conxProps); 
			// Clave del registro: columna oid -> oid recibido en la peticion
			Map pk = new HashMap();
			// The record key maps the configured oid column to the "oid" request parameter. The
			// value is null when the request does not carry that parameter.
			pk.put(_props.getProperty("oidColumn"),getResourceName());
			return dbMan.getBLOBInputStream(_props.getProperty("table"),_props.getProperty("blobColumn"),pk);			
		} catch (SQLException sqlEx) {
			// Wrapped so callers only deal with IOException. Only the message is kept; the
			// SQLException is not chained as the cause.
			throw new IOException("Error de base de datos al obtener un inputStream al BLOB:\n" + sqlEx.getMessage());
		}
	}
	
///////////////////////////////////////////////////////////////////////////////////////
//	VARIABLES DE LA URL
///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Almacena los parametros de la peticion, entre ellos el OID del registro desde el cual se recupera el inputStream
	 */	
	public void setRequestParams ( Map params ) {
		_params = params;
	}
	/**
	 * Returns the single "oid" value copied by the servlet, or null if the request has none.
	 */
	public String getResourceName() {
		return (String)_params.get(OID);
	}
}
