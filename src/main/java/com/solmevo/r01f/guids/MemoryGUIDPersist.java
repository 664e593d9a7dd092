package com.solmevo.r01f.guids;

/**
 * Clase de persistencia en memoria para la generación de guids.
 * 
 */
public class MemoryGUIDPersist implements GUIDPersist {	
	// Atributos de la clase
	private GUIDDispenserDef _dispDef;
	/**
	 * Kept only in this instance's memory, so each new instance starts again from its configured
	 * value.
	 */
	private Key _highKey;
	
    public Key getHighKeyValue(GUIDDispenserDef dispDef) {
    	if (_highKey == null) {
    		// Needs the highKeyBytes property; if it is missing, parseInt throws
    		// NumberFormatException. dispDef is ignored after the first call.
    		_highKey = new Key(Integer.parseInt(dispDef.properties.getProperty("highKeyBytes")));
    	}
        return _highKey;
    }

    public boolean updateGUID(GUIDDispenserDef dispDef,Key highKey) {	
    	_highKey = highKey;
        return true;
    }
	
}
