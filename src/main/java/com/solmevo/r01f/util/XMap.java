package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Mapa cargado de un XML: cada elemento hijo de la raiz es una entrada nombre -&gt; texto
 * (&lt;data&gt;&lt;usuario&gt;ana&lt;/usuario&gt;&lt;/data&gt;)
 */
public class XMap extends HashMap {
	private static final long serialVersionUID = 1L;

	public XMap() {
		super();
	}
	/**
	 * @param xml el XML; si no es valido el mapa queda vacio
	 */
	public XMap(String xml) {
		super();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
									.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				// A repeated name keeps the last element's text.
				if (child.getNodeType() == Node.ELEMENT_NODE) put(child.getNodeName(),child.getTextContent());
			}
		} catch (Exception ex) {
			// Any failure, including a null xml, is only logged.
			R01FLog.to("r01f.util").warning("xmlRPCProtocolData no valido: " + ex);
		}
	}
}
