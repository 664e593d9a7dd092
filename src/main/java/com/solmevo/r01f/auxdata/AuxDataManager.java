package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.StringMap;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Carga datos auxiliares
 */
public class AuxDataManager {

////////////////////////////////////////////////////////////////////////////////
//	Métodos que interesan:
//		+ Cargar los datos auxiliares a partir del OID del dataSet y un String[][] de parámetros (key-value)
//		+ Cargar los datos auxiliares a partir del OID del dataSet y un Map de parámetros
////////////////////////////////////////////////////////////////////////////////
	
// ----------------------------------------------------------------------------
//	A PARTIR DE UN STRING[][] 
// ----------------------------------------------------------------------------
	
//  Obtiene un Map con los datos auxiliares 
//	a partir de un dataSet y un bi-array string [][]
	/**
	 * Obtiene un Map con los datos auxiliares a partir de un dataSet y un bi-array string [][]
	 * @param appCode
	 * @param dataSetOid
	 * @param inputs
	 * @return
	 * @throws AuxDataLoaderException
	 */
	public static Map getAuxData(final String appCode,final String dataSetOid,final String[][] inputs) 
	throws AuxDataLoaderException {
		// Cargar los datos auxiliares
		Map auxData = null;
		if (inputs != null) {
			Map paramsMap = new StringMap(inputs);
			Properties p = new Properties();
			p.putAll(paramsMap);
			auxData = AuxDataManager.getAuxData(appCode,dataSetOid,p);
		} else {
			// The cast is required: a bare null would match the String[][], Map and Properties
			// overloads alike and not compile.
			auxData = AuxDataManager.getAuxData(appCode,dataSetOid,(Properties)null);
		}
		// Retornar el mapa
		return auxData;
	} 
	
// ----------------------------------------------------------------------------
//	A PARTIR DE UN MAP
// ----------------------------------------------------------------------------
	/**
	 * Obtiene un Map de datos auxiliares
	 * @param appCode
	 * @param dataSetOid
	 * @param params
	 * @return
	 * @throws AuxDataLoaderException
	 */
	public static Map getAuxData(final String appCode,final String dataSetOid,final Map params) 
	throws AuxDataLoaderException {
		// Cargar los datos auxiliares.
		Map auxData = null;
		if (params != null) {
			Properties p = new Properties();
			// Properties is a Hashtable, so a null key or value in params makes putAll throw
			// NullPointerException.
			p.putAll(params);
			auxData = AuxDataManager.getAuxData(appCode,dataSetOid,p);
		} else {
			auxData = AuxDataManager.getAuxData(appCode,dataSetOid,(Properties)null);
		} 
		// Retornar el mapa
		return auxData;
	} 

// ----------------------------------------------------------------------------
//	A PARTIR DE UN PROPERTIES
// ----------------------------------------------------------------------------
	/**
	 * Obtiene un Map de datos auxiliares a partir de unos parametros Properties
	 * @param appCode
	 * @param dataSetOid
	 * @param props
	 * @return
	 * @throws AuxDataLoaderException
	 */
	public static Map getAuxData(final String appCode,final String dataSetOid,final Properties props) 
	throws AuxDataLoaderException {
		// Si no se puede cargar, lanzar excepción
		if (appCode == null || dataSetOid == null) {
			// Both values are checked here because they build the configuration lookup paths; a
			// null would never match a configured loader.
			throw new AuxDataLoaderException(
					"No se pueden obtener los datos auxiliares ya que falta uno de los datos (appCode:" + appCode + " dataSetOid:" + dataSetOid + ")");
		}
		// Cargar el mapa con los datos
		Map auxData = AuxDataManager._loadAuxData(appCode,dataSetOid,props);		
		// Retornar el mapa
		return auxData;
	} 
	
