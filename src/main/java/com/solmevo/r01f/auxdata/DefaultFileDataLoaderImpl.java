/*
 * Loads a code-to-value map from a delimited text file named by the filePath property, after
 * replacing $name$ variables with appCode, dataSet or any loader property. The resolved path must
 * stay under the folder written before the first variable. StringUtils then reads the columns,
 * split on the first character of dividerChar, which defaults to ':'.
 */
package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringMap;
import com.solmevo.r01f.util.StringUtils;

import java.io.IOException;
import java.nio.file.Paths;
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
		// El fichero ha de quedar dentro de la carpeta que fija la configuracion (lo que precede a la primera variable)
		int firstVar = filePath.indexOf('$') < 0 ? filePath.length() : filePath.indexOf('$');
		// For example, /data/aux/$appCode$/$dataSet$.txt gives firstVar 10 and cfgDir /data/aux/;
		// with no '$' cfgDir is the file's own folder, and with no separator it is empty, which
		// resolves to the working directory.
		String cfgDir = filePath.substring(0,Math.max(filePath.lastIndexOf('/',firstVar),filePath.lastIndexOf('\\',firstVar)) + 1);
		filePath = StringUtils.replaceVariableValues(filePath,'$',varValues);
		// Both paths are made absolute and normalized, so .. segments from substituted values are
		// resolved before the prefix check.
		if (!Paths.get(filePath).toAbsolutePath().normalize().startsWith(Paths.get(cfgDir).toAbsolutePath().normalize())) {
			throw new AuxDataLoaderException("El fichero " + filePath + " queda fuera de la carpeta " + cfgDir + " de la configuracion del loader de datos Auxiliares");
		}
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
