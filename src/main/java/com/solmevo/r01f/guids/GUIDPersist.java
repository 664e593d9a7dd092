package com.solmevo.r01f.guids;

/**
 * Interface de persistencia de la clave de máximo valor de los generadores de GUIDs.
 *
 */
public interface GUIDPersist {

	/**
	 * Devuelve la clave persistida de máximo valor.
	 * @param dispDef
	 * @return Key
	 * @throws GUIDDispenserException
	 */
	public Key getHighKeyValue(GUIDDispenserDef dispDef) throws GUIDDispenserException;
	
	/**
	 * Actualiza la clave persistida de máximo valor.
	 * @param dispDef
	 * @param highKey
	 * @return boolean
	 * @throws GUIDDispenserException
	 */
	public boolean updateGUID(GUIDDispenserDef dispDef,Key highKey) throws GUIDDispenserException;
}
