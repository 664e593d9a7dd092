package com.solmevo.r01f.rpcdispatcher;

/**
 * Constantes de las llamadas RPC
 */
public class RPCConstants {
	/**
	 * Nombres de los tipos de los parametros de las funciones RPC (ver RPCFunction); la posicion
	 * de los tipos de resultado es su codigo en rpcCallResult/dataType
	 */
	public static final String[] DATATYPES = {"void","null","Object","String","int","Integer","long","Long",
											  "double","Double","float","Float","Boolean","boolean","Date","XML"};
}
