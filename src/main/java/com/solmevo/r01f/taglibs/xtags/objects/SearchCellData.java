package com.solmevo.r01f.taglibs.xtags.objects;

/**
 * Celda de la tabla de resultados: src y href son las claves del resultado con el texto y el
 * enlace (en la cabecera, el texto y el enlace mismos)
 */
public class SearchCellData {
	public String src;
	public String href;
	public String style;
	public String styleClass;
	public String width;
	/**
	 * Stays 1 when the tag sets no colspan.
	 */
	public int colspan = 1;
}
