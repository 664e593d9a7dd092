package com.solmevo.r01f.xlnets;

import com.solmevo.r01f.util.StringBilingue;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Item de seguridad de XLNets leido de su XML:
 * &lt;itemSeguridad&gt;&lt;UID/&gt;&lt;descripcion&gt;&lt;es/&gt;&lt;eu/&gt;&lt;/descripcion&gt;&lt;tipo/&gt;&lt;subTipo/&gt;
 * &lt;autorizaciones&gt;&lt;autorizacion&gt;...&lt;/autorizacion&gt;&lt;/autorizaciones&gt;&lt;/itemSeguridad&gt;
 */
public class R01FXLNetsItemSeguridad {

	private final Element _el;

	R01FXLNetsItemSeguridad(Element el) {
		_el = el;
	}
	public String getUID() {
		return text(_el,"UID");
	}
	public StringBilingue getDescripcion() {
		return bilingue(_el,"descripcion");
	}
	public String getTipo() {
		return text(_el,"tipo");
	}
	public String getSubTipo() {
		return text(_el,"subTipo");
	}
	public R01FXLNetsAutorizacion[] getAutorizaciones() {
		List auths = new ArrayList();
		// A missing autorizaciones element gives an empty array, not null.
		for (Object el : children(child(_el,"autorizaciones"),"autorizacion")) auths.add(new R01FXLNetsAutorizacion((Element)el));
		return (R01FXLNetsAutorizacion[])auths.toArray(new R01FXLNetsAutorizacion[auths.size()]);
	}

	/** @return el primer hijo directo con ese nombre, o null */
	static Element child(Element parent,String tag) {
		List found = children(parent,tag);
		return found.isEmpty() ? null : (Element)found.get(0);
	}
	/** @return los hijos directos con ese nombre (ninguno si parent es null) */
	static List children(Element parent,String tag) {
		List found = new ArrayList();
		// Only direct element children with the exact, case-sensitive name match. A null parent
		// gives an empty list, so lookups can chain through missing levels.
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) found.add(node);
		}
		return found;
	}
	/** @return el texto del primer hijo directo con ese nombre, o null */
	static String text(Element parent,String tag) {
		Element el = child(parent,tag);
		// The text is trimmed, and an empty element gives "".
		return el == null ? null : el.getTextContent().trim();
	}
	/** @return los textos es/eu del hijo con ese nombre */
	static StringBilingue bilingue(Element parent,String tag) {
		StringBilingue out = new StringBilingue();
		// A missing parent or child leaves both texts null.
		out.es = text(child(parent,tag),"es");
		out.eu = text(child(parent,tag),"eu");
		return out;
	}
}
