package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.file.ResourcesLoader;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Paso de XML a objetos y de objetos a XML segun un fichero de mapeo (ver XOMap)
 */
public class XOManager {
	/**
	 * Obtiene el objeto que representa un XML
	 * @param mapFile path del fichero de mapeo (en disco o en el classpath)
	 * @param xmlIS el XML
	 * @return el objeto
	 * @throws XOMarshallerException si el mapeo o el XML no son validos
	 */
	public static Object getObject(final String mapFile,final InputStream xmlIS) throws XOMarshallerException {
		// The mapping file is read and parsed on every call; nothing is cached.
		return new ObjsFromXMLBuilder(_loadMap(mapFile)).getObject(xmlIS);
	}
	/**
	 * Obtiene el XML de un objeto (el mismo que getObject vuelve a convertir en el objeto)
	 * @param mapFile path del fichero de mapeo (en disco o en el classpath)
	 * @param obj el objeto
	 * @return el XML
	 * @throws XOMarshallerException si la clase del objeto no esta en el mapeo o no se puede leer
	 */
	public static String getXML(final String mapFile,final Object obj) throws XOMarshallerException {
		XOMap map = _loadMap(mapFile);
		// The lookup is by simple name, so same-named classes in different packages share one
		// ClassMap.
		ClassMap classMap = map.getClassFromClassName(obj.getClass().getSimpleName());
		if (classMap == null) throw new XOMarshallerException("La clase " + obj.getClass().getName() + " no esta en el mapeo " + mapFile);
		StringBuffer sb = new StringBuffer();
		try {
			_writeObject(sb,map,classMap,classMap._tagName,obj);
		} catch (ReflectionException refEx) {
			throw new XOMarshallerException("Error de introspeccion: " + refEx.getMessage(),refEx);
		}
		return sb.toString();
	}

	private static XOMap _loadMap(final String mapFile) throws XOMarshallerException {
		InputStream mapIS = ResourcesLoader.getResourceFileAsStream(mapFile);
		if (mapIS == null) throw new XOMarshallerException("No se encuentra el fichero de mapeo " + mapFile);
		try {
			XOMap map = new XOMap();
			map.loadFromXML(mapIS);
			mapIS.close();
			return map;
		} catch (SAXException saxEx) {
			throw new XOMarshallerException("Fichero de mapeo " + mapFile + " no valido: " + saxEx.getMessage(),saxEx);
		} catch (IOException ioEx) {
			throw new XOMarshallerException("Error al leer el fichero de mapeo " + mapFile,ioEx);
		}
	}
	private static void _writeObject(final StringBuffer sb,final XOMap map,final ClassMap classMap,final String tag,final Object obj) throws ReflectionException {
		// Attributes are written in _xmlAttrMembers iteration order, and each key is the attribute
		// name.
		sb.append("<").append(tag);
		if (classMap._xmlAttrMembers != null) {
			for (Iterator it = classMap._xmlAttrMembers.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry me = (Map.Entry)it.next();
				MemberMap member = (MemberMap)me.getValue();
				Object value = ReflectionUtils.getMemberValue(obj,member.name,classMap.useAccessors);
				// Null members are left out, not written empty.
				if (value != null) sb.append(" ").append(me.getKey()).append("=\"").append(_escape(_toText(member,value))).append("\"");
			}
		}
		sb.append(">");
		if (classMap._xmlElemMembers != null) {
			for (Iterator it = classMap._xmlElemMembers.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry me = (Map.Entry)it.next();
				MemberMap member = (MemberMap)me.getValue();
				Object value = ReflectionUtils.getMemberValue(obj,member.name,classMap.useAccessors);
				if (value != null) _writeMember(sb,map,member,(String)me.getKey(),value);
			}
		}
		sb.append("</").append(tag).append(">");
	}
	private static void _writeMember(final StringBuffer sb,final XOMap map,final MemberMap member,final String tag,final Object value) throws ReflectionException {
		if (member.isCollection()) {
			sb.append("<").append(tag).append(">");
			if (value instanceof Map) {
				// Objects are read back keyed by their oid, texts by their tag
				for (Iterator it = ((Map)value).entrySet().iterator(); it.hasNext(); ) {
					Map.Entry me = (Map.Entry)it.next();
					// The map key becomes the tag only for values that are not mapped classes;
					// mapped objects use their class tag.
					_writeElement(sb,map,String.valueOf(me.getKey()),me.getValue());
				}
			} else {
				// Anything that is not a Collection must be an Object[].
				Collection elements = value instanceof Collection ? (Collection)value : Arrays.asList((Object[])value);
				// dataTypeName is the tag of plain text elements.
				for (Iterator it = elements.iterator(); it.hasNext(); ) _writeElement(sb,map,member.dataTypeName,it.next());
			}
			sb.append("</").append(tag).append(">");
		} else if (member.dataType == 14) {
			// A mapped class nests under the member's tag, not under its class tag.
			_writeObject(sb,map,member.classMap,tag,value);
		} else if (member.dataType == 16) {
			// Raw XML is written as is, without escaping.
			sb.append("<").append(tag).append(">").append(value).append("</").append(tag).append(">");
		} else {
			sb.append("<").append(tag).append(">").append(_escape(_toText(member,value))).append("</").append(tag).append(">");
		}
	}
	private static void _writeElement(final StringBuffer sb,final XOMap map,final String textTag,final Object element) throws ReflectionException {
		// A null element has no class map and is written as the text "null".
		ClassMap elementClassMap = element == null ? null : map.getClassFromClassName(element.getClass().getSimpleName());
		if (elementClassMap != null) {
			_writeObject(sb,map,elementClassMap,elementClassMap._tagName,element);
		} else {
			sb.append("<").append(textTag).append(">").append(_escape(String.valueOf(element))).append("</").append(textTag).append(">");
		}
	}
	private static String _toText(final MemberMap member,final Object value) {
		// java.sql.Date is a Date too, so it takes the date path.
		if (!(value instanceof Date)) return value.toString();
		int begin = member.dataTypeName.indexOf('(');
		int end = member.dataTypeName.indexOf(')');
		// The pattern comes from between the parentheses: "Date(yyyy-MM-dd)" gives yyyy-MM-dd. No
		// parentheses, or "()", falls back to dd/MM/yyyy.
		return DateUtils.getDateFormated((Date)value,end > begin + 1 ? member.dataTypeName.substring(begin + 1,end) : "dd/MM/yyyy");
	}
	private static String _escape(final String text) {
		// & goes first, so later entities are not escaped again: "<" becomes "&lt;", not
		// "&amp;lt;".
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
}
