package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Holds the bean built for one XML tag, plus its member instances keyed by tag. A null ClassMap is
 * accepted and yields no bean.
 */
public class ClassInstance {

	public String 		 tag;
 	public ClassMap 	 classMap;
 	public Map 			 members;
 	public Object 		 instance;
 	
 	/**
 	 * Constructor
 	 */
 	public ClassInstance() { }
 	public ClassInstance(final String newTag,final ClassMap newMap) throws SAXException {
 		tag = newTag;
 		classMap = newMap;
 		members = new HashMap();
 		try {
 			if (classMap != null) {
 				// [-] Instancia the bean mediante reflection
 				instance = MappingReflectionUtils.getObjectInstance(classMap);
 				//Analiza si el tag actual corresponde a un miembro de tipo simple 				
 				MemberMap selfMember = classMap.getMemberFromXMLElement(newTag);
 				// When the tag also maps to a dataType 1 member of its own class, that member
 				// entry is created at once under the same tag.
 				if (selfMember != null && selfMember.dataType == 1)
 					addMember(newTag,selfMember);
 			} else {
 				// With no class map there is no bean to build, so the instance is an empty
 				// StringBuffer.
 				instance = new StringBuffer("");
 			}
 		} catch (ReflectionException refEx) {
 			// Reflection failures surface as SAXException, so parsing code deals with one
 			// exception type. The original is kept as the cause.
 			throw new SAXException( new StringBuffer("Error de introspeccion: ").append(refEx.getMessage()).toString(),refEx);
 		}
	}
 	
 	/**
 	 * Nueva instancia del miembro en la instancia de la clase 
 	 * @param theTag
 	 * @param theMap
 	 * @return la instancia del miembro creada
 	 * @throws SAXException
 	 */
 	public MemberInstance addMember(final String theTag,final MemberMap theMap) throws SAXException {
 		
 		MemberInstance memberInstance = this.new MemberInstance(theTag,theMap);
 		// A later member with the same tag replaces the earlier one.
 		members.put(theTag,memberInstance);
 		
 		return memberInstance;
 	}
 	/**
 	 * Obtención del miembro de la clase
 	 * @param theTag
 	 * @return la instancia del miembro o null si no existe
 	 */
 	public MemberInstance getMember(final String theTag) {return (MemberInstance)members.get(theTag);}
 	
 	/******************************************************************************************************/
 	/**
 	 * Instancia del miembro (propiedad de tipo bean)
 	 */
 	public class MemberInstance { 		
 		
 		public ClassInstance parentClass;
 		public String 	     tag;
 	 	public MemberMap 	 memberMap;
 	 	public Object 		 instance;
 	 	
 	 	public MemberInstance(final String newTag,final MemberMap newMap) throws SAXException {
 	 		// Bound to the enclosing ClassInstance, which is why addMember builds it with
 	 		// this.new.
 	 		parentClass = ClassInstance.this; // ojo!!
 			tag = newTag;
 			memberMap = newMap;
 			if (memberMap != null) {
 				// List and map checks come before the dataType test, so a collection member gets a
 				// collection whatever its dataType. Only dataType 14 nests a ClassInstance built
 				// from the member's classMap.
 				if (memberMap.isList()) {
 					instance = new ArrayList();	
 				} else if (memberMap.isMap()) {
 					instance = new HashMap();
 				} else if (memberMap.dataType != 14) {
 					instance = new StringBuffer();
 				} else {
 					instance = new ClassInstance(newTag,memberMap.classMap);
 				} 				
 			} else {
 				// A tag missing from the mapping is not an error. A dataType 1 MemberMap named
 				// after the tag is made instead, declared in this class.
 				R01FLog.to("r01f.xoMap").warning(new StringBuffer("El tag '").append(newTag).append("' NO se ha especificado en el fichero de mapeo. Se intentara buscar un miembro en la clase con el mismo nombre").toString());
 				memberMap = new MemberMap(tag,1,false);
 				memberMap.declaringClassMap = ClassInstance.this.classMap;
 				instance = new StringBuffer();
 			}// end if
 		} //memberInstance
 	}
}
