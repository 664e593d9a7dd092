/*
 * Serves a paged search over a fixed in-memory list of town names. getSearchParameters turns the
 * searched text into a LIKE parameter keyed pueblo. The Persist class rebuilds the matching rows
 * from that parameter on every count or page request. Each row map holds a one-based code, the
 * name and a link built from the name, and with no text every name matches.
 */
package com.solmevo.r01f.example;

import com.solmevo.r01f.rpcdispatcher.RPCException;
import com.solmevo.r01f.rpcdispatcher.search.AbstractSearchPersist;
import com.solmevo.r01f.rpcdispatcher.search.Search;
import com.solmevo.r01f.rpcdispatcher.search.SearchException;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameter;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Example search module "busqueda": pages through a small in-memory list of towns whose name
 * holds the text searched for (param2 of search)
 */
public class BuscadorExec extends com.solmevo.r01f.rpcdispatcher.search.SearchRPCExec {

	static final String[] PUEBLOS = {"Abadino","Alonsotegi","Amorebieta","Amurrio","Arrigorriaga","Artziniega","Balmaseda",
									 "Barakaldo","Basauri","Bermeo","Bilbao","Durango","Elorrio","Erandio","Ermua","Galdakao",
									 "Gernika","Getxo","Leioa","Llodio","Mungia","Ondarroa","Portugalete","Sestao","Zalla"};

	/** The towns whose name holds the parameter texto */
	static class Persist extends AbstractSearchPersist {
		private List _matching(Map params) {
			SearchParameter texto = (SearchParameter)params.get("pueblo");
			// getValue() gives the condition "Pueblo LIKE 'text'": the text is between the quotes
			String value = texto == null ? null : texto.getValue();
			value = value == null ? null : value.substring(value.indexOf('\'') + 1,value.lastIndexOf('\''));
			List found = new ArrayList();
			for (int i = 0; i < PUEBLOS.length; i++) {
				// Matching is a case-insensitive substring test, so the text bao matches Bilbao.
				if (value == null || PUEBLOS[i].toLowerCase().contains(value.toLowerCase())) {
					Map row = new HashMap();
					// The code is the one-based position in PUEBLOS, so a town keeps the same code
					// whatever the search text.
					row.put("codigo",String.valueOf(i + 1));
					row.put("nombre",PUEBLOS[i]);
					row.put("url","https://es.wikipedia.org/wiki/" + PUEBLOS[i]);
					found.add(row);
				}
			}
			return found;
		}
		public long getTotalResultElementsCount(String searchID,Map params,int pageSize) {
			return _matching(params).size();
		}
		public List getSearchResults(String searchID,Map params,String first,String next) throws SearchException {
			List found = _matching(params);
			// first is an inclusive start index and next an exclusive end index, with null meaning
			// the end of the list; for example, first 0 and next 10 give the first ten matches.
			return found.subList(Integer.parseInt(first),next == null ? found.size() : Integer.parseInt(next));
		}
	}

	public Search getSearchObject(String searchID) {
		// Each call builds a new Persist, which holds no fields, so matches are recomputed from
		// params on every call.
		return new Search(10,new Persist());
	}
	public String getSearchSessionVariableName(String searchID) {
		return "buscador_" + searchID;
	}
	public String getSearchResultsPresentationPage(String searchID) {
		return "/buscador.jsp";
	}
	public SearchParameters getSearchParameters(String searchID,String texto) throws RPCException {
		SearchParameters params = new SearchParameters();
		// Null or empty text adds no parameter, so _matching finds no pueblo entry and returns
		// every town.
		if (texto != null && texto.length() > 0) params.addParameter("pueblo","Pueblo",SearchParameter.OPERATOR_LIKE,texto);
		return params;
	}
}
