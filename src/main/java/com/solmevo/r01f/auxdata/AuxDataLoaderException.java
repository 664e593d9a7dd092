package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Checked exception for every auxiliary data failure: missing configuration, unusable loader
 * class, query or file errors.
 */
public class AuxDataLoaderException
     extends R01FBaseException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Builds an exception without message
	 */
	public AuxDataLoaderException() {
		super();
	}
	
	/**
	 * Builds an exception with original exception
 	 * @param ex
	 */
	public AuxDataLoaderException(Exception ex) {
		super(ex);
	}
	
	/**
	 * Builds an exception with type number and original exception
 	 * @param exNumber
 	 * @param ex
	 */
	public AuxDataLoaderException(long exNumber,Exception ex) {
		// Every constructor only forwards its arguments to R01FBaseException, so numbering and
		// message handling live there.
		super(exNumber,ex);
	}
	
	/**
	 * Builds an exception with exception message
	 * @param msg
	 */
	public AuxDataLoaderException(String msg) {
		super(msg);
	}
	
	/**
	 * Builds an exception with message and type number
	 * @param exNumber
	 * @param msg
	 */
	public AuxDataLoaderException(long exNumber,String msg) {
		super(exNumber,msg);
	}
	
	/**
	 * Builds an exception with message and original exception
 	 * @param msg
 	 * @param ex
	 */
	public AuxDataLoaderException(String msg,Exception ex) {
		super(msg,ex);
	}
	
	/**
	 * Builds an exception with message, exception type and original exception
	 * @param exNumber
 	 * @param msg
 	 * @param ex
	 */
	public AuxDataLoaderException(long exNumber,String msg,Exception ex) {
		super(exNumber,msg,ex);
	}

}
