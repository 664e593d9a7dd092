/*
 * Signals failures in the search layer. Each constructor passes its message, nested exception and
 * numeric code, in whatever mix it takes, straight to R01FBaseException, so Search and the
 * persistence layer can wrap a cause or tag it with a number without adding state of their own.
 */
package com.solmevo.r01f.rpcdispatcher.search;

import com.solmevo.r01f.exceptions.R01FBaseException;

public class SearchException extends R01FBaseException {
	private static final long serialVersionUID = 1L;
	/**
	 * Constructor
	 * @param sMessage
	 */
	public SearchException(final String sMessage) {
		super(sMessage);
	}
	public SearchException() {
		super();
	}
	public SearchException(final String sMessage,final Exception excepcionAnidada) {
		super(sMessage,excepcionAnidada);
	}
	public SearchException(Exception excepcionAnidada) {
		super(excepcionAnidada);
	}
	public SearchException(long exNumber, Exception excepcionAnidada) {
		super(exNumber,excepcionAnidada);
	}
	public SearchException(long exNumber, String sMessage, Exception excepcionAnidada) {
		super(exNumber,sMessage,excepcionAnidada);
	}
	public SearchException(long exNumber, String sMessage) {
		super(exNumber,sMessage);
	}
}
