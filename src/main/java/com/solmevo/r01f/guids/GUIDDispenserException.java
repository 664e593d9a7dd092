/*
 * Exception used by the GUID dispenser manager when a definition is null, a dispenser class cannot
 * be instantiated or does not implement GUIDDispenser, or no dispenser results. Every constructor
 * passes its message, cause and optional numeric code unchanged to R01FBaseException, and adds no
 * state of its own.
 */
package com.solmevo.r01f.guids;

import com.solmevo.r01f.exceptions.R01FBaseException;

public class GUIDDispenserException
	  extends R01FBaseException {

/////////////////////////////////////////////////////////////////////////////////////////
//	STATIC
/////////////////////////////////////////////////////////////////////////////////////////
	/** serialVersionUID */
	private static final long serialVersionUID = 4850712607292165789L;
/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTORS
/////////////////////////////////////////////////////////////////////////////////////////
	public GUIDDispenserException() {
		super();
	}
	public GUIDDispenserException(final Exception cause) {
		super(cause);
	}
	/**
	 * The long exNumber is a numeric code carried alongside the cause.
	 */
	public GUIDDispenserException(final long exNumber,
				   				  final Exception cause) {
		super(exNumber,
			  cause);
	}
	public GUIDDispenserException(final String msg) {
		super(msg);
	}
	public GUIDDispenserException(final long exNumber,
				   				  final String msg) {
		super(exNumber,
			  msg);
	}
	public GUIDDispenserException(final String msg,final Exception cause) {
		super(msg,
		  	  cause);
	}
	public GUIDDispenserException(final long exNumber,
								  final String msg,final Exception cause) {
		super(exNumber,
			  msg,cause);
	}
}
