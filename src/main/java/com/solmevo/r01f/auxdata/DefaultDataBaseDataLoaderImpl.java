package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.sql.DBManager;
import com.solmevo.r01f.util.StringMap;
import com.solmevo.r01f.util.StringUtils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DefaultDataBaseDataLoaderImpl 
  implements AuxDataLoader {

	public DefaultDataBaseDataLoaderImpl() {}
		
	/* (non-Javadoc)
	 * @see com.solmevo.r01f.auxdata.AuxDataLoader#load(java.lang.String, java.lang.String, java.util.Properties)
	 */
	public Map load(String appCode, String dataSetOid, Properties props) throws AuxDataLoaderException {
		String conxOid = props.getProperty("conxOid");
		String sql = props.getProperty("sql");
		String codeColumnName = props.getProperty("codeColumnName");
		String valueColumnName = props.getProperty("valueColumnName");
		// Validaciones
		if (conxOid == null) {
			throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'conxOid' en la configuracion del loader de datos Auxiliares");
		}
		if (sql == null) {
			throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'sql' en la configuracion del loader de datos Auxiliares");
		}
		if (codeColumnName == null) {
			throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'codeColumnName' en la configuracion del loader de datos Auxiliares");
		}
		if (valueColumnName == null) {
			throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'valueColumnName' en la configuracion del loader de datos Auxiliares");
		}
		// Sustituimos en la query los valores de las variables que nos hayan podido pasar
		Map varValues = new Properties();
		varValues.put("appCode",appCode);
		varValues.put("dataSet",dataSetOid);
		if (props != null) varValues.putAll(props);
		sql = StringUtils.replaceVariableValues(sql,'$',varValues);
		// Log
		R01FLog.to("r01f.util")
						.finest("SQL a ejecutar para obtener los datos auxiliares: " + sql);
		try {
			DBManager dbMan = new DBManager(appCode,conxOid);
			List result = dbMan.executeQuery(sql,null);
			if (result != null) {
				String[][] outArray = new String[result.size()][2];
				int i = 0;
				Map currRow = null;
				for (Iterator it = result.iterator(); it.hasNext(); ) {
					currRow = (Map)it.next();
					outArray[i][0] = (String)currRow.get(codeColumnName.toUpperCase());
					outArray[i][1] = (String)currRow.get(valueColumnName.toUpperCase());
					i++;
				}
				return new StringMap(outArray);
			} else {
				return null;
			}
		} catch (SQLException sqlEx) {
			throw new AuxDataLoaderException("Error al ejecutar la query para obtener los datos auxiliares de " 
											   + dataSetOid + ": " + sqlEx.getMessage(),
											 sqlEx);
		}
	}
}
