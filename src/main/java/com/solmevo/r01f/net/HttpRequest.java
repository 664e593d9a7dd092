package com.solmevo.r01f.net;

import java.net.MalformedURLException;

/**
 * Peticion HTTP, directa o a traves de un proxy HTTP
 */
public class HttpRequest extends BaseNetRequest {

	public HttpRequest(final String inURLStr) throws MalformedURLException {
		super(inURLStr);
	}
	/**
	 * Sets a proxy without credentials; setProxyAuthorization adds them.
	 */
	public HttpRequest(final String inURLStr,final String proxyHost,final String proxyPort) throws MalformedURLException {
		super(inURLStr);
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}
}
