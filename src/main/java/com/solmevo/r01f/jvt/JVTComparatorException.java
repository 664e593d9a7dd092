package com.solmevo.r01f.jvt;

/**
 * Error al comparar dos grafos de objetos
 */
public class JVTComparatorException extends Exception {
	private static final long serialVersionUID = 1L;

	public JVTComparatorException(String msg) {
		super(msg);
	}
	/**
	 * Keeps the underlying comparison failure as the cause.
	 */
	public JVTComparatorException(String msg,Throwable cause) {
		super(msg,cause);
	}
}
