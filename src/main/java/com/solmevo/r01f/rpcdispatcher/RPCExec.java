package com.solmevo.r01f.rpcdispatcher;

/**
 * Ejecutor de un modulo RPC: sus metodos publicos son las funciones del modulo
 */
public class RPCExec {
	/** Contexto de la llamada en curso */
	protected RPCContext rpcContext;

	/**
	 * rpcContext stays null until setRPCContext is called.
	 */
	public RPCExec() {
	}
	public RPCExec(RPCContext context) {
		rpcContext = context;
	}
	public void setRPCContext(RPCContext context) {
		rpcContext = context;
	}
	/**
	 * Inicializacion del modulo al arrancar (o recargar) el servlet; por defecto no hace nada
	 * @param context contexto sin request
	 * @throws RPCException si el modulo no se puede inicializar
	 */
	public void initialize(RPCContext context) throws RPCException {
	}
	/**
	 * Funcion a la que se llama cuando solo se indica el modulo; por defecto no devuelve nada
	 * @return el resultado
	 * @throws RPCException si falla
	 */
	public String service() throws RPCException {
		return null;
	}
}
