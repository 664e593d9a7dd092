package com.solmevo.r01f.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilidades de fechas
 */
public class DateUtils {
	/**
	 * Formatea una fecha con un patron de SimpleDateFormat
	 * @param date la fecha
	 * @param pattern el patron
	 * @return la fecha formateada; null si la fecha es null
	 */
	public static String getDateFormated(Date date,String pattern) {
		if (date == null) return null;
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}
	/**
	 * Obtiene una fecha de un texto con un patron de SimpleDateFormat; el texto que siga
	 * al patron se ignora
	 * @param dateStr el texto
	 * @param pattern el patron
	 * @return la fecha; null si el texto es null o no casa con el patron
	 */
	public static Date getDateFromFormatedString(String dateStr,String pattern) {
		if (dateStr == null) return null;
		try {
			// parse(String) stops where the pattern ends, so "12/03/2020xyz" with "dd/MM/yyyy"
			// parses. The formatter is lenient by default, so "32/01/2020" rolls over into
			// February.
			return new SimpleDateFormat(pattern).parse(dateStr);
		} catch (ParseException pEx) {
			return null;
		}
	}
}
