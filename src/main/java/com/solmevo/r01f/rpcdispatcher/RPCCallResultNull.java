package com.solmevo.r01f.rpcdispatcher;

/**
 * Resultado de una funcion RPC que ha devuelto null
 */
public class RPCCallResultNull {
	@Override
	public String toString() {
		// Empty text stands for the null result when this object is printed or concatenated.
		return "";
	}
}
