package com.solmevo.r01f.ejb;

/**
 * Error al localizar un EJB o un recurso en JNDI
 */
public class ServiceLocatorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceLocatorException(String msg) {
		super(msg);
	}
	/**
	 * Keeps the JNDI failure as the cause.
	 */
	public ServiceLocatorException(String msg,Throwable cause) {
		super(msg,cause);
	}
	public ServiceLocatorException(Throwable cause) {
		super(cause);
	}
}
