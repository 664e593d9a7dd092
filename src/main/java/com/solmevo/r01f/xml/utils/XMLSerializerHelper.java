package com.solmevo.r01f.xml.utils;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Serializa nodos DOM a texto XML
 */
public class XMLSerializerHelper {
	/**
	 * Devuelve el nodo como texto XML precedido de la declaracion
	 * &lt;?xml version='1.0' encoding='...'?&gt;
	 * @param node el nodo
	 * @param encoding la codificacion (null = UTF-8)
	 * @return el XML
	 * @throws TransformerException si no se puede serializar
	 */
	public static String getOuterXML(Node node,String encoding) throws TransformerException {
		String enc = encoding == null ? "UTF-8" : encoding;
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The declaration is written by hand below, so the transformer's own one is turned off to
		// avoid writing two.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
		transformer.setOutputProperty(OutputKeys.ENCODING,enc);
		StringWriter out = new StringWriter();
		// The result is a String, so enc only names the encoding in this declaration. Whoever
		// writes the bytes must use the same encoding.
		out.write("<?xml version='1.0' encoding='" + enc + "'?>");
		transformer.transform(new DOMSource(node),new StreamResult(out));
		return out.toString();
	}
}
