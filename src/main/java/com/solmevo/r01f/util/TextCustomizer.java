package com.solmevo.r01f.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Customiza un texto con los valores de unas variables:
 * <ul>
 * 	<li>$[var]$ se sustituye por el valor de la variable; las variables desconocidas se dejan como estan</li>
 * 	<li>&lt;!--#if{$var$=='valor'} cuerpo #endif--&gt; deja el cuerpo (sin las marcas) si la condicion
 * 		se cumple y lo quita si no (o lo deja entero si keepNotMatchingIfs)</li>
 * </ul>
 */
public class TextCustomizer {

	/**
	 * Group 1 is the variable, group 2 the literal and group 3 the body. With the reluctant .*?
	 * and DOTALL, each if ends at the nearest #endif--> even across lines, so ifs cannot nest.
	 */
	private static final Pattern IF_PATTERN = Pattern.compile("<!--#if\\{\\$([^$]*)\\$\\s*==\\s*'([^']*)'\\}(.*?)#endif-->",
															  Pattern.DOTALL);
	/**
	 * Group 1 is the variable name between $[ and ]$.
	 */
	private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\[([^\\]]*)\\]\\$");

	private boolean _keepNotMatchingIfs = false;

	/**
	 * @param keepNotMatchingIfs true para dejar enteros los if cuya condicion no se cumple
	 */
	public void setKeepNotMatchingIfs(boolean keepNotMatchingIfs) {
		_keepNotMatchingIfs = keepNotMatchingIfs;
	}
	/**
	 * Customiza el texto que se lee del reader
	 * @param reader el texto
	 * @param vars los valores de las variables
	 * @return el texto customizado
	 * @throws IOException si no se puede leer el reader
	 */
	public String customize(Reader reader,Properties vars) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buf = new char[4096];
		for (int n; (n = reader.read(buf)) > 0; ) text.append(buf,0,n);
		// The reader is closed here once fully read.
		reader.close();

		// Condiciones
		StringBuffer sb = new StringBuffer();
		Matcher ifMatcher = IF_PATTERN.matcher(text);
		while (ifMatcher.find()) {
			// The comparison is exact and case-sensitive; an undefined variable never matches.
			boolean holds = ifMatcher.group(2).equals(vars.getProperty(ifMatcher.group(1)));
			String replacement = holds ? ifMatcher.group(3) : (_keepNotMatchingIfs ? ifMatcher.group() : "");
			// Bodies contain $[var]$ markers, and without quoteReplacement appendReplacement would
			// read $ and \ as group references.
			ifMatcher.appendReplacement(sb,Matcher.quoteReplacement(replacement));
		}
		// Conditions run first, so variables inside kept bodies are replaced next and those in
		// removed bodies are never looked up.
		ifMatcher.appendTail(sb);

		// Variables
		StringBuffer out = new StringBuffer();
		Matcher varMatcher = VAR_PATTERN.matcher(sb);
		while (varMatcher.find()) {
			String value = vars.getProperty(varMatcher.group(1));
			// Unknown variables are written back verbatim.
			varMatcher.appendReplacement(out,Matcher.quoteReplacement(value != null ? value : varMatcher.group()));
		}
		varMatcher.appendTail(out);
		return out.toString();
	}
	/**
	 * Lista las variables y sus valores, una por linea
	 * @param vars las variables
	 * @return el texto de debug
	 */
	public String composeVarsDebugInfo(Properties vars) {
		StringBuffer sb = new StringBuffer();
		// Names are sorted, and stringPropertyNames includes the defaults.
		for (String name : new TreeSet<String>(vars.stringPropertyNames())) {
			sb.append("\t").append(name).append(" = ").append(vars.getProperty(name)).append("\r\n");
		}
		return sb.toString();
	}
}
