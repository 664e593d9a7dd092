package com.solmevo.r01f.exceptions;

/**
 * Excepcion base de r01f, con un codigo de error opcional
 */
public class R01FBaseException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Codigo de error (tipo de la excepcion) */
	protected long exNumber = -1;

	/**
	 * Constructors without exNumber leave it at -1.
	 */
	public R01FBaseException() {
		super();
	}
	public R01FBaseException(String msg) {
		super(msg);
	}
	public R01FBaseException(Exception ex) {
		super(ex);
	}
	public R01FBaseException(String msg,Exception ex) {
		super(msg,ex);
	}
	public R01FBaseException(long exNumber,String msg) {
		super(msg);
		this.exNumber = exNumber;
	}
	public R01FBaseException(long exNumber,Exception ex) {
		super(ex);
		this.exNumber = exNumber;
	}
	public R01FBaseException(long exNumber,String msg,Exception ex) {
		super(msg,ex);
		this.exNumber = exNumber;
	}
}
