package com.solmevo.r01f.rpcdispatcher.search;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for the data layer of a search: counting the matches and loading one page of them. Search
 * calls the count once in initSearch and the page load on every doSearch.
 */
public abstract class AbstractSearchPersist {
	
		/**
		 * Obtiene el numero total de elementos que se devuelven como resultado
		 * de los parametros de busqueda
		 *  
		 * @param pageSize tamaño de pagina (numero de elementos de resultado que van a tener las paginas)
		 * 
		 * @return el numero total de elementos
		 * @throws SearchException
		 */
		public abstract long getTotalResultElementsCount(String searchID,Map parms,int pageSize) throws SearchException;
		/**
		 * Obtiene la lista de resultados (la pagina)
		 * @param firstElementOnPage El elemento nº x de la busqueda donde empieza la pagina 
		 * @param LastElementOnPage El elemento nº y de la busqueda donde empieza la pagina siguiente
		 * @return una lista de elementos de resultado que van a ir a la pagina
		 * @throws SearchException
		 */
		public abstract List getSearchResults(String searchID,Map parms,String firstElementOnPage,String LastElementOnPage) throws SearchException; 
		
		/**
		 * Builds one line per parameter, each ending in CRLF, for logging. Every value must be a
		 * SearchParameter or the cast throws. Null values and null texts are skipped, and an empty
		 * map gives "".
		 */
		protected String printParametersDebugInfo(Map params) {
			if(params!=null) {
				StringBuffer sb = new StringBuffer();
				SearchParameter currPrm = null;
				String prmDesc = null;
				for(Iterator i=params.values().iterator();i.hasNext();) {
					currPrm=(SearchParameter)i.next();
					if(currPrm!=null) {
						prmDesc = currPrm.toString();
						if(prmDesc!=null) { 
							sb.append(new StringBuffer(prmDesc).append("\r\n").toString());
						}
					}
				}
				return sb.toString(); 
			} else {
				return "[Params null]";
			}
		}
}
