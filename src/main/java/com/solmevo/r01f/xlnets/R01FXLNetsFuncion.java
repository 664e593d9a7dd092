/*
 * Wraps a function element; getItemSeguridad wraps its first itemSeguridad child, or a null
 * element whose text getters then return null.
 */
package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Funcion de XLNets: &lt;funcion&gt;&lt;itemSeguridad&gt;...&lt;/itemSeguridad&gt;&lt;/funcion&gt;
 */
public class R01FXLNetsFuncion {

	private final Element _el;

	public R01FXLNetsFuncion(Element el) {
		_el = el;
	}
	public R01FXLNetsItemSeguridad getItemSeguridad() {
		return new R01FXLNetsItemSeguridad(R01FXLNetsItemSeguridad.child(_el,"itemSeguridad"));
	}
}
