package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.net.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cliente de un RPCDispatcherServlet: envia una llamada RPC (parametro xmlRPC) por POST
 */
public class RPCClient {

	private final String _url;
	private String _proxyHost;
	private String _proxyPort;
	private String _proxyUser;
	private String _proxyPW;
	private long _timeOut;

	public RPCClient(String url) {
		_url = url;
	}
	public RPCClient(String url,String proxyHost,String proxyPort) {
		this(url);
		_proxyHost = proxyHost;
		_proxyPort = proxyPort;
	}
	/**
	 * @param timeOut timeout de conexion y lectura en milisegundos
	 */
	public void setTimeOut(long timeOut) {
		_timeOut = timeOut;
	}
	public void setProxyAuthorization(String user,String pw) {
		_proxyUser = user;
		_proxyPW = pw;
	}
	/**
	 * @param call la llamada
	 * @return la respuesta del servlet (rpcCallResult)
	 * @throws IOException si la peticion falla
	 */
	public InputStream sendPostRPCCall(RPCCall call) throws IOException {
		// The whole call travels as the single form parameter xmlRPC.
		Map params = new HashMap();
		params.put("xmlRPC",call.toXML());
		HttpClient client = new HttpClient(_url,params);
		// Proxy host and credentials are applied only when they were given.
		if (_proxyHost != null) client.setProxyHost(_proxyHost,_proxyPort);
		if (_proxyUser != null) client.setProxyAuthorization(_proxyUser,_proxyPW);
		// The timeout must not exceed Integer.MAX_VALUE ms, since the cast to int keeps only the
		// low 32 bits.
		client.setTimeout((int)_timeOut);
		return client.sendPostHttpCall();
	}
}
