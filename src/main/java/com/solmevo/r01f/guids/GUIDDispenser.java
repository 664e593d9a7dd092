package com.solmevo.r01f.guids;

/**
 * Objeto que contiene el generador de identificadores únicos.
 *
 */
public interface GUIDDispenser {
	
	/**
	 * Returns the next identifier; any failure to produce one is raised as GUIDDispenserException.
	 */
	public String getGUID() throws GUIDDispenserException;
}
