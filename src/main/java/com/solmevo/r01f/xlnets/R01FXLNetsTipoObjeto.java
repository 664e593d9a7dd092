/*
 * Wraps an object-type element: getItemSeguridad describes the type itself, while getInstances
 * wraps each itemSeguridad under instancias in document order.
 */
package com.solmevo.r01f.xlnets;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Tipo de objeto de XLNets con sus instancias:
 * &lt;tipoObjeto&gt;&lt;itemSeguridad&gt;...&lt;/itemSeguridad&gt;&lt;instancias&gt;&lt;itemSeguridad&gt;...&lt;/itemSeguridad&gt;&lt;/instancias&gt;&lt;/tipoObjeto&gt;
 */
public class R01FXLNetsTipoObjeto {

	private final Element _el;

	public R01FXLNetsTipoObjeto(Element el) {
		_el = el;
	}
	public R01FXLNetsItemSeguridad getItemSeguridad() {
		return new R01FXLNetsItemSeguridad(R01FXLNetsItemSeguridad.child(_el,"itemSeguridad"));
	}
	public R01FXLNetsItemSeguridad[] getInstances() {
		// Yields an empty array when instancias is missing, because children treats a null parent
		// as having no children.
		List els = R01FXLNetsItemSeguridad.children(R01FXLNetsItemSeguridad.child(_el,"instancias"),"itemSeguridad");
		R01FXLNetsItemSeguridad[] instances = new R01FXLNetsItemSeguridad[els.size()];
		for (int i = 0; i < instances.length; i++) instances[i] = new R01FXLNetsItemSeguridad((Element)els.get(i));
		return instances;
	}
}
