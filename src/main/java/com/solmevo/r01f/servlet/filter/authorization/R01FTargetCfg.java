/*
 * Holds the configuration of one protected target: a URI pattern, a kind that is restrict (0) or
 * allow (1), and a map of resource settings. R01FFileAuthProvider.authorize walks this map to
 * decide which XML files to read and how to interpret them. The nested ResourceCfg describes each
 * resource by OID, type, bilingual name and a mandatory flag.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Configuración necesaria sobre un recurso objetivo
 * 
 */
public class R01FTargetCfg 
     implements Serializable {
	private static final long serialVersionUID = -3619681298463900886L;
/////////////////////////////////////////////////////////////////////////////////////////
//	INTERNAL DEFS
/////////////////////////////////////////////////////////////////////////////////////////
	public static int RESTRICT_KIND = 0;
	public static String RESTRICT_KIND_STR = "restrict";
	public static int ALLOW_KIND = 1;
	public static String ALLOW_KIND_STR = "allow";
/////////////////////////////////////////////////////////////////////////////////////////
//	FIELDS
/////////////////////////////////////////////////////////////////////////////////////////	
	public String uriPattern = null;
	/**
	 * Targets default to the restrict kind.
	 */
	public int kind = RESTRICT_KIND;
	/**
	 * getResource looks entries up by OID, so keys are expected to be resource OIDs mapped to
	 * ResourceCfg values.
	 */
	public Map resources = new HashMap();

/////////////////////////////////////////////////////////////////////////////////////////
//	METHODS
/////////////////////////////////////////////////////////////////////////////////////////	
	public String getURIPattern() {
		return uriPattern;
	}
	public int getKind() {
		return kind;
	}
	public Iterator getResourcesIterator() {
		return resources.values().iterator();
	}
	/**
	 * Devuelve un recurso por su OID, null si no se encuentra el recurso
	 * @param resourceOID
	 * @return
	 */
	public ResourceCfg getResource(final String resourceOID) {
		if (resources!=null) return (ResourceCfg)resources.get(resourceOID);
		return null;
	}
	/**
	 * Writes the URI line, then the resources separated by CRLF, then a closing CRLF; a null
	 * pattern prints as empty quotes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("Target uri='" + (uriPattern==null ? "" : uriPattern) + "'\r\n");
		if (resources!=null) {
			sb.append("->Elementos:\r\n");
			Iterator it = resources.values().iterator();
			while (it.hasNext()) {
				sb.append(it.next());
				if (it.hasNext()) sb.append("\r\n");
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}
/////////////////////////////////////////////////////////////////////////////////////////
//	INNER CLASS: elemento protegido
/////////////////////////////////////////////////////////////////////////////////////////	
	public class ResourceCfg
		 implements Serializable {
		/**
		 * ResourceCfg is a non-static inner class, so each instance is created through an owning
		 * R01FTargetCfg, and serializing it also serializes that owner.
		 */
		private static final long serialVersionUID = -5044952456280782506L;
		
		public String oid = null;
		/**
		 * R01FFileAuthProvider acts only on the values "function" and "object".
		 */
		public String type = null;
		/**
		 * Package-private with no getter; in the code here it is read only by toString.
		 */
		boolean mandatory = false;
		public StringBilingue name = null;
		
		public ResourceCfg(final String newOid,
						   final String newType,
						   final boolean newMandatory,
						   final StringBilingue newName) {
			oid = newOid;
			type = newType;
			mandatory = newMandatory;
			name = newName;
		}
		public String getOID() {
			return oid;
		}
		public String getType() {
			return type;
		}
		public StringBilingue getName() {
			return name;
		}
		public String toString() {
			// For type "function", oid "X01" and mandatory true, this gives a tab, "(function)X01:
			// ", the name, then " mandatory".
			return "\t(" + type + ")" + oid + ": " + name + (mandatory ? " mandatory" : "");
		}
	}
}
