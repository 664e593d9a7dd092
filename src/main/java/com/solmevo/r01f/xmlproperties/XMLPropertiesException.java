package com.solmevo.r01f.xmlproperties;

/**
 * Error al cargar o acceder a las propiedades XML
 */
public class XMLPropertiesException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is kept.
	 */
	public XMLPropertiesException(String msg) {
		super(msg);
	}
}
