/*
 * Reads one authorization's fields on demand from its DOM element; each getter looks up the named
 * direct child through the shared helpers in R01FXLNetsItemSeguridad, so values are re-read on
 * every call.
 */
package com.solmevo.r01f.xlnets;

import com.solmevo.r01f.util.StringBilingue;

import org.w3c.dom.Element;

/**
 * Autorizacion de XLNets sobre un item de seguridad:
 * &lt;autorizacion&gt;&lt;CN/&gt;&lt;descripcion&gt;&lt;es/&gt;&lt;eu/&gt;&lt;/descripcion&gt;&lt;acciones/&gt;&lt;perfil/&gt;&lt;/autorizacion&gt;
 */
public class R01FXLNetsAutorizacion {

	private final Element _el;

	/**
	 * Package-private: instances are built by R01FXLNetsItemSeguridad.getAutorizaciones.
	 */
	R01FXLNetsAutorizacion(Element el) {
		_el = el;
	}
	public String getCN() {
		return R01FXLNetsItemSeguridad.text(_el,"CN");
	}
	public StringBilingue getDescripcion() {
		return R01FXLNetsItemSeguridad.bilingue(_el,"descripcion");
	}
	public String getAcciones() {
		return R01FXLNetsItemSeguridad.text(_el,"acciones");
	}
	public String getPerfil() {
		return R01FXLNetsItemSeguridad.text(_el,"perfil");
	}
}
