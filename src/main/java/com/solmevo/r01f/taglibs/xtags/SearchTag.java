/*
 * Renders a paged block of search results as a JSP custom tag. The body runs first, and the row
 * definitions it is expected to supply (the exception text names nested 'searchRow' tags) collect
 * in rows and rowHeader. The end of the tag then writes one HTML string built from those
 * definitions and the Search object. _composeHTML emits a script that creates a SearchNav object,
 * then a table holding an optional header, a navigation bar, the result rows and a second
 * navigation bar. Page and count figures come from the Search's paginas, row values from the maps
 * in resultados, and display texts from XMLLiterals keyed by the application code and language.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.rpcdispatcher.search.Search;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameter;
import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.util.TagLibsUtils;
import com.solmevo.r01f.taglibs.xtags.objects.SearchCellData;
import com.solmevo.r01f.taglibs.xtags.objects.SearchRowData;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlproperties.XMLLiterals;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

//---------------------------------------------------------------------------------------------------------------------------------------- 
// TAG Search
//----------------------------------------------------------------------------------------------------------------------------------------
public class SearchTag
     extends TagSupport {

	 private static final long serialVersionUID = 1L;
	
	// VARIABLES
     private String _name = "buscador";							// Identificador del buscador (se usa para generar la variable javascript que gestiona las acciones de la barra de navegación)
     private String _rpcExecName = "busqueda";					// Nombre del método rpcExec
     private String _searchID = "busqueda01";					// ID de la búsqueda que se pasa al objeto javascript de navegación
     private Search _buscador;									// Objeto busqueda que contiene los parámetros de la búsqueda y la página que se muestra
     private String _codAplic = "r01f";							// Código de la aplicación (literales, clases CSS)
     private String _language = "es";							// Código del idioma
     private boolean _showHeader = true;						// true: Mostrará una cabecera con la descripción de los parámetros de búsqueda y el número de resultados                                            
     
     /**
      * Row definitions used for every result, held as SearchRowData. The field is package-private,
      * cleared in doStartTag and filled while the body runs. doEndTag rejects it when null or
      * empty, and _composeSearchResultsHTML uses its size for the rowSpan of the number cell.
      */
     List rows;
     /**
      * Optional header row; when it is null, no header row is written above the results. Its cells
      * carry literal text and link targets, not keys into the result maps.
      */
     SearchRowData rowHeader;
     
     //----------------------------------------------------------------------------------------------------------------------------------------
     //	@see javax.servlet.jsp.tagext.Tag#release()
     //----------------------------------------------------------------------------------------------------------------------------------------
     public void release() {
			    // Restores the attribute defaults so a pooled handler starts again from the
			    // declared values. rows and rowHeader are cleared in doStartTag instead.
			    super.release();
			    _name = "buscador";
			    _rpcExecName = "busqueda";
			    _buscador        = null;
			    _codAplic    = "r01f";  
			    _language    = "es";  
			    _showHeader  = true;    
	 }
       
     //----------------------------------------------------------------------------------------------------------------------------------------
     //	@see javax.servlet.jsp.tagext.Tag#doStartTag()
     //----------------------------------------------------------------------------------------------------------------------------------------
     public int doStartTag() {
    	 		R01FLog.to("r01f.xTags").finest("Abriendo XTAG:Search");
    	 		// A pooled handler is used again: only the rows of this body are shown
    	 		rows = null;
    	 		rowHeader = null;
    	 		// EVAL_BODY_INCLUDE writes the body straight to the output and runs any nested
    	 		// tags, which is where the row definitions are expected to come from.
    	 		return EVAL_BODY_INCLUDE;
     }
     
     //----------------------------------------------------------------------------------------------------------------------------------------
     //	@see javax.servlet.jsp.tagext.Tag#doEndTag()
     //----------------------------------------------------------------------------------------------------------------------------------------
     // Genera el código HTML de la capa de búsqueda
     public int doEndTag() throws JspException  {
    		
    	 		R01FLog.to("r01f.xTags").finest("Cerrando XTAG:Search");
    	 		
    	 		// Comprobar que se han definido filas
    	 		if (this.rows == null) {
    	 			// A null list means no row definition was added after doStartTag cleared it.
    	 			// The empty-list case below uses the same message, so both mean the body
    	 			// declared no rows.
    	 			throw new JspTagException("No se han definido filas (tag 'searchRow') en el tag 'search'. Revisa el codigo fuente");
    	 		}
    	 		if (this.rows.size() == 0) {
    	 			throw new JspTagException("No se han definido filas (tag 'searchRow') en el tag 'search'. Revisa el codigo fuente");
    	 		}
    	 		
        // The whole block is built in memory and written in one call, so a failure while composing
        // writes none of the generated block. EVAL_PAGE then lets the rest of the page run.
        ResponseUtils.write(super.pageContext,this._composeHTML());    		    
        return EVAL_PAGE;
     }
     
     
     public String getName() { return _name; }    
     /**
      * The name only feeds the JavaScript variable name built in _composeHTML and
      * _composeNavBarHTML.
      */
     public void setName(String x) { _name = x; }
     
     public Search getBuscador() { return _buscador; }    
     /**
      * The Search supplies paginas, resultados and paramsBusqueda. When it is null, only the
      * script, the table frame and, if enabled, an empty header cell are written.
      */
     public void setBuscador(Search x) { _buscador = x; }
     
     public String getRpcExecName() {return _rpcExecName; }    
     public void setRpcExecName(String x) { _rpcExecName = x; }

     public String getSearchID() {return _searchID; }    
     public void setSearchID(String x) { _searchID = x; }


     /**
      * The attribute is exposed as codigoAplicacion but stored in _codAplic. That value is the
      * prefix of every CSS class name written (r01f gives r01fSearchNavBar) and the application
      * code used to load XMLLiterals.
      */
     public String getCodigoAplicacion() { return _codAplic; }    
     public void setCodigoAplicacion(String x) { _codAplic = x; }
     
     
     public boolean showHeader() { return _showHeader; }    
     public void setShowHeader(boolean x) { _showHeader = x; }

     public String getLanguage() {  return _language; }
     public void setLanguage(String x) { _language = x; }
             

     //----------------------------------------------------------------------------------------------------------------------------------------
     // Genera el código HTML
     //----------------------------------------------------------------------------------------------------------------------------------------
     private String _composeHTML() {
			StringBuffer sb = new StringBuffer();
        // The JavaScript variable name is oSrch followed by StringUtils.capitalizeFirstLetter
        // applied to _name. _composeNavBarHTML builds it with the same rule, so its links call
        // methods on the object declared here. Two tags on one page need different names to get
        // different variables.
        String searchObjVarName = new StringBuffer("oSrch").append(StringUtils.capitalizeFirstLetter(_name)).toString();
        
        // Creamos un objeto javascript que maneja los eventos de las acciones que se realizan en la barra de búsqueda
        sb.append("\r\n");
			sb.append("<script>\r\n");
        sb.append("	// Objeto que maneja los eventos de la busqueda..\r\n");
        // The script relies on SearchNav and oRpcForm already existing in the page. It passes the
        // rpcExec method name and the search ID as they are, inside single quotes.
        sb.append(new StringBuffer("	var ").append(searchObjVarName).append(" = new SearchNav(oRpcForm,'").append(_rpcExecName).append("','").append(_searchID).append("');\r\n").toString());
			sb.append("</script>\r\n");
        
        //-- Tabla donde se incluyen el encabezado con los parametros de búsqueda y la barra de navegación
			sb.append("<table class='r01Default'>\r\n");
        // The header cell is written even when _buscador is null; in that case _composeHeaderHTML
        // returns an empty string and only the empty cell remains.
        if (_showHeader) {
        	sb.append("<tr><td><!-- Cabecera con la descripci\u00f3n de la b\u00fasqueda -->\r\n");
        	sb.append(this._composeHeaderHTML());
			sb.append("</td></tr>\r\n");
        }
        // Results and both navigation bars need resultados. The helpers below also read
        // _buscador.paginas without a null check, so paginas must be set whenever resultados is.
        if (this._buscador != null && this._buscador.resultados != null) {
            
        	//-- Barra de navegación
        	sb.append("<tr><td><!-- Barra de navegaci\u00f3n por las p\u00e1ginas encontradas -->\r\n");
    			sb.append(this._composeNavBarHTML());
        	sb.append("</td></tr>\r\n");
            
        	//-- Resultados de la búsqueda
        	sb.append("<tr><td><!-- Resultados de la b\u00fasqueda -->\r\n");
			sb.append(this._composeSearchResultsHTML());
        	sb.append("</td></tr>\r\n");
            
        	//-- Barra de navegación
        	sb.append("<tr><td><!-- Barra de navegaci\u00f3n por las p\u00e1ginas encontradas -->\r\n");
			// The same bar is composed again below the results. Both copies use the same
			// JavaScript variable, so either one drives the single SearchNav object.
			sb.append(this._composeNavBarHTML());
        	sb.append("</td></tr>\r\n");
        }             
			sb.append("</table>\r\n");
        return sb.toString();    	
    	}
        
    //----------------------------------------------------------------------------------------------------------------------------------------
    // Compone el marco con los parámetros de búsqueda y el número de resultados
    //----------------------------------------------------------------------------------------------------------------------------------------
    private String _composeHeaderHTML() {
		// Objeto de literales
        XMLLiterals lits =  new XMLLiterals(_codAplic,_language);
    		StringBuffer sb = new StringBuffer();
    		// With no Search, nothing is written and the header cell stays empty.
    		if (_buscador == null) return "";
    		
        Map.Entry me = null;
        SearchParameter currParam = null;
        String descripton = null;
    		
    		sb.append("<table>\r\n");
        sb.append("<tr><td>\r\n");
        sb.append(new StringBuffer("<table class='").append(_codAplic).append("SearchHeaderBox'>\r\n").toString());
        sb.append(new StringBuffer("<tr class='").append(_codAplic).append("SearchHeadTitle'><td>").append(lits.get("busqueda/cabecera/titulo")).append("</td></tr>\r\n").toString());
			sb.append(new StringBuffer("<tr class='").append(_codAplic).append("SearchHeadText'><td><strong>\r\n").toString());
        //-- Párrafo indicando el número total de elementos encontrados	
        if (_buscador.paginas != null) {
        		// The wording depends on whether any search parameters were given. Both literals
        		// get the total element count as their single argument; a count of 42 is passed as
        		// the string "42".
        		if (_buscador.paramsBusqueda != null && _buscador.paramsBusqueda.size() > 0) {
        				sb.append(new StringBuffer(String.valueOf(lits.customize("busqueda/cabecera/resultadosConParametros", new String[]{Integer.toString(_buscador.paginas.getElementCount())}))).append("\r\n").toString());
            } else {
        				sb.append(new StringBuffer(String.valueOf(lits.customize("busqueda/cabecera/resultadosSinParametros", new String[]{Integer.toString(_buscador.paginas.getElementCount())}))).append("\r\n").toString());
            }
        } else {
        		// A missing paginas is read as no results: a fixed literal is shown instead of a
        		// count, and the page locator further down is skipped as well.
        		sb.append(new StringBuffer(String.valueOf(lits.get("busqueda/cabecera/noResultados"))).append("\r\n").toString());
        }
        sb.append("</strong></td></tr>\r\n");
        //-- Descripción de los parámetros de búsqueda
        if (_buscador.paramsBusqueda != null) {
        		sb.append(new StringBuffer("<tr class='").append(_codAplic).append("SearchHeadText'><td><!-- Resumen de la b\u00fasqueda -->\r\n").toString());
        		// Each map value is cast to SearchParameter. Entries with a null value or a null
        		// description are skipped, and each remaining description is escaped and put on
        		// its own line, in the map's own iteration order.
        		Iterator it = _buscador.paramsBusqueda.entrySet().iterator();
        		while(it.hasNext()) { 
        				me = (Map.Entry) it.next(); 
        				currParam = (SearchParameter) me.getValue();
        				descripton = currParam != null ? currParam.getDescription() : null;
        				if (currParam != null && descripton != null) {
            			sb.append(new StringBuffer(_escapeHTML(String.valueOf(descripton))).append("<br/>\r\n").toString());            					
        				}
        		}
        		sb.append("</td></tr>\r\n");
        }
        sb.append("</table>\r\n");
        sb.append("</td></tr>\r\n");
        if (_buscador.paginas != null) {
        		sb.append("<tr><td>\r\n");
            sb.append("<table align='center'>\r\n");
            sb.append(new StringBuffer("<tr class='").append(_codAplic).append("SearchHeadText'><td>\r\n").toString());
            // Two lines of position info follow: the current page and the page count, then the
            // numbers of the first and last element on this page, each formatted through its own
            // literal.
            sb.append(new StringBuffer(String.valueOf(lits.customize("busqueda/localizadorPagina", new String[]{Integer.toString(_buscador.paginas.getCurrentPageNumber()), Integer.toString(_buscador.paginas.getPageCount())}))).append("<br>\r\n").toString());
            sb.append(new StringBuffer(String.valueOf(lits.customize("busqueda/localizadorResultados", new String[]{Integer.toString(_buscador.paginas.getPageFirstElementNumber()), Integer.toString(_buscador.paginas.getPageLastElementNumber())}))).append("\r\n").toString());
            sb.append("</td></tr>\r\n");
			sb.append("</table>\r\n");
			sb.append("</td></tr>\r\n");        		
        }
		sb.append("</table>\r\n");
        return sb.toString();
    }
    

    //----------------------------------------------------------------------------------------------------------------------------------------
    // Compone la tabla con los resultados de la búsqueda
    //----------------------------------------------------------------------------------------------------------------------------------------
    private String _composeSearchResultsHTML() {
		StringBuffer sb = new StringBuffer();
        String 	text = null, href = null;
        SearchRowData currRow = null;
        SearchCellData currCell = null;
        
		sb.append("<table width='100%'>\r\n");
		// The header row starts with an empty cell so its cells line up after the result number
		// column in the rows below.
		if (this.rowHeader != null) {
			sb.append("<tr>\r\n");
			sb.append("	<td>&nbsp;</td>\r\n");
			Iterator cit = this.rowHeader.cells.iterator();
			while(cit.hasNext()) {
				currCell = (SearchCellData) cit.next();
				// In the header, src is the text shown and href the link target, both used as
				// given. In the data rows further down, the same fields are keys into each result
				// map.
				text = currCell.src;
				href = currCell.href;
				// Class, style and width attributes are added only when set, while colspan is
				// always written. Style and links pass through TagLibsUtils.fixQuotations because
				// they sit inside double quotes.
				sb.append(new StringBuffer("<td ").append(currCell.styleClass == null ? "" : new StringBuffer("class='").append(currCell.styleClass).append("' ").toString()).append(currCell.style == null ? "" : new StringBuffer("style=\"").append(TagLibsUtils.fixQuotations(currCell.style)).append("\" ").toString()).append(currCell.width == null ? "" : new StringBuffer("width='").append(currCell.width).append("' ").toString()).append("colspan='").append(currCell.colspan).append("'>\r\n").toString());
				if (href != null) sb.append(new StringBuffer("<a").append(href == null ? " " : new StringBuffer(" href=\"").append(TagLibsUtils.fixQuotations(href)).append("\" ").toString()).append("style='text-decoration: none;'>\r\n").toString());
				sb.append(new StringBuffer(String.valueOf(text == null ? "" : text)).append("\r\n").toString());
				if (href != null) sb.append("</a>\r\n");
				sb.append("</td>\r\n");
			}	
			sb.append("</tr>\r\n");
		}
		
		
        //-- Recorrer los elementos de la página
        Map element = null;
        // Numbering starts from the first element number of the current page and rises by one per
        // result. If that number is 21, the results on the page are numbered 21, 22 and so on.
        int nProc = _buscador.paginas.getPageFirstElementNumber();
        Iterator it = _buscador.resultados.iterator();
        while(it.hasNext()) {
            element = (Map) it.next();

            //-- Añadir el número de orden del resultado
            sb.append("<tr>\r\n");
            // The number row is followed by one row per definition, so the number cell must span
            // them all. With two row definitions, rowSpan is 3, covering its own row and the two
            // data rows.
            int nRows = this.rows.size()+1;
            sb.append(new StringBuffer("	<td class='").append(_codAplic).append("SearchResultNumber' rowSpan='").append(nRows).append("'>").append(nProc++).append("</td>\r\n").toString());
            sb.append("</tr>\r\n");

            //-- Añadir los datos de cada fila
			Iterator rit = this.rows.iterator();
			while(rit.hasNext()) {
				currRow = (SearchRowData) rit.next();
				sb.append("<tr>\r\n");
				
				Iterator cit = currRow.cells.iterator();
				while(cit.hasNext()) {
					currCell = (SearchCellData) cit.next();
					// Cell src and href name keys in the result map. A key missing from the map
					// gives null, which leaves the cell text empty and adds no link. Values are
					// cast to String, so each looked-up value must be a String or null.
					text = (String) element.get(currCell.src);
					href = (String) element.get(currCell.href);
				
					sb.append(new StringBuffer("	<td ").append(currCell.styleClass == null ? "" : new StringBuffer("class='").append(currCell.styleClass).append("' ").toString()).append(currCell.style == null ? "" : new StringBuffer("style=\"").append(TagLibsUtils.fixQuotations(currCell.style)).append("\" ").toString()).append(currCell.width == null ? "" : new StringBuffer("width='").append(currCell.width).append("' ").toString()).append("colspan='").append(currCell.colspan).append("'>\r\n").toString());
					
					if (href != null) sb.append(new StringBuffer("<a").append(href == null ? " " : new StringBuffer(" href=\"").append(TagLibsUtils.fixQuotations(href)).append("\" ").toString()).append("style='text-decoration: none;'>\r\n").toString());
					// Result text is escaped before output, so markup in the data shows as text.
					// The link target only goes through fixQuotations.
					sb.append(new StringBuffer(_escapeHTML(text == null ? "" : text)).append("\r\n").toString());
					if (href != null) sb.append("</a>\r\n");
					
					sb.append("	</td>\r\n");
				}
				sb.append("</tr>\r\n");
			}
        }
        sb.append("</table>\r\n");
        return sb.toString();
    }
    
    //----------------------------------------------------------------------------------------------------------------------------------------
    // Compone la barra de navegación para recorrer las páginas con los resultados de la búsqueda
    //----------------------------------------------------------------------------------------------------------------------------------------
    private String _composeNavBarHTML() {
		// Objeto de literales
        XMLLiterals lits =  new XMLLiterals(_codAplic,_language);
        String searchObjVarName = new StringBuffer("oSrch").append(StringUtils.capitalizeFirstLetter(_name)).toString();
    
    		StringBuffer sb = new StringBuffer();
        // A full bar is drawn for any page count other than one; a single page gets a spacer table
        // with the same class instead.
        if (_buscador.paginas.getPageCount() != 1) {
        		//-- Barra de navegación
        		sb.append(new StringBuffer("<table class='").append(_codAplic).append("SearchNavBar'><tr>\r\n").toString());
        		// Without a previous page the two cells are still written as blanks, so the 2% and
        		// 18% widths keep the page number cell in the same place.
        		if (_buscador.paginas.getCurrentPageNumber() > 1) {
        				sb.append("<td width='2%' align='right'>\r\n");
        				sb.append(new StringBuffer("<a href='JavaScript:").append(searchObjVarName).append(".prevPg()' class='").append(_codAplic).append("SearchNavBarBookMark'>&lt;&lt;</a>\r\n").toString());
        				sb.append("</td>\r\n");
        				sb.append("<td width='18%' align='left'>\r\n");
        				sb.append(new StringBuffer("<a href='JavaScript:").append(searchObjVarName).append(".prevPg()' class='").append(_codAplic).append("SearchNavBarBookMark'>").append(lits.get("busqueda/paginador/paginaAnterior")).append("</a>\r\n").toString());
        				sb.append("</td>\r\n");
        		} else {
        				sb.append("<td width='2%' align='right'>&nbsp;</td>\r\n");
        				sb.append("<td width='18%' align='left'>&nbsp;</td>\r\n");
        		}
        		//-- Páginas 
        		sb.append("<td align='center'>\r\n");
        		// Only the page numbers of the current block are listed. The current page is plain
        		// black text and every other number links to pg with that number; for a block 1 to
        		// 5 viewed on page 3, links go to 1, 2, 4 and 5.
        		for (int i=0; i < _buscador.paginas.getCurrentBlockPageNumbers().length; i++) {
        				if (_buscador.paginas.getCurrentBlockPageNumbers()[i] == _buscador.paginas.getCurrentPageNumber()) {
        						sb.append(new StringBuffer("<font color='black'>").append(_buscador.paginas.getCurrentBlockPageNumbers()[i]).append("</font>\r\n").toString());
        				} else {
        						sb.append(new StringBuffer("<a href='JavaScript:").append(searchObjVarName).append(".pg(").append(_buscador.paginas.getCurrentBlockPageNumbers()[i]).append(")' class='").append(_codAplic).append("SearchNavBarBookMark'>").append(_buscador.paginas.getCurrentBlockPageNumbers()[i]).append("</a>\r\n").toString());
        				}
        		}
        		sb.append("</td>\r\n");
        		//-- Botón de siguiente página
        		if (_buscador.paginas.getCurrentPageNumber() < _buscador.paginas.getPageCount()) {
        				sb.append("<td width='18%' align='right'>\r\n");
        				sb.append(new StringBuffer("<a href='JavaScript:").append(searchObjVarName).append(".nextPg()' class='").append(_codAplic).append("SearchNavBarBookMark'>").append(lits.get("busqueda/paginador/paginaSiguiente")).append("</a>\r\n").toString());
        				sb.append("</td>\r\n");
        				sb.append("<td width='2%' align='right'>\r\n");
        				sb.append(new StringBuffer("<a href='JavaScript:").append(searchObjVarName).append(".nextPg()' class='").append(_codAplic).append("SearchNavBarBookMark'>&gt;&gt;</a>\r\n").toString());
        				sb.append("</td>\r\n");
        		} else {
        				sb.append("<td width='18%' align='right'>&nbsp;</td>\r\n");
        				sb.append("<td width='2%' align='right'>&nbsp;</td>\r\n");
        		}
        		sb.append("</tr></table>\r\n");
        } else {
        		sb.append(new StringBuffer("<table width='100%' class='").append(_codAplic).append("SearchNavBar'><tr><td>&nbsp;</td></tr></table>\r\n").toString());
        }
        return  sb.toString();
    }
    
    //----------------------------------------------------------------------------------------------------------------------------------------
    // Codifica los caracteres especiales de HTML de un texto
    //----------------------------------------------------------------------------------------------------------------------------------------
    private static String _escapeHTML(String s) {
        // Null input returns null rather than an empty string.
        if (s == null) return null;
        StringBuffer out = new StringBuffer(s.length());
        // Each of the five characters that are special in HTML text or quoted attributes is
        // replaced by its entity, and everything else is copied. For example, a<b & 'c' becomes
        // a&lt;b &amp; &#39;c&#39;.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
}
