package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.servlet.RequestParamParser;

import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Contexto de una llamada RPC
 */
public class RPCContext {
	public RPCCall rpcCall;
	public ServletContext application;
	public HttpServletRequest request;
	public HttpServletResponse response;
	public RequestParamParser requestParamParser;
	public String threadName;
	/** Parametros de la llamada que no son del protocolo RPC */
	public Map protocolData;
	/** Pagina a la que ir tras la llamada (null: se devuelve el resultado como XML) */
	public String targetPage;
	/** true para redirigir (en vez de forward) a targetPage */
	public boolean absoluteRedirect;
	public String token;
	/** Resultados de las funciones llamadas (el ultimo arriba) */
	public Stack previousCallsResults = new Stack();
	/** Fichero de mapeo con el que se pasa a XML un resultado que es un objeto */
	public String resultObectsToXMLMapFile;
	public boolean includeRPCCallResultWrapperHeader = true;

	/**
	 * @param create true para crear la sesion si no existe
	 * @return la sesion del usuario (null si no hay request o no hay sesion y create es false)
	 */
	public HttpSession getSession(boolean create) {
		// A context built without a request, as the one passed to RPCExec.initialize, gives null
		// here instead of failing.
		return request == null ? null : request.getSession(create);
	}
	/**
	 * @return la informacion de la llamada para debug
	 */
	public String printDebugInfo() {
		// rpcCall is checked before toXML, so a context without a call can still be printed, as
		// RPCException.getDetailedMessage does. Other null fields print as "null".
		return new StringBuffer("RPCContext:\r\n")
					.append("\trpcCall: ").append(rpcCall == null ? null : rpcCall.toXML()).append("\r\n")
					.append("\tprotocolData: ").append(protocolData).append("\r\n")
					.append("\tthread: ").append(threadName).append("\r\n")
					.append("\ttargetPage: ").append(targetPage).append("\r\n")
					.toString();
	}
}
