package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nodo de la estructura organizativa: cada nodo conoce a su padre y a sus hijos
 */
public class R01FOrgNodeCtx implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public String name;
	public String description;
	public R01FOrgNodeCtx parent;
	public List children = new ArrayList();

	public R01FOrgNodeCtx(String newOid,String newName,String newDescription,R01FOrgNodeCtx newParent) {
		oid = newOid;
		name = newName;
		description = newDescription;
		parent = newParent;
		// The child registers itself with its parent, so the tree is built by passing the parent
		// on creation.
		if (parent != null) parent.children.add(this);
	}
	/** @return true si el nodo orgOID esta por encima de este */
	public boolean isSubOrgOf(String orgOID) {
		// Starts at the parent, so a node is not a sub-organization of itself.
		for (R01FOrgNodeCtx node = parent; node != null; node = node.parent) {
			if (node.oid != null && node.oid.equals(orgOID)) return true;
		}
		return false;
	}
	/** @return true si el nodo orgOID esta por debajo de este */
	public boolean isSupraOrgOf(String orgOID) {
		for (Object child : children) {
			R01FOrgNodeCtx node = (R01FOrgNodeCtx)child;
			// Depth-first over all descendants. The children must not form a cycle.
			if ((node.oid != null && node.oid.equals(orgOID)) || node.isSupraOrgOf(orgOID)) return true;
		}
		return false;
	}
	public boolean isValid() {
		return oid != null && oid.length() > 0;
	}
}
