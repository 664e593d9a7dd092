package com.solmevo.r01f.guids;

/**
 * Clave de maximo valor de un generador de GUIDs: un numero de numBytes bytes
 */
public class Key {

	private final byte[] _bytes;

	/**
	 * @param numBytes numero de bytes de la clave
	 */
	public Key(int numBytes) {
		// A negative numBytes throws NegativeArraySizeException.
		_bytes = new byte[numBytes];
	}
}
