/*
 * Holds one text in Spanish and Basque; toString prints both, showing null for a missing one.
 */
package com.solmevo.r01f.util;

import java.io.Serializable;

/**
 * Texto en castellano y euskera
 */
public class StringBilingue implements Serializable {

	private static final long serialVersionUID = 1L;

	public String es;
	public String eu;

	@Override
	public String toString() {
		return "es: " + es + " / eu: " + eu;
	}
}
