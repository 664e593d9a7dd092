package com.solmevo.r01f.servlet;

/**
 * Utilidades de paths de URL de la forma /contexto/carpeta/pagina.jsp
 */
public class URLUtils {
	/**
	 * @return el path con las contrabarras cambiadas por barras
	 */
	public static String normalize(String path) {
		return path.replace('\\','/');
	}
	/**
	 * @return el contexto del path: "/ctx/a/b.jsp" -&gt; "/ctx"
	 */
	public static String getContextPath(String path) {
		// The search starts at index 1 to skip the leading slash. With no second slash the whole
		// path is the context.
		int end = path.indexOf('/',1);
		return end < 0 ? path : path.substring(0,end);
	}
	/**
	 * @return el path dentro del contexto: "/ctx/a/b.jsp" -&gt; "/a/b.jsp"
	 */
	public static String getPathWithoutContext(String path) {
		int end = path.indexOf('/',1);
		// With no second slash nothing lies inside the context, so "/" is returned.
		return end < 0 ? "/" : path.substring(end);
	}
	/**
	 * @return el fichero dentro del contexto, sin la barra inicial: "/ctx/a/b.jsp" -&gt; "a/b.jsp"
	 */
	public static String getFileName(String path) {
		// "/ctx" gives an empty string here.
		return getPathWithoutContext(path).substring(1);
	}
}
