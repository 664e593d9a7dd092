package com.solmevo.r01f.util;

import java.util.HashMap;

/**
 * Mapa de la coleccion StateMap de los ficheros de mapeo XML-objetos
 */
public class StateMap extends HashMap {
	private static final long serialVersionUID = 1L;

	/**
	 * The capacity only presizes the map.
	 */
	public StateMap(int initialCapacity) {
		super(initialCapacity);
	}
}
