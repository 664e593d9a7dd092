/*
 * Map from parameter name to SearchParameter that Search stores and hands to the persistence
 * layer. The backing HashMap is created lazily: get, size, containsKey, containsValue, isEmpty and
 * remove answer as empty while it is null, whereas keySet, values and entrySet create it so they
 * can return its live views. put and putAll accept only SearchParameter values, and addParameter
 * builds one keyed by its own name, replacing any earlier parameter of that name.
 */
package com.solmevo.r01f.rpcdispatcher.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SearchParameters implements Map {
	private Map _params;
	public SearchParameters() {
		super();
	}
	/**
	 * A reused name replaces the earlier parameter; a null or empty name makes the SearchParameter
	 * constructor throw, so nothing is stored.
	 */
	public void addParameter (String paramName,String paramDescription, int paramOperator,String value) {
		if(_params==null) _params = new HashMap();
		_params.put(paramName,new SearchParameter(paramName,paramDescription,paramOperator,value));
	}
	public void addParameter (String paramName,String paramDescription, int paramOperator,String value,String valueDescription) {
		if(_params==null) _params = new HashMap();
		_params.put(paramName,new SearchParameter(paramName,paramDescription,paramOperator,value,valueDescription));
	}
	public void addParameter (String paramName,String paramDescription, int paramOperator,String[] values) {
		if(_params==null) _params = new HashMap();
		_params.put(paramName,new SearchParameter(paramName,paramDescription,paramOperator,values));
	}
	public void addParameter (String paramName,String paramDescription, int paramOperator,String[] values,String[] valuesDescriptions) {
		if(_params==null) _params = new HashMap();
		_params.put(paramName,new SearchParameter(paramName,paramDescription,paramOperator,values,valuesDescriptions));
	}
	public Object get(Object inKey) {
		if(_params==null) return null;
		return _params.get(inKey);
	}
	/**
	 * Any key is accepted without comparing it to the parameter's name; a value that is not a
	 * SearchParameter, null included, throws and nothing is stored.
	 */
	public Object put(Object inKey, Object inValue) {
		if(_params==null) _params = new HashMap();
		if(inValue instanceof SearchParameter) 
			return _params.put(inKey, inValue);
		else
			throw new IllegalArgumentException("No se puede meter un objeto que no sea un parametro");
	}
	public Object remove(Object inKey) {
		if(_params==null) return null;
		return _params.remove(inKey);
	}
	/**
	 * The map is created instead of returning a fresh empty set, so the view stays backed by
	 * _params and later additions show through it.
	 */
	public Set keySet() {
		if(_params==null) {
			_params = new HashMap();
			return _params.keySet();
		} 
		
		return _params.keySet();
	}
	public void clear() {
		if(_params!=null) _params.clear();
	}
	public Collection values() {
		if(_params==null) {
			_params = new HashMap();
			return _params.values();
		}
		return _params.values();
	}
	public boolean containsKey(Object inKey) {
		if(_params==null) return false;
		return _params.containsKey(inKey);
	}
	public int size() {
		if(_params==null) return 0;
		return _params.size();
	}
	public Set entrySet() {
		if(_params==null) {
			_params = new HashMap();
			return _params.entrySet();
		}
		return _params.entrySet();
	}
	public boolean containsValue(Object inValue) {
		if(_params==null) return false;
		return _params.containsValue(inValue);
	}
	/**
	 * A rejected entry stops the loop with earlier entries already stored.
	 */
	public void putAll(Map inMap) {
		// Each value goes through put, which accepts SearchParameter values only
		for(Iterator i=inMap.entrySet().iterator();i.hasNext();) {
			Map.Entry me = (Map.Entry)i.next();
			put(me.getKey(),me.getValue());
		}
	}
	public boolean isEmpty() {
		if(_params==null) return true;
		return _params.isEmpty();
	}
	/**
	 * One SearchParameter.toString per line, joined with CRLF and no trailing separator; the empty
	 * string before anything is added.
	 */
	public String toString() {
		if(_params!=null) {
			StringBuffer sb = new StringBuffer("");
			for(Iterator i=_params.values().iterator();i.hasNext();) {
				sb.append(((SearchParameter)i.next()).toString());
				if(i.hasNext()) sb.append("\r\n");
			}
			return sb.toString();
		} else {
			return "";
		}
	}
}
