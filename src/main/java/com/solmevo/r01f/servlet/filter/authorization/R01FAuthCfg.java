package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuracion de autorizacion de una aplicacion, en el elemento authorization de sus propiedades:
 * <pre>
 * &lt;authorization&gt;
 * 	&lt;provider class="com.solmevo.r01f.servlet.filter.authorization.R01FFileAuthProvider"&gt;
 * 		&lt;xmlsDir&gt;/r01fex/xlnets/&lt;/xmlsDir&gt;
 * 		&lt;sessionFileName&gt;sesion.xml&lt;/sessionFileName&gt;
 * 	&lt;/provider&gt;
 * 	&lt;target uri="/privado/*" kind="restrict"&gt;
 * 		&lt;resource oid="r01fexConsulta" type="function" mandatory="true"&gt;&lt;es&gt;Consulta&lt;/es&gt;&lt;eu&gt;Kontsulta&lt;/eu&gt;&lt;/resource&gt;
 * 	&lt;/target&gt;
 * 	&lt;target uri="/publico/*" kind="allow"/&gt;
 * &lt;/authorization&gt;
 * </pre>
 * Un uri que acaba en * casa con los que empiezan por lo anterior; si no, con el mismo uri.
 */
public class R01FAuthCfg {

	public String providerClass;
	public Properties providerProperties;
	/** Targets (R01FTargetCfg) en el orden de la configuracion */
	public List targets = new ArrayList();

	public R01FAuthCfg(String appCode) {
		// Provider settings are read even when there is no authorization element. Targets then
		// stay empty.
		providerClass = XMLProperties.getProperty(appCode,"authorization/provider/@class");
		providerProperties = XMLProperties.getProperties(appCode,"authorization/provider");
		Node authNode = XMLProperties.getPropertyNode(appCode,"authorization");
		if (authNode == null) return;
		// Targets are searched at any depth under authorization.
		NodeList targetEls = ((Element)authNode).getElementsByTagName("target");
		for (int i = 0; i < targetEls.getLength(); i++) {
			Element targetEl = (Element)targetEls.item(i);
			R01FTargetCfg target = new R01FTargetCfg();
			target.uriPattern = targetEl.getAttribute("uri");
			// Any kind other than the allow string, including a missing attribute, is restrict.
			target.kind = R01FTargetCfg.ALLOW_KIND_STR.equals(targetEl.getAttribute("kind")) ? R01FTargetCfg.ALLOW_KIND : R01FTargetCfg.RESTRICT_KIND;
			NodeList resourceEls = targetEl.getElementsByTagName("resource");
			for (int j = 0; j < resourceEls.getLength(); j++) {
				Element resourceEl = (Element)resourceEls.item(j);
				StringBilingue name = new StringBilingue();
				name.es = _childText(resourceEl,"es");
				name.eu = _childText(resourceEl,"eu");
				// Resources are keyed by oid, so a repeated oid keeps the last one. mandatory is
				// true only for the exact text "true".
				target.resources.put(resourceEl.getAttribute("oid"),
									 target.new ResourceCfg(resourceEl.getAttribute("oid"),resourceEl.getAttribute("type"),
											 				"true".equals(resourceEl.getAttribute("mandatory")),name));
			}
			targets.add(target);
		}
	}
	/**
	 * @param uri el uri de la peticion dentro de la aplicacion
	 * @return el primer target cuyo uri casa, o null
	 */
	public R01FTargetCfg getTarget(String uri) {
		// Configuration order decides: the first match wins, so a broad pattern listed earlier
		// hides later, narrower ones.
		for (Object target : targets) {
			String pattern = ((R01FTargetCfg)target).uriPattern;
			if (pattern.endsWith("*") ? uri.startsWith(pattern.substring(0,pattern.length() - 1)) : uri.equals(pattern)) {
				return (R01FTargetCfg)target;
			}
		}
		return null;
	}
	private static String _childText(Element parent,String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Null when the child is absent. The text is not trimmed.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
