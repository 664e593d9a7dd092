/*
 * Holds one user's authorization state: user data, custom attributes, login time, profiles keyed
 * by OID and authorized targets keyed by URI pattern. The lookups return null or false when a map
 * or a key is null instead of throwing. isValid accepts the context only with a valid user, at
 * least one profile and at least one target, each of the expected type and itself valid. toXML
 * marshals the whole object with the mapping path read from the "r01f" properties.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class R01FAuthCtx 
  implements Serializable {

	private static final long serialVersionUID = 5697699783433808308L;
	
	public boolean override = false;               // Indica si esta configuracion sobreescribe la autorizacion
	public R01FUserCtx user = null;						// Datos del usuario
	public Map attributes = null; 							// atributos personalizados de autorizacion
	/**
	 * Defaults to the creation time, but the full constructor overwrites it, even with null.
	 */
	public Date loginDate = new Date();			// Fecha de login del usuario
	public Map profiles = null;								// Perfiles
	public Map authorizedTargets = null;				// Targets a los que el usuario tiene acceso

	R01FAuthCtx() { }
	/**
	 * authorizedTargets is not a parameter, so it stays null until the public field is assigned,
	 * and isValid returns false until then.
	 */
	public R01FAuthCtx(final boolean theOverride,
					  final R01FUserCtx theUser,
					  final Map authAttrs,
					  final Date theLoginDate,
					  final Map theProfiles) {
		this.override = theOverride;
		this.user = theUser;
		this.attributes = authAttrs;
		this.loginDate = theLoginDate;
		this.profiles = theProfiles;
	}
	public boolean isOverridingAuthorization() { return this.override; }
	public R01FUserCtx getUser() { return this.user; }
	public Date getLoginDate() { return this.loginDate; }
	/**
	 * Returns null rather than an empty iterator when no profiles map is set, so callers must
	 * check before iterating.
	 */
	public Iterator getProfilesIterator() { 
		if (this.profiles == null) return null;
		return this.profiles.values().iterator(); 
	}
	public R01FProfileCtx getProfile(String profileOID) {
		if (this.profiles == null) return null;
		if (profileOID == null) return null;
		return (R01FProfileCtx) this.profiles.get(profileOID);
	}
	public R01FTargetCtx getTargetAuth(String uriPattern) {
		if (this.authorizedTargets == null) return null;
		return (R01FTargetCtx)  this.authorizedTargets.get(uriPattern);
	}
	public String getAttribute(String attrName) {
		if (attrName == null) return null;
		if (this.attributes == null) return null;
		return (String)this.attributes.get(attrName);
	}
	public boolean hasProfile(String profileOID) {
		if (profileOID == null) return false;
		if (this.profiles == null) return false;
		else 							   return this.profiles.containsKey(profileOID); 
	}
	public boolean isValid() {
		if (this.user == null || !user.isValid()) return false;
		if (this.profiles == null || this.profiles.size() == 0) return false;
		for (Object currProfile : this.profiles.values()) {
			// A value of any other type fails validation just like an invalid profile.
			if (!(currProfile instanceof R01FProfileCtx)  // != R01FProfileCtx
			||  !((R01FProfileCtx) currProfile).isValid()) return false;
		}
		if (this.authorizedTargets == null || this.authorizedTargets.size() == 0) return false;
		for (Object currTarget : this.authorizedTargets.values()) {
			if (!(currTarget instanceof R01FTargetCtx)  // != R01FTargetCtx
			||  !((R01FTargetCtx) currTarget).isValid()) return false;
		}
		return true;
	}
	public String toXML()
	throws XOMarshallerException {
		// Needs authMapPath in the "r01f" properties; marshalling failures surface as
		// XOMarshallerException.
		return XOManager.getXML(XMLProperties.get("r01f","authMapPath"),this);
	}
}
