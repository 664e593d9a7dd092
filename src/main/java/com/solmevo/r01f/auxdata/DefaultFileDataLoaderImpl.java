package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringMap;
import com.solmevo.r01f.util.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class DefaultFileDataLoaderImpl
  implements AuxDataLoader {

	public DefaultFileDataLoaderImpl() {}
	
	/* (non-Javadoc)
	 * @see com.solmevo.r01f.auxdata.AuxDataLoader#load(java.lang.String, java.lang.String, java.util.Properties)
	 */
	public Map load(String appCode, String dataSetOid, Properties props) throws AuxDataLoaderException {
		String filePath = props.getProperty("filePath");
		String dividerChar = props.getProperty("dividerChar");
		// Validaciones
		if (filePath == null) {
			throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'filePath' en la configuracion del loader de datos Auxiliares");
		}
		if (dividerChar == null) {
			dividerChar = ":";
		}
		// Montar el path donde se encuentra el fichero: realizar las sustituciones pertinentes
		Map varValues = new Properties();
		varValues.put("appCode",appCode);
		varValues.put("dataSet",dataSetOid);
		if (props != null) varValues.putAll(props);
		filePath = StringUtils.replaceVariableValues(filePath,'$',varValues);
		// Log
		R01FLog.to("r01f.util")
						.finest("Fichero desde donde se van a obtener los datos auxiliares: " + filePath);
		try {
			String[][] values = StringUtils.loadColumnsFromFile(filePath,dividerChar.charAt(0));
			return new StringMap(values);
		} catch (IOException ioEx) {
			throw new AuxDataLoaderException("Error al acceder al fichero para obtener datos auxiliares de "
												  + dataSetOid + ": " + ioEx.getMessage(),
											ioEx);
		}
	}
}
