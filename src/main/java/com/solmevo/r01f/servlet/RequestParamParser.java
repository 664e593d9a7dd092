package com.solmevo.r01f.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Acceso a los parametros de la request de una llamada RPC (RPCContext.requestParamParser)
 */
public class RequestParamParser {

	private final HttpServletRequest _request;

	/**
	 * Keeps a reference to the given request.
	 */
	public RequestParamParser(HttpServletRequest request) {
		_request = request;
	}
}
