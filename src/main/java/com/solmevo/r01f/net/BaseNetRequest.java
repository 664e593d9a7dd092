package com.solmevo.r01f.net;

import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base de las peticiones HTTP(S): la URL destino, el proxy (con autorizacion Basic) y el timeout
 */
public class BaseNetRequest {

	protected String proxyHost;
	protected String proxyPort;
	protected String proxyUser;
	protected String proxyPW;
	protected URL _targetURL;
	/** Timeout de conexion y lectura en milisegundos (0: sin limite) */
	private int _timeout;

	public BaseNetRequest() {
	}
	public BaseNetRequest(final String inURLStr) throws MalformedURLException {
		this.setURL(inURLStr);
	}
	/**
	 * @param inURLStr la URL destino
	 * @throws MalformedURLException si la URL no es valida
	 */
	public void setURL(final String inURLStr) throws MalformedURLException {
		_targetURL = new URL(inURLStr);
	}
	/**
	 * Abre la conexion, a traves del proxy HTTP si lo hay
	 * @param url la URL
	 * @return la conexion
	 * @throws IOException si no se puede abrir
	 */
	public HttpURLConnection getConnection(final URL url) throws IOException {
		// Without a proxy host the connection is direct, and any proxy credentials are ignored.
		if (proxyHost == null) return (HttpURLConnection)url.openConnection();
		if (url.getProtocol().equals("https")) {
			// The JVM sends no request header on the tunnel's CONNECT: the tunnel factory sends the credentials
			HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
			conn.setSSLSocketFactory(new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW));
			return conn;
		}
		// proxyPort must be numeric; otherwise Integer.parseInt throws NumberFormatException.
		HttpURLConnection conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,
															new InetSocketAddress(proxyHost,Integer.parseInt(proxyPort))));
		// Over plain HTTP this header reaches the proxy itself.
		if (proxyUser != null) conn.setRequestProperty("Proxy-Authorization",basicAuthorization(proxyUser,proxyPW));
		return conn;
	}
	/**
	 * @param timeout timeout de conexion y lectura en milisegundos
	 */
	public void setTimeout(final int timeout) {
		_timeout = timeout;
	}
	/**
	 * @param user usuario del proxy
	 * @param pw password del proxy
	 */
	public void setProxyAuthorization(final String user,final String pw) {
		proxyUser = user;
		proxyPW = pw;
	}
	/**
	 * Hace un GET a la URL destino
	 * @return la respuesta
	 * @throws IOException si la peticion falla
	 */
	public InputStream sendUsingGet() throws IOException {
		return openConnection().getInputStream();
	}
	/**
	 * @return la conexion a la URL destino con el timeout establecido
	 * @throws IOException si no se puede abrir
	 */
	protected HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = getConnection(_targetURL);
		// 0, the default, means no limit for either the connect or the read.
		conn.setConnectTimeout(_timeout);
		conn.setReadTimeout(_timeout);
		return conn;
	}
	/**
	 * @return el valor de una cabecera de autorizacion Basic
	 */
	static String basicAuthorization(final String user,final String pw) {
		// Example: user "a" and pw "b" give "Basic YTpi". Characters outside ISO-8859-1 become
		// '?'.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(StandardCharsets.ISO_8859_1));
	}
}
