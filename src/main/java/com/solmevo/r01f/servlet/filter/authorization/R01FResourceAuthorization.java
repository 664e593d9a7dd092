package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;

/**
 * Autorizacion sobre un recurso: las acciones que permite un perfil (null si el usuario no lo tiene)
 */
public class R01FResourceAuthorization implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public StringBilingue description = new StringBilingue();
	public String actions;
	/**
	 * R01FTargetCtx.isValid counts an authorization only when profile is not null.
	 */
	public R01FProfileCtx profile;

	public R01FResourceAuthorization(String cn,String descEs,String descEu,String newActions,R01FProfileCtx newProfile) {
		oid = cn;
		description.es = descEs;
		description.eu = descEu;
		actions = newActions;
		profile = newProfile;
	}
	public String getOID() {
		return oid;
	}
}
