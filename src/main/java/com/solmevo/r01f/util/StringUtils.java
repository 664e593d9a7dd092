package com.solmevo.r01f.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utilidades sobre cadenas
 */
public class StringUtils {
	/**
	 * Pone en mayusculas la primera letra: "persona" -> "Persona"
	 * @param str la cadena
	 * @return la cadena con la primera letra en mayusculas
	 */
	public static String capitalizeFirstLetter(String str) {
		if (str == null || str.length() == 0) return str;
		// Only the first character changes: "pERSONA" becomes "PERSONA".
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
	/**
	 * Rellena por la izquierda con un caracter hasta la longitud dada
	 * @param str la cadena
	 * @param padChar el caracter de relleno
	 * @param width la longitud final
	 * @return la cadena rellenada
	 */
	public static String lPadWithChar(String str,char padChar,int width) {
		// Null pads as empty, and longer strings are not cut: ("7",'0',3) gives "007", and
		// ("1234",'0',3) stays "1234".
		StringBuffer sb = new StringBuffer(str == null ? "" : str);
		while (sb.length() < width) sb.insert(0,padChar);
		return sb.toString();
	}
	/**
	 * Sustituye todas las apariciones de una cadena por otra
	 * @param text el texto
	 * @param search lo que se busca
	 * @param repl por lo que se sustituye
	 * @return el texto con las sustituciones
	 */
	public static String replaceString(String text,String search,String repl) {
		// An empty search returns the text unchanged; String.replace would otherwise insert repl
		// between every character. A null repl deletes each match.
		if (text == null || search == null || search.length() == 0) return text;
		return text.replace(search,repl == null ? "" : repl);
	}
	/**
	 * Sustituye las variables delimitadas (ej: $nombre$) por sus valores; las variables
	 * que no estan en el mapa se dejan como estan
	 * @param text el texto
	 * @param delim el delimitador de las variables
	 * @param vars los valores de las variables
	 * @return el texto con las variables sustituidas
	 */
	public static String replaceVariableValues(String text,char delim,Map vars) {
		if (text == null || vars == null) return text;
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (pos < text.length()) {
			int start = text.indexOf(delim,pos);
			// The closing delimiter is searched for after the opening one, so "$$" names the empty
			// variable.
			int end = start < 0 ? -1 : text.indexOf(delim,start + 1);
			if (end < 0) break;
			Object value = vars.get(text.substring(start + 1,end));
			if (value != null) {
				sb.append(text,pos,start).append(value);
				pos = end + 1;
			} else {
				// no es una variable conocida: el delimitador de cierre puede abrir la siguiente
				sb.append(text,pos,end);
				// Example: in "$a $b$" with only b known, "$a " is copied and pos stops on the '$'
				// before b, which then opens $b$.
				pos = end;
			}
		}
		// Whatever follows the last pair, including an unmatched delimiter, is copied as is.
		sb.append(text.substring(pos));
		return sb.toString();
	}
	/**
	 * Carga las columnas de un fichero: una fila por linea, columnas separadas por el divisor
	 * @param filePath path del fichero
	 * @param divider separador de columnas
	 * @return las filas
	 * @throws IOException si no se puede leer el fichero
	 */
	public static String[][] loadColumnsFromFile(String filePath,char divider) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) continue;
				// quote() makes the divider literal, for '|' or '.' too. Limit -1 keeps trailing
				// empty columns: "a;b;" gives ["a","b",""].
				rows.add(line.split(java.util.regex.Pattern.quote(String.valueOf(divider)),-1));
			}
		}
		return rows.toArray(new String[rows.size()][]);
	}
	/**
	 * Lee un stream entero como texto ISO-8859-1 (un caracter por byte: getBytes("ISO-8859-1")
	 * devuelve los mismos bytes)
	 * @param is el stream
	 * @return el texto
	 * @throws IOException si no se puede leer
	 */
	public static String loadFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The caller keeps the stream; it is not closed here.
		for (int n; (n = is.read(buf)) > 0; ) out.write(buf,0,n);
		// Each byte maps to exactly one char in U+0000..U+00FF.
		return out.toString("ISO-8859-1");
	}
}
