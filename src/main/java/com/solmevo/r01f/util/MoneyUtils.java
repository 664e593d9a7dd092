/*
 * Converts euro amounts between doubles, decimal strings and whole cent counts by passing through
 * text. format renders two decimals with a comma. getCenteuros strips the separator from that
 * text, and getDoubleFromCenteuros rebuilds a dotted decimal string.
 */
package com.solmevo.r01f.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyUtils {



	/**
	 * Rounds to two decimals through format, then removes the separator: 12.9234 becomes "12,92"
	 * and then 1292; -12.5 gives -1250.
	 */
	public static long getCenteuros(double cantidad) {

		String doubleStr = format(cantidad);
		String longStr = doubleStr;

		int comaIndx = doubleStr.indexOf(',');

		if (comaIndx == -1) comaIndx = doubleStr.indexOf('.');
		if (comaIndx != -1) {

			longStr = new StringBuffer(doubleStr.substring(0, comaIndx)).append(doubleStr.substring(comaIndx + 1)).toString();
		}

		return Long.parseLong(longStr);
	}

	/**
	 * Every comma becomes a dot before parsing, so "12,9234" gives 1292, while "1,234,50" turns
	 * into "1.234.50" and fails with NumberFormatException.
	 */
	public static long getCenteuros(String dblCantidad) {

		if (dblCantidad.indexOf(',') >= 0) dblCantidad = dblCantidad.replace(',', '.');

		return getCenteuros(Double.parseDouble(dblCantidad));
	}

	/**
	 * Fixes exactly two fraction digits with no grouping and a comma separator, using
	 * DecimalFormat's default half-even rounding.
	 */
	public static String format(double cantidad) {
		NumberFormat decimalFormat = NumberFormat.getInstance();
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		((DecimalFormat) decimalFormat).setDecimalSeparatorAlwaysShown(true);

		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(new Locale("es", "ES"));
		formatSymbols.setDecimalSeparator(',');
		((DecimalFormat) decimalFormat).setDecimalFormatSymbols(formatSymbols);

		return decimalFormat.format(cantidad);
	}

	public static String format(long centeuros) {
		double dbl = getDoubleFromCenteuros(centeuros);

		return format(dbl);
	}

	public static double getDoubleFromCenteuros(long centeuros) {

		// The sign goes once, before the whole part; both parts are taken without it.
		String intStr = new StringBuffer(centeuros < 0 ? "-" : "").append(Math.abs(centeuros / 100L)).toString();

		// Prefixing "00" and keeping the last two characters pads the cents: -5 gives whole part
		// "-0", cents "05" and then -0.05.
		String decStr = new StringBuffer("00").append(Math.abs(centeuros % 100L)).toString();

		String dblStr = new StringBuffer(intStr).append(".").append(decStr.substring(decStr.length() - 2)).toString();

		return Double.parseDouble(dblStr);
	}

	public static double getDoubleFromCenteuros(String centeuros) {
		return getDoubleFromCenteuros(Long.parseLong(centeuros));
	}

	/**
	 * Round trip: 12.9234 and "12,9234" both give 1292 cents, which formats back to "12,92".
	 */
	public static void main(String[] argv) {
		double dblCantidad = 12.9234;
		String strCantidad = "12,9234";

		long centeuros = 0;

		centeuros = getCenteuros(dblCantidad);

		System.out.println(new StringBuffer("Centeuros: ").append(centeuros).toString());

		dblCantidad = getDoubleFromCenteuros(centeuros);

		System.out.println(new StringBuffer("Double from Centeuros: ").append(dblCantidad).toString());

		System.out.println(new StringBuffer("Centeuros from double: ").append(getCenteuros(Double.toString(dblCantidad))).toString());

		System.out.println("---------------------------");

		centeuros = getCenteuros(strCantidad);

		System.out.println(new StringBuffer("Centeuros from String: ").append(centeuros).toString());

		System.out.println(new StringBuffer("Centeuros formated: ").append(format(centeuros)).toString());
	}

}
