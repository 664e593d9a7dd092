/*
 * Abstract subclass of BaseBusinessDelegateFactory adding only a protected no-argument
 * constructor.
 */
package com.solmevo.r01f.businessdelegate;

public abstract class BaseAPI 
     extends BaseBusinessDelegateFactory {

	protected BaseAPI() {
		// protected constructor
	}
}
