/*
 * Exception type for a key that has reached its maximum. Each constructor forwards its message,
 * cause and optional numeric code unchanged to R01FBaseException; the class adds no fields or
 * logic beyond its serialVersionUID.
 */
package com.solmevo.r01f.guids;

import com.solmevo.r01f.exceptions.R01FBaseException;

public class MaxForKeyReachedException
	  extends R01FBaseException {

/////////////////////////////////////////////////////////////////////////////////////////
//	STATIC
/////////////////////////////////////////////////////////////////////////////////////////
	/** serialVersionUID */
	private static final long serialVersionUID = -1396750553384529281L;
/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTORS
/////////////////////////////////////////////////////////////////////////////////////////
	public MaxForKeyReachedException() {
		super();
	}
	public MaxForKeyReachedException(final Exception cause) {
		super(cause);
	}
	/**
	 * The long exNumber is passed through as the exception's numeric code, with the cause.
	 */
	public MaxForKeyReachedException(final long exNumber,
				   				  	 final Exception cause) {
		super(exNumber,
			  cause);
	}
	public MaxForKeyReachedException(final String msg) {
		super(msg);
	}
	public MaxForKeyReachedException(final long exNumber,
				   				  	 final String msg) {
		super(exNumber,
			  msg);
	}
	public MaxForKeyReachedException(final String msg,final Exception cause) {
		super(msg,cause);
	}
	public MaxForKeyReachedException(final long exNumber,
								     final String msg,final Exception cause) {
		super(exNumber,
			  msg,cause);
	}
}
