package com.solmevo.r01f.util;

/**
 * Error al convertir una coleccion en un mapa
 */
public class CollectionConverterException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The reflection error is kept as the cause.
	 */
	public CollectionConverterException(String msg,Throwable cause) {
		super(msg,cause);
	}
}
