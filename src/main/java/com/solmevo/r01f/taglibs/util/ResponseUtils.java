package com.solmevo.r01f.taglibs.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Escritura de los tags en la respuesta
 */
public class ResponseUtils {
	/**
	 * Escribe el texto en la salida de la pagina
	 * @param pageContext el contexto de la pagina
	 * @param text el texto
	 * @throws JspException si no se puede escribir
	 */
	public static void write(PageContext pageContext,String text) throws JspException {
		try {
			pageContext.getOut().print(text);
		} catch (IOException ioEx) {
			// Wrapped so tag methods only deal with JspException; the IOException stays as the
			// cause.
			throw new JspException("Error al escribir la salida del tag: " + ioEx.getMessage(),ioEx);
		}
	}
}
