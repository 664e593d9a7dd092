/*
 * Parses a dispatcher's rpcCallResult XML into three public fields, all set once in the
 * constructor. The root comes from RPCCall.parseRoot. The first dataType element supplies the
 * optional numeric code attribute and the trimmed type name. The first returnValue element
 * supplies the value through _innerXML. TransformerException is wrapped in SAXException, so
 * callers catch a single exception type.
 */
package com.solmevo.r01f.rpcdispatcher;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Lee la respuesta de un RPCDispatcherServlet:
 * &lt;rpcCallResult&gt;&lt;dataType code='3'&gt;java.lang.String&lt;/dataType&gt;&lt;returnValue&gt;...&lt;/returnValue&gt;&lt;/rpcCallResult&gt;
 */
public class RPCCallResultParser {
	/** Codigo del tipo de resultado (-1 si no viene) */
	public int resultTypeCode = -1;
	/** Clase del resultado */
	public String resultType;
	/** Valor: el texto de returnValue o, si contiene elementos, su XML */
	public Object resultValue;

	public RPCCallResultParser(InputStream is) throws SAXException {
		try {
			Element root = RPCCall.parseRoot(is);
			Element dataType = (Element)root.getElementsByTagName("dataType").item(0);
			if (dataType != null) {
				// The code is trimmed before parsing, so code=' 3 ' yields 3. Without the
				// attribute, the field keeps -1.
				if (dataType.hasAttribute("code")) resultTypeCode = Integer.parseInt(dataType.getAttribute("code").trim());
				resultType = dataType.getTextContent().trim();
			}
			Element returnValue = (Element)root.getElementsByTagName("returnValue").item(0);
			// With no returnValue element, resultValue stays null, and composeDebugInfo prints
			// "null" for it.
			if (returnValue != null) resultValue = _innerXML(returnValue).trim();
		} catch (TransformerException trEx) {
			throw new SAXException(trEx);
		}
	}
	private static String _innerXML(Element element) throws TransformerException {
		// An element with only text returns that text. Otherwise each child node is serialized in
		// order, without XML declarations, so <returnValue><a>1</a></returnValue> gives
		// "<a>1</a>".
		if (element.getElementsByTagName("*").getLength() == 0) return element.getTextContent();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
		StringWriter out = new StringWriter();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			transformer.transform(new DOMSource(child),new StreamResult(out));
		}
		return out.toString();
	}
	/**
	 * @return el resultado para debug
	 */
	public String composeDebugInfo() {
		return "resultTypeCode: " + resultTypeCode + "\r\nresultType: " + resultType + "\r\nresultValue: " + resultValue;
	}
}
