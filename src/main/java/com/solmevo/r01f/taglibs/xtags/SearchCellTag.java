package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.xtags.objects.SearchCellData;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag searchCell: una celda de un searchRow. src y href son las claves del resultado con el texto
 * y el enlace (en la fila de cabecera, el texto y el enlace mismos)
 */
public class SearchCellTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * The setters fill this template. The container may reuse the tag instance, so doStartTag
	 * never hands this object out.
	 */
	private SearchCellData _cell = new SearchCellData();

	public void setSrc(String src) {_cell.src = src;}
	public void setHref(String href) {_cell.href = href;}
	public void setStyle(String style) {_cell.style = style;}
	public void setStyleClass(String styleClass) {_cell.styleClass = styleClass;}
	public void setWidth(String width) {_cell.width = width;}
	public void setColspan(int colspan) {_cell.colspan = colspan;}

	@Override
	public int doStartTag() throws JspTagException {
		SearchRowTag row = (SearchRowTag)findAncestorWithClass(this,SearchRowTag.class);
		if (row == null) throw new JspTagException("El tag 'searchCell' debe ir dentro del tag 'searchRow'");
		// Each evaluation adds its own copy. Adding _cell itself would make every result row share
		// one object that the next evaluation overwrites.
		SearchCellData cell = new SearchCellData();
		cell.src = _cell.src;
		cell.href = _cell.href;
		cell.style = _cell.style;
		cell.styleClass = _cell.styleClass;
		cell.width = _cell.width;
		cell.colspan = _cell.colspan;
		row.row.cells.add(cell);
		return SKIP_BODY;
	}
	@Override
	public void release() {
		super.release();
		// Resets for reuse, with colspan back to its default of 1.
		_cell = new SearchCellData();
	}
}
