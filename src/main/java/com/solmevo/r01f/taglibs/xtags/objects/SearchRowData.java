package com.solmevo.r01f.taglibs.xtags.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Fila de la tabla de resultados de una busqueda: sus celdas (SearchCellData)
 */
public class SearchRowData {
	/**
	 * SearchCellData entries, in the order their searchCell tags appear.
	 */
	public List cells = new ArrayList();
}
