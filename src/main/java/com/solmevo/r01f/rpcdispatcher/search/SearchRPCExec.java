/*
 * Runs a paged search as RPC actions and keeps it between requests in the session. Subclasses
 * supply, per searchID, the Search object, its session attribute name, the results page and the
 * parsed parameters. search initialises the search, loads its first page and stores it, and the
 * three paging actions fetch it back under the same name, move its pager and call doSearch again,
 * so search must have run earlier in the same session. Unless an exception is thrown, each action
 * ends by pointing rpcContext.targetPage at the results page; SearchException is rewrapped as
 * RPCException carrying its toString text.
 */
package com.solmevo.r01f.rpcdispatcher.search;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.rpcdispatcher.RPCContext;
import com.solmevo.r01f.rpcdispatcher.RPCException;
import com.solmevo.r01f.rpcdispatcher.RPCExec;

public abstract class SearchRPCExec extends RPCExec {

	public SearchRPCExec() {
		super();
	}
	public SearchRPCExec(RPCContext otherContext) {
		super(otherContext);
	}
	
	/**
	 * Must not return null, or search throws RPCException before doing anything.
	 */
	public abstract Search getSearchObject(String searchID) throws RPCException;
	/**
	 * Used both to store and to fetch the search, so it must give the same name for a given
	 * searchID on every request.
	 */
	public abstract String getSearchSessionVariableName(String searchID) throws RPCException;
	public abstract String getSearchResultsPresentationPage(String searchID) throws RPCException;
	public abstract SearchParameters getSearchParameters(String searchID,String searchParamsStr) throws RPCException;
	
	/**
	 * Parameters are parsed, initSearch counts the results and builds the pager, and doSearch
	 * loads the first page; the session is written only after all three succeed, so a failing
	 * search leaves any stored one untouched.
	 */
	public void search(String searchID,String searchParamsStr) throws RPCException {
		Search buscador = this.getSearchObject(searchID);
		if(buscador==null) throw new RPCException(rpcContext,"Error al inicializar la busqueda, el buscador devuelto es nulo");
		try {
			R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Inicializando busqueda '")
																			.append(searchID)
																			.append("' con los parametros: ")
																			.append(searchParamsStr)
																			.toString()
													  );
			SearchParameters searchParams = this.getSearchParameters(searchID,searchParamsStr);
			buscador.initSearch(searchID,searchParams);
			buscador.doSearch(searchID);
		} catch(SearchException srchEx) {
			// Only the text of the SearchException is carried into the RPCException; the exception
			// object itself is not passed on.
			throw new RPCException(rpcContext,srchEx.toString());
		}
		rpcContext.getSession(true).setAttribute(getSearchSessionVariableName(searchID),buscador);
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
	/**
	 * With no session it only logs, and with no stored search it does nothing; in both cases the
	 * target page is still set, so the results page is shown anyway.
	 */
	public void buscadorNextPg(String searchID) throws RPCException {
		try {
			if (rpcContext.getSession(false)!=null) {
				R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Ir a la siguiente Página de la búsqueda '")
													.append(searchID)
													.append("'")
													.toString()
											 );
				// Me traigo el buscador de la sesion del usuario
				Search buscador = (Search)rpcContext.getSession(false).getAttribute(getSearchSessionVariableName(searchID));
				// The pager's current position decides which page doSearch loads, so it has to
				// move before the call.
				if(buscador!=null) {
					// Le decimos que vaya a la siguiente pagina
					buscador.paginas.goToNextPage();
					// Repetimos la busqueda para recoger la siguiente pagina de resultados
					buscador.doSearch(searchID);
				}
			} else {
				R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Se ha perdido la sesión, no se puede ir a la siguiente Página de la búsqueda '")
													.append(searchID)
													.append("'")
													.toString()
											);				
			}
		} catch(SearchException srchEx) {
			throw new RPCException(rpcContext,srchEx.toString());
		} 
		// Redireccionamos la vista a la pagina de presentacion de los resultados
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
	/**
	 * pageNumber goes straight to R01FPager.goToPage, which alone decides how pages are numbered
	 * and what happens out of range.
	 */
	public void buscadorPg(String searchID,int pageNumber) throws RPCException {
		try {
			if (rpcContext.getSession(false)!=null) {
				R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Ir a la página '")
													.append(pageNumber)
													.append("' de la búsqueda '")
													.append(searchID)
													.append("'")
													.toString()
											 );
					
				// Me traigo el buscador de la sesion del usuario
				Search buscador = (Search)rpcContext.getSession(false).getAttribute(getSearchSessionVariableName(searchID));
				if(buscador!=null) {
					// Le decimos que vaya a la pagina indicada
					buscador.paginas.goToPage(pageNumber);
					// Repetimos la busqueda para recoger esa pagina de resultados
					buscador.doSearch(searchID);
				}
			} else {
				R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Se ha perdido la sesión, no se puede ir a la Página de la búsqueda '")
													.append(searchID)
													.append("'")
													.toString()
						
											);				
			}
		} catch(SearchException srchEx) {
			throw new RPCException(rpcContext,srchEx.toString());
		} 
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
	/**
	 * Same steps as buscadorNextPg, moving the pager back one page before reloading.
	 */
	public void buscadorPrevPg(String searchID) throws RPCException {
		try {
			if (rpcContext.getSession(false)!=null) {
				R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Ir a la anterior Página de la búsqueda '")
													.append(searchID)
													.append("'")
													.toString()
											 );
				// Me traigo el buscador de la sesion del usuario
				Search buscador = (Search)rpcContext.getSession(false).getAttribute(getSearchSessionVariableName(searchID));
				if(buscador!=null) {
					// Le decimos que vaya a la pagina anterior
					buscador.paginas.goToPrevPage();
					// Repetimos la busqueda para recoger la pagina anterior de resultados
					buscador.doSearch(searchID);
				}
			} else {
				R01FLog.to("r01f.rpcSearch").fine(new StringBuffer("Se ha perdido la sesión, no se puede ir a la Página anterior de la búsqueda '")
													.append(searchID)
													.append("'")
													.toString()
											);				
			}
		} catch(SearchException srchEx) {
			throw new RPCException(rpcContext,srchEx.toString());
		} 
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
}
