package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.xtags.objects.SearchRowData;

import java.util.ArrayList;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag searchRow: una fila de cada resultado del tag search (o, con header="true", la fila de
 * cabecera); sus celdas son tags searchCell
 */
public class SearchRowTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private boolean _header = false;
	/**
	 * Created in doStartTag and filled by nested searchCell tags through direct field access.
	 */
	SearchRowData row;

	public void setHeader(boolean header) {
		_header = header;
	}
	@Override
	public int doStartTag() throws JspTagException {
		if (findAncestorWithClass(this,SearchTag.class) == null) throw new JspTagException("El tag 'searchRow' debe ir dentro del tag 'search'");
		// A new row on each evaluation, so the cells of different results never mix.
		row = new SearchRowData();
		return EVAL_BODY_INCLUDE;
	}
	@Override
	public int doEndTag() {
		// Never null here: doStartTag throws when there is no search ancestor.
		SearchTag search = (SearchTag)findAncestorWithClass(this,SearchTag.class);
		// A header row replaces any earlier header. Other rows are appended in page order, and the
		// list is created on first use.
		if (_header) {
			search.rowHeader = row;
		} else {
			if (search.rows == null) search.rows = new ArrayList();
			search.rows.add(row);
		}
		return EVAL_PAGE;
	}
	@Override
	public void release() {
		super.release();
		_header = false;
	}
}
