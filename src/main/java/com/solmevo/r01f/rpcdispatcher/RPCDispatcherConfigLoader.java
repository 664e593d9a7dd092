package com.solmevo.r01f.rpcdispatcher;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Carga la configuracion del RPCDispatcherServlet:
 * <pre>
 * &lt;rpcDispatcherConfig&gt;
 * 	&lt;reloadPassword&gt;secreto&lt;/reloadPassword&gt;
 * 	&lt;checkSession&gt;false&lt;/checkSession&gt;
 * 	&lt;noSessionPage&gt;/sesion.jsp&lt;/noSessionPage&gt;
 * 	&lt;usesToken&gt;false&lt;/usesToken&gt;
 * 	&lt;defaultModule&gt;demo&lt;/defaultModule&gt;
 * 	&lt;module name="demo" executor="com.example.DemoExec" errorPage="/error.jsp"/&gt;
 * &lt;/rpcDispatcherConfig&gt;
 * </pre>
 */
public class RPCDispatcherConfigLoader {
	/**
	 * @param is el XML de configuracion
	 * @return la configuracion
	 * @throws SAXException si el XML no es valido
	 * @throws IOException si no se puede leer
	 */
	public RPCDispatcherConfig load(InputStream is) throws SAXException, IOException {
		// Tags are matched at any depth, and only the first of each is read.
		Element root = RPCCall.parseRoot(is);
		RPCDispatcherConfig config = new RPCDispatcherConfig();
		config.reloadPassword = _text(root,"reloadPassword");
		// Only the exact text "true" enables a flag. An absent tag or any other value gives false.
		config.checkSession = "true".equals(_text(root,"checkSession"));
		config.noSessionPage = _text(root,"noSessionPage");
		config.usesToken = "true".equals(_text(root,"usesToken"));
		config.defaultModule = _text(root,"defaultModule");
		NodeList moduleEls = root.getElementsByTagName("module");
		for (int i = 0; i < moduleEls.getLength(); i++) {
			Element moduleEl = (Element)moduleEls.item(i);
			RPCModule module = new RPCModule();
			// A module without a name attribute is keyed by the empty string. A repeated name
			// replaces the earlier module and executor.
			module.name = moduleEl.getAttribute("name");
			module.errorPage = moduleEl.hasAttribute("errorPage") ? moduleEl.getAttribute("errorPage") : null;
			config.modules.put(module.name,module);
			// A missing executor attribute is stored as the empty string, not null.
			config.executors.put(module.name,moduleEl.getAttribute("executor"));
		}
		return config;
	}
	private static String _text(Element root,String tag) {
		NodeList nodes = root.getElementsByTagName(tag);
		// Null when the tag is absent. Text is trimmed, so whitespace-only content gives an empty
		// string.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
