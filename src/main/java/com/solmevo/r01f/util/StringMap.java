package com.solmevo.r01f.util;

import java.util.HashMap;

/**
 * Mapa de cadenas construido a partir de filas: fila[0] -> fila[1]
 */
public class StringMap extends HashMap<String,String> {

	private static final long serialVersionUID = 1L;

	public StringMap(String[][] rows) {
		super();
		if (rows == null) return;
		for (String[] row : rows) {
			// Null or empty rows are skipped, a one-column row maps to null, and a repeated key
			// keeps the last row.
			if (row != null && row.length > 0) this.put(row[0],row.length > 1 ? row[1] : null);
		}
	}
}
