package com.solmevo.r01f.xml.marshalling;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Mapping of classes to XML, loaded from a mapping file: one root element holding &lt;class&gt;
 * elements in the form ClassMap.toXML() writes them:
 * <pre>
 * &lt;class name="Persona" package="a.b" fromElement="persona" useAccessors="false" oidAccessorMethod="null"&gt;
 * 	&lt;member name="oid" dataType="String" isOID="true" fromAttribute="oid"/&gt;
 * 	&lt;member name="alta" dataType="Date(dd/MM/yyyy)" fromElement="alta"/&gt;
 * 	&lt;member name="hijos" dataType="Hijo" collection="ArrayList" relation="composition" fromElement="hijos"/&gt;
 * &lt;/class&gt;
 * </pre>
 * dataType is one of DATATYPES (a date's pattern in brackets) or the name of a mapped class;
 * collection one of COLLECTIONS; relation composition or aggregation; isTransient true or false.
 */
public class XOMap {
	/** Nombres de los tipos de datos: su posicion + 1 es el codigo (14 es una clase mapeada) */
	static final List DATATYPES = Arrays.asList("String","Integer","int","Long","long","Double","double","Float",
												"float","Boolean","boolean","Date","SQLDate","(class)","Object","XML");
	/** Nombres de las colecciones: su posicion es el codigo */
	static final List COLLECTIONS = Arrays.asList("array","Hashtable","HashMap","XMLMap","StateMap","Map","Vector",
												  "ArrayList","List");

	/**
	 * Two lookups over the same ClassMap objects: by simple class name and by the XML tag it is
	 * read from.
	 */
	private final Map _classesByName = new HashMap();
	private final Map _classesByTag = new HashMap();

	/**
	 * Carga el mapeo
	 * @param mapIS el fichero de mapeo
	 * @throws SAXException si el fichero no es un mapeo valido
	 */
	public void loadFromXML(final InputStream mapIS) throws SAXException {
		Element root;
		try {
			// The default factory is not namespace aware, so tag and attribute names are matched
			// as written.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mapIS).getDocumentElement();
		} catch (ParserConfigurationException pcEx) {
			// Configuration and I/O failures are wrapped, so callers handle only SAXException.
			throw new SAXException(pcEx);
		} catch (IOException ioEx) {
			throw new SAXException(ioEx);
		}
		// getElementsByTagName searches all descendants, not only the root's direct children, in
		// document order.
		NodeList classNodes = root.getElementsByTagName("class");
		for (int i = 0; i < classNodes.getLength(); i++) {
			Element classEl = (Element)classNodes.item(i);
			ClassMap classMap = new ClassMap(classEl.getAttribute("package"));
			classMap.name = classEl.getAttribute("name");
			classMap._tagName = classEl.getAttribute("fromElement");
			classMap.useAccessors = "true".equals(classEl.getAttribute("useAccessors"));
			String oidAccessor = classEl.getAttribute("oidAccessorMethod");
			// An absent attribute gives "", and ClassMap.toXML() writes the text "null"; both mean
			// no OID accessor.
			classMap.oidAccessorMethod = (oidAccessor.length() == 0 || oidAccessor.equals("null")) ? null : oidAccessor;
			NodeList memberNodes = classEl.getElementsByTagName("member");
			for (int j = 0; j < memberNodes.getLength(); j++) {
				Element memberEl = (Element)memberNodes.item(j);
				String dataTypeName = memberEl.getAttribute("dataType");
				// The date pattern in brackets is dropped before the lookup: "Date(dd/MM/yyyy)"
				// gives "Date", index 11, code 12. A mapped class name is not in DATATYPES, so
				// indexOf gives -1 and the code is 0 until the second pass.
				String baseType = dataTypeName.indexOf('(') >= 0 ? dataTypeName.substring(0,dataTypeName.indexOf('(')).trim() : dataTypeName;
				MemberMap member = new MemberMap(memberEl.getAttribute("name"),DATATYPES.indexOf(baseType) + 1,
												 "true".equals(memberEl.getAttribute("isOID")));
				member.dataTypeName = dataTypeName;
				// Without the attribute, indexOf(null) gives -1, which marks the member as not a
				// collection.
				member.collectionName = memberEl.hasAttribute("collection") ? memberEl.getAttribute("collection") : null;
				member.collection = COLLECTIONS.indexOf(member.collectionName);
				// A missing or unknown relation gives -1.
				member.relation = Arrays.asList("composition","aggregation").indexOf(memberEl.getAttribute("relation"));
				member.isTransient = "true".equals(memberEl.getAttribute("isTransient"));
				member.declaringClassMap = classMap;
				// fromAttribute wins when a member has both attributes.
				if (memberEl.hasAttribute("fromAttribute")) {
					classMap.addAttrtMember(member,memberEl.getAttribute("fromAttribute"));
				} else {
					classMap.addElementMember(member,memberEl.getAttribute("fromElement"));
				}
			}
			// A later class with the same name or tag replaces the earlier one in that map.
			_classesByName.put(classMap.name,classMap);
			_classesByTag.put(classMap._tagName,classMap);
		}
		// Members whose type is another mapped class
		for (Iterator it = _classesByName.values().iterator(); it.hasNext(); ) {
			ClassMap classMap = (ClassMap)it.next();
			if (classMap.members == null) continue;
			for (Iterator mit = classMap.members.values().iterator(); mit.hasNext(); ) {
				MemberMap member = (MemberMap)mit.next();
				// This runs only after every class is read, so a member may name a class declared
				// later in the file. It matches the full dataType text, not the unbracketed base
				// name.
				member.classMap = (ClassMap)_classesByName.get(member.dataTypeName);
				// Codes are position + 1: "(class)" is 14 and "Object" is 15, so a name that is
				// neither listed nor mapped is handled as Object.
				if (member.classMap != null) member.dataType = 14;
				else if (member.dataType == 0) member.dataType = 15;
			}
		}
	}
	/**
	 * @param simpleName nombre de la clase (sin paquete)
	 * @return el mapeo de la clase o null si no esta mapeada
	 */
	public ClassMap getClassFromClassName(final String simpleName) {
		return (ClassMap)_classesByName.get(simpleName);
	}
	/**
	 * @param tag el tag XML
	 * @return el mapeo de la clase que se lee de ese tag o null si no hay ninguna
	 */
	public ClassMap getClassFromXMLTag(final String tag) {
		return (ClassMap)_classesByTag.get(tag);
	}
}
