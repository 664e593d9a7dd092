package com.solmevo.r01f.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * POST de un formulario (application/x-www-form-urlencoded) a una URL HTTP o HTTPS
 */
public class HttpClient extends BaseNetRequest {

	private final Map _params;

	/**
	 * @param url la URL
	 * @param params los parametros del formulario (nombre -&gt; valor)
	 * @throws MalformedURLException si la URL no es valida
	 */
	public HttpClient(final String url,final Map params) throws MalformedURLException {
		super(url);
		_params = params;
	}
	/**
	 * @param host host del proxy HTTP
	 * @param port puerto del proxy HTTP
	 */
	public void setProxyHost(final String host,final String port) {
		proxyHost = host;
		proxyPort = port;
	}
	/**
	 * Envia el formulario
	 * @return la respuesta
	 * @throws IOException si la peticion falla
	 */
	public InputStream sendPostHttpCall() throws IOException {
		StringBuffer form = new StringBuffer();
		for (Iterator it = _params.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry me = (Map.Entry)it.next();
			// Pairs are joined with &, in the map's iteration order.
			if (form.length() > 0) form.append("&");
			// URLEncoder turns spaces into +, as form encoding expects.
			form.append(URLEncoder.encode(String.valueOf(me.getKey()),"UTF-8")).append("=")
				.append(URLEncoder.encode(String.valueOf(me.getValue()),"UTF-8"));
		}
		HttpURLConnection conn = openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
		// Closing the output stream ends the body before the response is read.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// With HttpURLConnection, an HTTP error status makes getInputStream throw IOException.
		return conn.getInputStream();
	}
}
