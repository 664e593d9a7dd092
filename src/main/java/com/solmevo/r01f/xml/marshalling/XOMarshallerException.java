package com.solmevo.r01f.xml.marshalling;

/**
 * Error al pasar de XML a objetos o de objetos a XML
 */
public class XOMarshallerException extends Exception {
	private static final long serialVersionUID = 1L;

	public XOMarshallerException(String msg) {
		super(msg);
	}
	/**
	 * Keeps the underlying failure as the cause.
	 */
	public XOMarshallerException(String msg,Throwable cause) {
		super(msg,cause);
	}
}
