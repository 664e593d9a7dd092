package com.solmevo.r01f.rpcdispatcher.search;

import com.solmevo.r01f.util.R01FPager;

import java.util.List;
import java.util.Map;

/**
 * Paged search state, kept in the user session by SearchRPCExec between requests. Call initSearch
 * before doSearch.
 */
public class Search {
	private AbstractSearchPersist busquedaPersist=null;
	public Map paramsBusqueda=null;
	public R01FPager paginas;
	public List resultados;
	
	private int pageSize = 10;
	public Search(int inPageSize,AbstractSearchPersist inBuscadorPersist) {
		// A zero or negative page size is rejected here, so the Pager always gets a positive size.
		if(inPageSize<=0) throw new IllegalArgumentException("Tama\u00f1o de pagina no permitido");
		this.pageSize = inPageSize;
		this.busquedaPersist = inBuscadorPersist;
	}
	
	/**
	 * Only SearchParameters is accepted, so every value in the map is a SearchParameter.
	 */
	public void setParams(SearchParameters inParamsBusqueda) {
		this.paramsBusqueda = inParamsBusqueda;
	}
	
	public void initSearch(String inSearchID) throws SearchException {
		if(paramsBusqueda==null) throw new SearchException("No se han establecido los parametros de busqueda"); 
		if(busquedaPersist==null) throw new SearchException("No se ha inicializado la capa de persistencia de la b\u00fasqueda!!");
		// Results of any earlier run are dropped before counting again.
		resultados = null;
		long totalElements = busquedaPersist.getTotalResultElementsCount(inSearchID,paramsBusqueda,pageSize);
		// The pager holds element positions as strings ("0", "1", ...). These strings are the page
		// bounds later given to getSearchResults. A search that finds nothing has no pager.
		paginas = totalElements > 0 ? new R01FPager(pageSize) : null;
		for(long i=0; i<totalElements; i++) {
			paginas.addPageElement(Long.toString(i));
		} 
		
	}
	public void initSearch(String inSearchID,SearchParameters inParams) throws SearchException {
		setParams(inParams);
		initSearch(inSearchID);
	}
	
	public List doSearch(String inSearchID) throws SearchException {
		if(busquedaPersist==null) throw new SearchException("No se ha inicializado la capa de persistencia de la b\u00fasqueda, aunque ya se ha llamado a initSearch() y no ha fallado... en algun momento se hace null la capa de b\u00fasqueda!!!");
		// Before initSearch, or after one that found nothing, there is no pager, so this returns
		// null without calling the data layer.
		if(paginas==null) return null;
		resultados = busquedaPersist.getSearchResults(inSearchID,paramsBusqueda,(String)paginas.getCurrentPageElement(),(String)paginas.getNextPageElement());
		return resultados;
	}
}
