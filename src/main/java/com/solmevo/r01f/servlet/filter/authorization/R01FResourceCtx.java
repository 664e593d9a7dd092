/*
 * A serializable authorized resource with an oid, an optional parent oid, a bilingual description,
 * a type, a subtype and a map of authorizations. R01FTargetCtx.isValid scans that map for an
 * authorization that has a profile.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;
import java.util.Map;

/**
 * Recurso autorizado (funcion, tipo de objeto o instancia) con sus autorizaciones
 * (R01FResourceAuthorization por oid)
 */
public class R01FResourceCtx implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public String parentOid;
	public StringBilingue description = new StringBilingue();
	public String type;
	public String subType;
	public Map authorizations;

	public R01FResourceCtx(String newOid,String descEs,String descEu,String newType,String newSubType,Map auths) {
		// Delegates with a null parentOid, for resources that have no parent.
		this(newOid,null,descEs,descEu,newType,newSubType,auths);
	}
	public R01FResourceCtx(String newOid,String newParentOid,String descEs,String descEu,String newType,String newSubType,Map auths) {
		oid = newOid;
		parentOid = newParentOid;
		description.es = descEs;
		description.eu = descEu;
		type = newType;
		subType = newSubType;
		authorizations = auths;
	}
	public String getOID() {
		return oid;
	}
}
