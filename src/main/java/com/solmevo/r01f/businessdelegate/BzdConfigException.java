package com.solmevo.r01f.businessdelegate;

/**
 * La configuracion de un business delegate (businessDelegatesConfig) no es valida
 */
public class BzdConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception: callers of getAgenda must handle it.
	 */
	public BzdConfigException(String msg) {
		super(msg);
	}
}
