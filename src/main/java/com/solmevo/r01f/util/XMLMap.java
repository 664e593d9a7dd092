package com.solmevo.r01f.util;

import java.util.HashMap;

/**
 * Mapa de la coleccion XMLMap de los ficheros de mapeo XML-objetos
 */
public class XMLMap extends HashMap {
	private static final long serialVersionUID = 1L;

	public XMLMap(int initialCapacity) {
		// The capacity only presizes the map.
		super(initialCapacity);
	}
}
