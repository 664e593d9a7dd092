package com.solmevo.r01f.rpcdispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Llamada RPC a un modulo, en XML:
 * <pre>
 * &lt;rpcCall module="demo"&gt;
 * 	&lt;function name="saluda"&gt;
 * 		&lt;param name="param1" type="String"&gt;Ana&lt;/param&gt;
 * 	&lt;/function&gt;
 * &lt;/rpcCall&gt;
 * </pre>
 * Sin funciones se llama al metodo service() del modulo.
 */
public class RPCCall {

	private String _module;
	/**
	 * Stays null until a function is added, so getFunctions returns null rather than an empty
	 * collection.
	 */
	private List _functions;

	public RPCCall() {
	}
	public RPCCall(String module) {
		_module = module;
	}
	public String getModule() {
		return _module;
	}
	public void setModule(String module) {
		_module = module;
	}
	/**
	 * @return las funciones a llamar, o null si no hay ninguna
	 */
	public Collection getFunctions() {
		return _functions;
	}
	public void addFunction(RPCFunction function) {
		if (_functions == null) _functions = new ArrayList();
		_functions.add(function);
	}
	/**
	 * Carga la llamada de su XML
	 * @param is el XML
	 * @throws SAXException si el XML no es una llamada valida
	 */
	public void loadFromXML(InputStream is) throws SAXException {
		Element root = parseRoot(is);
		// An absent module stays null rather than taking getAttribute's value for a missing
		// attribute.
		_module = root.hasAttribute("module") ? root.getAttribute("module") : null;
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList functionEls = root.getElementsByTagName("function");
		// Functions are appended to any already added, so loading twice keeps both sets.
		for (int i = 0; i < functionEls.getLength(); i++) {
			Element functionEl = (Element)functionEls.item(i);
			RPCFunction function = new RPCFunction(functionEl.getAttribute("name"));
			// Likewise takes every param nested at any depth under this function.
			NodeList paramEls = functionEl.getElementsByTagName("param");
			for (int j = 0; j < paramEls.getLength(); j++) {
				Element paramEl = (Element)paramEls.item(j);
				function.putParameter(new RPCParameter(paramEl.getAttribute("name"),paramEl.getAttribute("type"),paramEl.getTextContent()));
			}
			addFunction(function);
		}
	}
	/**
	 * @return el XML de la llamada
	 */
	public String toXML() {
		// A null module is written as module="".
		StringBuffer sb = new StringBuffer("<rpcCall module=\"").append(_escape(_module)).append("\">");
		for (Iterator it = _functions == null ? new ArrayList().iterator() : _functions.iterator(); it.hasNext(); ) {
			RPCFunction function = (RPCFunction)it.next();
			sb.append("<function name=\"").append(_escape(function.getName())).append("\">");
			for (Iterator pit = function.getParameters().iterator(); pit.hasNext(); ) {
				RPCParameter param = (RPCParameter)pit.next();
				sb.append("<param name=\"").append(_escape(param.name)).append("\" type=\"").append(_escape(param.typeName)).append("\">")
				  .append(_escape(param.value)).append("</param>");
			}
			sb.append("</function>");
		}
		return sb.append("</rpcCall>").toString();
	}
	/**
	 * @param is un XML
	 * @return su elemento raiz
	 * @throws SAXException si no se puede leer o no es XML
	 */
	static Element parseRoot(InputStream is) throws SAXException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		} catch (ParserConfigurationException pcEx) {
			// Configuration and read failures both surface as SAXException, so callers handle a
			// single type.
			throw new SAXException(pcEx);
		} catch (IOException ioEx) {
			throw new SAXException(ioEx);
		}
	}
	private static String _escape(String text) {
		if (text == null) return "";
		// & is replaced first so the & of the later entities is not doubled. Example: a<b becomes
		// a&lt;b. Single quotes stay, since attributes are written in double quotes.
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
}
