package com.solmevo.r01f.taglibs.util;

/**
 * Utilidades de los tags
 */
public class TagLibsUtils {
	/**
	 * @param text el texto
	 * @return el texto con las comillas dobles codificadas, para ponerlo entre comillas dobles en un atributo
	 */
	public static String fixQuotations(String text) {
		// Only double quotes are encoded; null stays null.
		return text == null ? null : text.replace("\"","&quot;");
	}
}
