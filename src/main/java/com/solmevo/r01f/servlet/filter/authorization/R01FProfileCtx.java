/*
 * A serializable user profile with an oid and Spanish and Basque descriptions. isValid accepts
 * only a non-null, non-empty oid.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;

/**
 * Perfil del usuario
 */
public class R01FProfileCtx implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public String descEs;
	public String descEu;

	public R01FProfileCtx(String newOid,String newDescEs,String newDescEu) {
		oid = newOid;
		descEs = newDescEs;
		descEu = newDescEu;
	}
	public boolean isValid() {
		return oid != null && oid.length() > 0;
	}
}
