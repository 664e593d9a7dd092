package com.solmevo.r01f.reflection;

/**
 * Error en una operacion de reflection
 */
public class ReflectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflectionException(String msg) {
		super(msg);
	}
	/**
	 * Keeps the reflective failure as the cause.
	 */
	public ReflectionException(String msg,Throwable cause) {
		super(msg,cause);
	}
}
