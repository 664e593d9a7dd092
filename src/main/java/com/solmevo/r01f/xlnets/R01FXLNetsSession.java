/*
 * Exposes the session data held in a DOM element; each getter reads the trimmed text of the first
 * direct child with that tag, or null when the child is missing, through the helpers in
 * R01FXLNetsItemSeguridad.
 */
package com.solmevo.r01f.xlnets;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Sesion de XLNets leida de su XML: &lt;sesion&gt; con un hijo por dato (DNI, homePage, idioma,
 * ip, login, persona, puesto, loginApp, organizacion, grupo, unidad, UIDSession) y
 * &lt;perfiles&gt;&lt;perfil&gt;...&lt;/perfil&gt;&lt;/perfiles&gt;
 */
public class R01FXLNetsSession {

	private final Element _el;

	public R01FXLNetsSession(Element el) {
		_el = el;
	}
	private String _text(String tag) {
		return R01FXLNetsItemSeguridad.text(_el,tag);
	}
	public String getDNI() {return _text("DNI");}
	public String getHomePage() {return _text("homePage");}
	public String getIdioma() {return _text("idioma");}
	public String getIp() {return _text("ip");}
	public String getLogin() {return _text("login");}
	public String getPersona() {return _text("persona");}
	public String getPuesto() {return _text("puesto");}
	public String getLoginApp() {return _text("loginApp");}
	public String getOrganizacion() {return _text("organizacion");}
	public String getGrupo() {return _text("grupo");}
	public String getUnidad() {return _text("unidad");}
	public String getUIDSession() {return _text("UIDSession");}
	public String[] getPerfiles() {
		// Without a perfiles element, children receives null and returns an empty list, so the
		// result is an empty array rather than null.
		List els = R01FXLNetsItemSeguridad.children(R01FXLNetsItemSeguridad.child(_el,"perfiles"),"perfil");
		String[] perfiles = new String[els.size()];
		// Each perfil text is trimmed, like the single-value getters.
		for (int i = 0; i < perfiles.length; i++) perfiles[i] = ((Element)els.get(i)).getTextContent().trim();
		return perfiles;
	}
}
