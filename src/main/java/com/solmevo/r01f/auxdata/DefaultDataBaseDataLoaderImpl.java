/*
 * Loads a code-to-value map by running a configured SQL query on a named connection. load reads
 * conxOid, sql, codeColumnName and valueColumnName from props, and rejects a missing one. It then
 * turns $name$ placeholders into bind parameters, runs the query through DBManager and copies each
 * row's code and value columns into a StringMap.
 */
package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.sql.DBManager;
import com.solmevo.r01f.util.StringMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultDataBaseDataLoaderImpl 
  implements AuxDataLoader {

	// '$var$' (con sus comillas) o $var$ en la sql
	private static final Pattern SQL_VARIABLE = Pattern.compile("'\\$([^$']+)\\$'|\\$([^$']+)\\$");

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
		// Las variables que nos hayan podido pasar van como parametros de la query:
		// '$var$' (con sus comillas) o $var$ pasan a ser ?; las desconocidas se quedan como estan
		Map varValues = new Properties();
		varValues.put("appCode",appCode);
		varValues.put("dataSet",dataSetOid);
		// Properties entries are copied after appCode and dataSet, so a property with either name
		// overrides them.
		if (props != null) varValues.putAll(props);
		List sqlParams = new ArrayList();
		StringBuffer sqlWithParams = new StringBuffer();
		// In the pattern, group 1 holds the name when the placeholder sits inside single quotes,
		// so the quotes are replaced too and no ? ends up inside a string literal; group 2 holds
		// it otherwise.
		Matcher var = SQL_VARIABLE.matcher(sql);
		while (var.find()) {
			Object value = varValues.get(var.group(1) != null ? var.group(1) : var.group(2));
			// An unknown name is skipped without appendReplacement, so its text is copied
			// unchanged by the next append.
			if (value == null) continue;
			sqlParams.add(value);
			var.appendReplacement(sqlWithParams,"?");
		}
		// For example, a query ending in lang='$lang$' with lang=es becomes lang=? with parameters
		// [es]; parameters are added in placeholder order, matching the ? positions.
		sql = var.appendTail(sqlWithParams).toString();
		// Log
		R01FLog.to("r01f.util")
						.finest("SQL a ejecutar para obtener los datos auxiliares: " + sql + " " + sqlParams);
		try {
			DBManager dbMan = new DBManager(appCode,conxOid);
			List result = dbMan.executeQuery(sql,sqlParams.toArray());
			if (result != null) {
				String[][] outArray = new String[result.size()][2];
				int i = 0;
				Map currRow = null;
				for (Iterator it = result.iterator(); it.hasNext(); ) {
					currRow = (Map)it.next();
					// Columns are looked up by the upper-cased configured names; a column absent
					// from the row gives a null entry.
					outArray[i][0] = (String)currRow.get(codeColumnName.toUpperCase());
					outArray[i][1] = (String)currRow.get(valueColumnName.toUpperCase());
					i++;
				}
				return new StringMap(outArray);
			} else {
				// A null result list yields null instead of an empty map.
				return null;
			}
		} catch (SQLException sqlEx) {
			throw new AuxDataLoaderException("Error al ejecutar la query para obtener los datos auxiliares de " 
											   + dataSetOid + ": " + sqlEx.getMessage(),
											 sqlEx);
		}
	}
}
