package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Mapping of one class. Every member is indexed by name in members, and by XML tag in either
 * _xmlAttrMembers or _xmlElemMembers. All three maps are created lazily, so each may still be
 * null.
 */
public class ClassMap implements Serializable {
	private static final long serialVersionUID = -1645163286393938376L;
/** Atributos */
	public String 				name;
	public String				packageName;
	public boolean			useAccessors;
	public Map 				members;
	public String				oidAccessorMethod;//Realmente se usa??
/** Atributos privados */
	String					_tagName;					// Tag de la etiqueta padre
	Map 				_xmlAttrMembers;			// Miembro a partir de una Etiqueta-Atributo
	Map  			_xmlElemMembers;			// miembro a partir de una Etiqueta-Elemento
	
/** Constructor */
	public ClassMap(){
	}

	public ClassMap(final String newPackageName){
		this();
		this.packageName = newPackageName;
	}
	
/** Obtencion de miembros (atributos de clase) */
	// Por atributo XML
	public MemberMap getMemberFromXMLAttribute(final String xmlAttrName) {
		// Null both when the tag is unknown and when no attribute member was ever added.
		if (_xmlAttrMembers == null) return null;
		return (MemberMap) _xmlAttrMembers.get(xmlAttrName);
	}
	// Por elemento XML
	public MemberMap getMemberFromXMLElement(final String xmlElemName) {
		if (_xmlElemMembers == null) return null;
		return (MemberMap)_xmlElemMembers.get(xmlElemName);
	}
	
	/**
	 * Returns the first member flagged isOID in the iteration order of members. If several are
	 * flagged, which one is returned depends on that order. Gives null when none is flagged.
	 */
	public MemberMap getOIDMember() {
		if (members == null) return null;
		Iterator 	it = members.values().iterator();
		MemberMap 	currMember;
		
		while (it.hasNext()) {
			currMember = (MemberMap)it.next();
			if (currMember.isOID)
				return currMember;
		}
		
		return null;
	}
	
	public String getOidAccessorMethodName() {
		return(oidAccessorMethod);
	}
	
	public MemberMap getMember(final String memberName) {
		if (members == null) return null;
		return (MemberMap)members.get(memberName);		
	}
	
/** Add  miembros */
		// Por elemento XML
	public void addElementMember(final MemberMap newMember,final String memberTagName) {
		// Incomplete input is ignored silently, so nothing is half registered.
		if (newMember == null) return;
		if (newMember.name == null) return;
		if (memberTagName == null) return;
		
		if (_xmlElemMembers == null) _xmlElemMembers = new HashMap();
		if (members == null) members = new HashMap();
		
		// Members are keyed by name here and by tag below. Re-adding a name under a new tag
		// replaces it in members, but the old tag keeps pointing to the old MemberMap.
		members.put(newMember.name,newMember);		
		_xmlElemMembers.put(memberTagName,newMember);		
	}
		// Por atributo XML
	public void addAttrtMember(final MemberMap newMember,final String memberTagName) {
		if (newMember == null) return;
		if (newMember.name == null) return;
		if (memberTagName == null) return;
		
		if (_xmlAttrMembers == null) _xmlAttrMembers = new HashMap();
		if (members == null) members = new HashMap();
		
		// Attribute and element members share members. An attribute member and an element member
		// with the same name overwrite each other there, while both tag maps keep their entries.
		members.put(newMember.name,newMember);		
		_xmlAttrMembers.put(memberTagName,newMember);		
	}
	
/** Serializacion XML */
	public String toXML() {
		// Member order in the output follows HashMap iteration, so it is not stable between runs.
		// Attribute members come before element members, and only element members carry
		// "collection".
		XMLNode classNode = new XMLNode("class");
		classNode.addAttribute("name",name);
		classNode.addAttribute("package",packageName);
		classNode.addAttribute("fromElement",_tagName);
		classNode.addAttribute("useAccessors",(useAccessors) ? "true" : "false");
		// A null accessor is written as the literal text "null".
		classNode.addAttribute("oidAccessorMethod",(oidAccessorMethod == null) ? "null" : oidAccessorMethod);
	
		// [-] Miembros
			// Obtencion de los miembros a partir de los atributos
			if (_xmlAttrMembers != null) {
				MemberMap 	currMember;
				String    	currAttrName;
				XMLNode   	memberNode;
				
				Iterator it = _xmlAttrMembers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry) it.next();

					currMember	 = (MemberMap)me.getValue();
					currAttrName = (String)me.getKey();
					
					// [-] Add Member
					// Crea un nodo XMLNode para el TipoDatos y lo añade al nodo raiz
					memberNode = new XMLNode("member");
					memberNode.addAttribute("name",currMember.name);
					memberNode.addAttribute("dataType",currMember.dataTypeName);
					if (currMember.isOID) memberNode.addAttribute("isOID","true");
					memberNode.addAttribute("fromAttribute",currAttrName);
					classNode.addSubNode(memberNode);								
				}				
			}
			
			// Obtencion de los miembros a partir de los elementos
			if (_xmlElemMembers != null) {
				MemberMap   currMember;
				String    	currElemName ;
				XMLNode   	memberNode;
				
				Iterator it = _xmlElemMembers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry) it.next();

					currMember	 = (MemberMap)me.getValue();
					currElemName = (String)me.getKey();
					
					// [-] Add Member
					// Crea un nodo XMLNode para el TipoDatos y lo añade al nodo raiz
					memberNode = new XMLNode("member");
					memberNode.addAttribute("name",currMember.name);
					memberNode.addAttribute("dataType",currMember.dataTypeName);
					memberNode.addAttribute("collection",currMember.collectionName);
					if (currMember.isOID) memberNode.addAttribute("isOID","true");
					memberNode.addAttribute("fromElement",currElemName);
					classNode.addSubNode(memberNode);							
				}				
			}
			
		// [-] Build XML Text
		return classNode.toString();
	}	
}
