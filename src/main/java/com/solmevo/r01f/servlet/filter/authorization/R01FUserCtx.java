/*
 * Holds the logged-in user's identity, a map of string attributes and the organization node the
 * user belongs to. It checks membership against other organizations and checks that the context is
 * complete.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Datos de seguridad del usuario logado
 * 
 */
public class R01FUserCtx
     implements Serializable {
	private static final long serialVersionUID = 7643780567483567591L;
/////////////////////////////////////////////////////////////////////////////////////////
//	FIELDS
/////////////////////////////////////////////////////////////////////////////////////////	
	public String oid = "userctx-unknown";
	public String name = "userctx-unknown";
	public Map attributes = null;
	public R01FOrgNodeCtx org = null;
/////////////////////////////////////////////////////////////////////////////////////////
//	METHODS
/////////////////////////////////////////////////////////////////////////////////////////	
	public R01FUserCtx() {
	}
	public R01FUserCtx(final String newOid,
					   final String newName,
					   final Map newAttributes,
					   final R01FOrgNodeCtx newOrg) {
		oid = newOid;
		name = newName;
		attributes = newAttributes;
		org = newOrg;
	}
	public String getOID() {
		return oid;
	}
	public String getName() {
		return name;
	}
	public String getAttribute(final String attrName) {
		if (attrName == null) return null;
		if (attributes == null) return null;
		// Values are cast to String, so a non-String value throws ClassCastException, and a
		// missing key gives null.
		return (String)attributes.get(attrName);
	}
	public R01FOrgNodeCtx getOrganization() {
		return org;
	}
	/**
	 * Indica si un usuario pertenece a una organización
	 * @param orgOID
	 * @return
	 */
	public boolean belongsTo(final String orgOID) {
		if (org == null) return false;
		// Tests the user's own node first, then lets the node decide whether the requested OID
		// lies below or above it; a null orgOID never matches here.
		if (org.oid.equals(orgOID)) return true;		// equal Organization
		if (org.isSubOrgOf(orgOID)) return true;	// leaf Organization
		if (org.isSupraOrgOf(orgOID)) return true;	// Organization is a boss
		return false;
	}
	/**
	 * Validacion
	 * @return
	 */
	public boolean isValid() {
		// Valid only with a non-empty OID and name and an organization that reports itself valid.
		if (oid == null || oid.length() ==0) return false;
		if (name == null || name.length() ==0) return false;
		if (org == null || !org.isValid()) return false;
		return true;
	}
}
