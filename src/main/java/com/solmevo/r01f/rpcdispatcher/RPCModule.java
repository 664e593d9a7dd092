package com.solmevo.r01f.rpcdispatcher;

/**
 * Modulo del RPCDispatcherServlet
 */
public class RPCModule {
	/**
	 * Key under which the module is stored in RPCDispatcherConfig.modules.
	 */
	public String name;
	/** Pagina a la que se redirige si la llamada falla (null: se devuelve el error) */
	public String errorPage;
}
