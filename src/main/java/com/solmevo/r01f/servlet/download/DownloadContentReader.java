package com.solmevo.r01f.servlet.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Lector del contenido que descarga el DownloadServlet: se configura con las propiedades
 * downloadServlet/readers/reader[@id]/config de la aplicacion y los parametros de la peticion
 */
public interface DownloadContentReader {
	/** @param props la configuracion del reader (con el appCode) */
	public void setConfig(Properties props);
	/** @param params los parametros de la peticion (nombre -&gt; primer valor) */
	public void setRequestParams(Map params);
	/** @return el nombre del recurso que se descarga */
	public String getResourceName();
	/**
	 * @return el contenido
	 * @throws IOException si no se puede leer
	 */
	public InputStream getBinaryStream() throws IOException;
}