	/**
	 * Order matters: configured loaderProperties are read first and caller properties are put over
	 * them. For example, configured sql=A and passed sql=B gives the loader sql=B.
	 */
	private static Map _loadAuxData(final String appCode,final String dataSetOid,final Properties passedProps) 
	throws AuxDataLoaderException {
		// Obtenemos el nombre de la clase Loader
		String auxDataLoaderClassName = XMLProperties.get(appCode,"auxDataLoaders/auxDataLoader[@oid='" + dataSetOid + "']/loaderImplClass");
		// Obtenemos los properties definidos en el fichero de configuracion
		Properties props =  XMLProperties.getProperties(appCode,"auxDataLoaders/auxDataLoader[@oid='" + dataSetOid + "']/loaderProperties");
		// A data set with no loaderProperties still gets an empty set, so caller properties can be
		// merged and the loader never receives null from here.
		if (props == null) props = new Properties();
		// Añadimos los parametros pasados al método
		if (passedProps != null) props.putAll(passedProps);
		// Instrumentación
		R01FLog.to("r01f.util")
						 .finest(_composeConfigDebugInfo(auxDataLoaderClassName,props));
		
		// Comprobar si se ha generado el loader
		if (auxDataLoaderClassName == null) {
			// Logging runs before this check, so the merged properties are visible even when the
			// class name is missing.
			throw new AuxDataLoaderException(
					"Error de configuracion: No se ha encontrado el nombre de la clase cargadora de los datos auxilares para el dataSet: " + dataSetOid
						+ ". Revisa el fichero de configuracion de la aplicacion " + appCode);
		}
		
		// Cargar los datos auxiliares
		Map auxData = null;
		try {
			// The try also covers load(), so a ClassCastException thrown inside any loader is
			// reported with the same "does not implement" message. AuxDataLoaderException from
			// load() passes through unchanged.
			AuxDataLoader dataLoader = (AuxDataLoader)ReflectionUtils.getObjectInstance(auxDataLoaderClassName);
			auxData = dataLoader.load(appCode,dataSetOid,props);
		} catch (ClassCastException ccEx) {
			throw new AuxDataLoaderException("La clase cargadora de datos auxiliares " + auxDataLoaderClassName + " NO implementa el interfaz AuxDataLoader!");
		} catch (ReflectionException refEx) {
			throw new AuxDataLoaderException("Error al instanciar la clase cargadora de datos auxiliares",refEx);
		}
		// Retornar el mapa con los datos auxiliares
		return auxData;		
	}	
	
	/**
	 * Compone un debug informativo de la configuración del loader de datos auxiliares a utilizar
	 * @param auxDataLoaderClassName
	 * @param props
	 * @return
	 */
	private static String _composeConfigDebugInfo(final String auxDataLoaderClassName, 
												  final Properties props) {
		// Builds one line per property, separated by CRLF and tabs, for finest-level logging only.
		StringBuffer sb = new StringBuffer("Cargando datos auxiliares utilizando la siguiente configuracion del loader:");
		sb.append("\r\n\t")
		  .append("loaderClassName:").append(auxDataLoaderClassName);
		if (props != null) {
			sb.append("\r\n\t").append("properties:");
			Map.Entry me = null;
			for (Iterator it = props.entrySet().iterator(); it.hasNext(); ) {
				me = (Map.Entry)it.next();
				sb.append("\r\n\t\t").append(me.getKey()).append(": ").append(me.getValue());
			}
		} else {
			sb.append("\r\n\t").append("properties: null");
		}
		return sb.toString();	
	} 
	
////////////////////////////////////////////////////////////////////////////////
//	MAIN
////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			Map m = null;
			Iterator it = null;
			Map.Entry me = null;
			for (int times=0; times<1; times++) {
				// StringMap selects the Map overload; the result is printed one entry per line.
				m = AuxDataManager.getAuxData("r01f","testDataSet",new StringMap(new String[][] {{"lang","es"}}));
				me = null;
				it = m.entrySet().iterator();
				while (it != null && it.hasNext()) {
					me = (Map.Entry)it.next();
					System.out.println(me.getKey() + ":" + me.getValue());
				}
			}
			long t2 = System.currentTimeMillis();
			// Integer division: 1500 ms prints as "1sg - 1500msg".
			System.out.println("\r\n\r\nTime Elapsed: " + (t2 - t1)/1000 + "sg - " + (t2 - t1) + "msg");
		} catch (Exception ex) { ex.printStackTrace(); }
	}
}
