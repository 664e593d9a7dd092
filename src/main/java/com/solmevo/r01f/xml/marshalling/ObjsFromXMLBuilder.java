/*
 * Turns an XML document into an object graph by following an XOMap that ties classes to tags and
 * members to elements and attributes. The getObject overloads turn a string, stream or file into a
 * stream for parseXML. parseXML runs a SAX parser with a fresh ObjsFromXMLLoader as both content
 * and lexical handler. The loader keeps a stack of element names and a stack of nodes, and from
 * them builds a tree of ClassInstance, MemberInstance, StringBuffer, ArrayList and HashMap nodes
 * rooted at mainInstance. After parsing, _buildObject walks that tree depth first and sets each
 * member on the instances through reflection; the map must be set, by a constructor or setORMap,
 * before any parse.
 */
package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.xml.utils.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Not shared across threads by the loader itself: each parse builds its own loader, and the loader
 * reads only _map from here.
 */
class ObjsFromXMLBuilder {
	/**
	 * Mapping read by parseXML, _buildObject and the loader; while it is null every parse fails
	 * with an exception.
	 */
	XOMap _map;

	public ObjsFromXMLBuilder() {
		super();
	}
	public ObjsFromXMLBuilder(final XOMap map) {
		this();
		this._map = map;
	}
	/**
	 * A null stream leaves the map unset, so parsing fails until setORMap is called.
	 */
	public ObjsFromXMLBuilder(final InputStream mapIS)
	throws SAXException {
		this();
		if (mapIS != null) {
			XOMap map = new XOMap();
			map.loadFromXML(mapIS);
			this._map = map;
		}
	}
	public void setORMap(final XOMap map) {
		this._map = map;
	}
	public XOMap getORMap() {
		return _map;
	}
	public Object getObject(final String xmlStr)
	throws XOMarshallerException {
		if (xmlStr == null) throw new XOMarshallerException("xmlStr null");
		// The bytes are written in the encoding the XML declaration names (UTF-8 when it names none),
		// the one the parser reads them with.
		return parseXML(new ByteArrayInputStream(xmlStr.getBytes(XMLUtils.getDeclaredCharset(xmlStr))));
	}
	public Object getObject(final InputStream is)
	throws XOMarshallerException {
		if (is == null) throw new XOMarshallerException("InputStream null");
		return parseXML(is);
	}
	public Object getObject(final File file)
	throws XOMarshallerException {
		if (file == null) throw new XOMarshallerException("File null");
		// The file is closed whether or not it parses
		try (FileInputStream fis = new FileInputStream(file)) {
			return parseXML(fis);
		} catch(IOException ioEx) {
			throw new XOMarshallerException(ioEx.toString());
		}
	}

	/**
	 * Returns the root object built from the stream, or null for a null stream once a map is set.
	 */
	public Object parseXML(final InputStream xmlIS) throws XOMarshallerException {
		// The map is checked before the stream, so a missing map fails even when the stream is
		// null.
		if (_map == null) throw new XOMarshallerException("No se ha establecido el documento de mapeo de clases a XML: Llamar a setORMap, o establecerlo en el constructor");
		if (xmlIS == null) return null;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			SAXParser saxParser = factory.newSAXParser();
			// A new loader per call, because a loader refuses a second document after endDocument
			// clears its stacks.
			ObjsFromXMLLoader loader = new ObjsFromXMLLoader(this);
			// Registering it as lexical handler is what delivers the CDATA start and end events
			// the raw XML handling needs.
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler",loader);
			saxParser.parse(xmlIS,loader);

			ClassInstance instance = loader.mainInstance;
			Object outObj = _buildObject(instance);
			// The stream is closed here only after a successful build; when an exception is thrown
			// it is left open for the caller.
			xmlIS.close();
			return outObj;

		} catch(ParserConfigurationException pcEx) {
			throw new XOMarshallerException(new StringBuffer("Error en la configuración del parser:\r\n").append(pcEx.getMessage()).toString());
		} catch(SAXException saxEx) {
			throw new XOMarshallerException(new StringBuffer("Error SAX:\r\n").append(saxEx.getMessage()).toString(),saxEx);
		} catch(IOException ioEx) {
			throw new XOMarshallerException(new StringBuffer("Error de IO:\r\n").append(ioEx.getMessage()).toString(),ioEx);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new XOMarshallerException(new StringBuffer("Error desconocido en el proceso de marshalling:\r\n").append(ex.getMessage()).toString(),ex);
		}
	}

	/**
	 * Recursively turns one ClassInstance node into its live object, setting each non-null member
	 * from the node kind it holds.
	 */
	private Object _buildObject(final ClassInstance clsInstance)
	throws XOMarshallerException {
		Object outObj = null;
		if (clsInstance == null) return outObj;

		try {
			outObj = clsInstance.instance;
			// A node without members is returned as it was created.
			if (clsInstance.members == null) return outObj;

			ClassInstance.MemberInstance currMember = null;
			Iterator it = clsInstance.members.values().iterator();
			while(it.hasNext()) {
				currMember = (ClassInstance.MemberInstance)it.next();
				if (currMember.instance == null) continue;

				// String values come from attributes, stored by _setAttributes.
				if (currMember.instance instanceof String) {
					String value = (String)currMember.instance;
					MappingReflectionUtils.setMemberValue(outObj,currMember.memberMap,value);
				} else if (currMember.instance instanceof StringBuffer) {
					String value = ((StringBuffer)currMember.instance).toString();
					MappingReflectionUtils.setMemberValue(outObj,currMember.memberMap,value);
				} else if (currMember.instance instanceof ClassInstance) {
					Object obj = _buildObject((ClassInstance)currMember.instance);
					MappingReflectionUtils.setMemberValue(outObj,currMember.memberMap,obj);
				} else if (currMember.instance instanceof ArrayList) {
					List value = (List)currMember.instance;
					// An empty list leaves the member untouched; the same holds for an empty map
					// further down.
					if (value.size() > 0) {
						Object obj = null;

						// collection == 0: the member is an array
						if (currMember.memberMap.collection == 0) {
							Class classDef = null;
							// When the element type has no class map, only the name "String" gets
							// an array, a String[] set straight on the field by name; any other
							// unmapped name gets no array here.
							if (_map.getClassFromClassName(currMember.memberMap.dataTypeName) == null) {
								if (currMember.memberMap.dataTypeName.equals("String")) {
									classDef = String.class;
									ReflectionUtils.setMemberValue(outObj,currMember.memberMap.name,String[].class,new String[value.size()],false);
								}
							} else {
								ClassMap classMap = _map.getClassFromClassName(currMember.memberMap.dataTypeName);
								// For example a package "com.solmevo.r01f.xml.marshalling" and
								// type "TestChildObj" give
								// "com.solmevo.r01f.xml.marshalling.TestChildObj".
								String fullClassName = new StringBuffer(String.valueOf(classMap.packageName)).append(".")
														 .append(currMember.memberMap.dataTypeName)
														 .toString();
								classDef = ReflectionUtils.getObjectClassDef(fullClassName);

								MappingReflectionUtils.setMemberValue(outObj,currMember.memberMap,
													  MappingReflectionUtils.getArrayInstance(classDef,value.size()));
							}
						} else {
							// For lists the collection code picks the list type, created with
							// capacity for the item count.
							MappingReflectionUtils.setMemberValue(outObj,currMember.memberMap,
												  MappingReflectionUtils.getListInstance(currMember.memberMap.collection,value.size()));
						}

						// i follows the order the items were parsed and is used only as the array
						// index; lists simply append.
						int i = 0;
						Iterator lit = value.iterator();
						while(lit.hasNext()) {
							obj = lit.next();
							if (obj instanceof ClassInstance) {
								obj = _buildObject((ClassInstance)obj);
							} else if (obj instanceof StringBuffer) {
								obj = ((StringBuffer)obj).toString();
							}
							if (currMember.memberMap.collection == 0) {
								MappingReflectionUtils.setValueIntoArray(outObj,currMember.memberMap,obj,i);
							} else {
								MappingReflectionUtils.addValueToList(outObj,currMember.memberMap,obj);
							}
							i++;
						}
					}
				} else if (currMember.instance instanceof HashMap) {
					Map value = (Map)currMember.instance;
					if (value.size() > 0) {
						Object obj = null;
						MappingReflectionUtils.setMemberValue(outObj,currMember.memberMap,
								  MappingReflectionUtils.getMapInstance(currMember.memberMap.collection,value.size()));
						Iterator mit = value.entrySet().iterator();
						while(mit.hasNext()) {
							Map.Entry me = (Map.Entry)mit.next();
							if (me.getValue() instanceof ClassInstance) {
								obj = _buildObject((ClassInstance)me.getValue());
							} else if (me.getValue() instanceof StringBuffer) {
								obj = (((StringBuffer)me.getValue()).toString());
							}
							// Keys are element names or OID member values; text OIDs arrive as
							// StringBuffer and are turned into strings.
							if (me.getKey() instanceof StringBuffer) {
								MappingReflectionUtils.putValueIntoMap(outObj,currMember.memberMap,me.getKey().toString(),obj);
							} else {
								MappingReflectionUtils.putValueIntoMap(outObj,currMember.memberMap,me.getKey(),obj);
							}
						}
					}
				}
			}

		} catch(ReflectionException refEx) {
			throw new XOMarshallerException(
					new StringBuffer("Error de introspeccion: ")
							.append(refEx.getMessage()).toString(),
					refEx);
		} catch(ClassNotFoundException cnfEx) {
			throw new XOMarshallerException(
					new StringBuffer("NO se encuentra la clase ")
							.append(cnfEx.getMessage()).toString(),
					cnfEx);
		}

		return (outObj);
	}

	/**
	 * SAX handler that builds the intermediate tree; it is meant for one document only.
	 */
	private static class ObjsFromXMLLoader
	extends DefaultHandler
	implements LexicalHandler {
		/**
		 * Names of open elements outside raw XML; characters reads the top to pick a member.
		 */
		Stack _tagStack;
		/**
		 * Open nodes: a ClassInstance for an object, a MemberInstance for its member, or the
		 * StringBuffer, ArrayList or HashMap the member holds.
		 */
		Stack _objStack;
		ClassInstance mainInstance;
		/**
		 * Tag that opened raw XML mode; only elements with this name change the depth count.
		 */
		String _rawXMLStartTagName;
		/**
		 * Depth of nested elements named _rawXMLStartTagName; above zero, all markup is copied as
		 * text into the buffer on top.
		 */
		int _rawXMLStartTagCount;
		/**
		 * Set between CDATA start and end so that text there is copied unescaped.
		 */
		boolean _inCDATA;
		/**
		 * Indentation depth for the debug trace.
		 */
		private int _tabs;
		final ObjsFromXMLBuilder builder;

		public ObjsFromXMLLoader(final ObjsFromXMLBuilder builder) {
			super();
			this.builder = builder;
			_tagStack = new Stack();
			_objStack = new Stack();
			mainInstance = null;
			_rawXMLStartTagName = null;
			_rawXMLStartTagCount = 0;
			_tabs = 0;
		}

		/**
		 * Comment, DTD and entity events are ignored; only the CDATA events matter.
		 */
		@Override
		public void comment(final char[] ch,final  int start,final  int length)
		throws SAXException {
		}
		@Override
		public void endDTD()
		throws SAXException {
		}
		@Override
		public void endEntity(final String name)
		throws SAXException {
		}
		@Override
		public void startDTD(final String name,final String publicId,final String systemId)
		throws SAXException {
		}
		@Override
		public void startEntity(final String name)
		throws SAXException {
		}

		/**
		 * endDocument sets the stacks to null, so reusing a loader fails here.
		 */
		@Override
		public void startDocument()
		throws SAXException {
			if (_tagStack == null) throw new SAXException("ATENCION!!! Esta clase no puede ser compartida ya que NO ES THREAD SAFE, crea una nueva instancia cada vez que quieras convertir a objetos. \r\nNOTA:El objeto de mapeo SI PUEDE SER COMPARTIDO");
		}
		@Override
		public void startElement(final String namespaceURI,final String lName,final String qName,final Attributes attrs)
		throws SAXException {

			String eName = lName;

			// When no local name is reported the qualified name is used.
			if ("".equals(eName)) eName = qName;

			// Inside a raw XML member: the markup is copied as text
			if (_rawXMLStartTagCount > 0) {
				// A nested element with the same name deepens the count, so only the matching
				// close ends raw mode.
				if (eName.equals(_rawXMLStartTagName)) _rawXMLStartTagCount++;
				StringBuffer rawXML = (StringBuffer)_objStack.peek();
				rawXML.append(new StringBuffer("<").append(eName).toString());
				// Attribute values are escaped again between single quotes.
				for(int i = 0; i < attrs.getLength(); i++) {
					rawXML.append(new StringBuffer(" ").append(attrs.getQName(i))
												.append("='").append(attrs.getValue(i).replace("&","&amp;").replace("<","&lt;").replace("'","&apos;")).append("'")
												.toString());
				}
				rawXML.append(">");
				return;
			} else {
				_tagStack.push(eName);
			}

			Object parentObj;
			// The first element is the root and must map to a class.
			if (mainInstance == null) {
				ClassMap newObjClassMap = builder._map.getClassFromXMLTag(eName);
				if (newObjClassMap == null) 
					throw new SAXException(new StringBuffer("No se encuentra la definicion de la clase raiz que corresponde con el tag '").append(eName).append("' revisa el documento de mapeo").toString());
				mainInstance = new ClassInstance(eName,newObjClassMap);
				_setAttributes(mainInstance,attrs);
				_objStack.push(mainInstance);

				_printDebugInfo(eName,mainInstance,true);
				return;
			}

			parentObj = _objStack.peek();
			// An element inside an object becomes the member its name maps to, and that member is
			// pushed.
			if (parentObj instanceof ClassInstance) {
				ClassInstance parentInstance = (ClassInstance)parentObj;
				ClassInstance.MemberInstance parentMember =
					parentInstance.addMember(eName,parentInstance.classMap.getMemberFromXMLElement(eName));
				_objStack.push(parentMember);
				parentObj = parentMember;
			}
			if (parentObj instanceof ClassInstance.MemberInstance) {
				ClassInstance.MemberInstance parentMember = (ClassInstance.MemberInstance)parentObj;
				// Text member: its buffer goes on top so characters land in it; dataType 16 also
				// enters raw mode at depth 1 under this tag.
				if (parentMember.instance instanceof StringBuffer) {
					_objStack.push(parentMember.instance);
					if (parentMember.memberMap.dataType == 16) {
						_rawXMLStartTagCount = 1;
						_rawXMLStartTagName = eName;
					}
				} else if (parentMember.instance instanceof ClassInstance) {
					ClassInstance parentClass = (ClassInstance)parentMember.instance;
					_setAttributes(parentClass,attrs);
					_objStack.push(parentMember.instance);
				} else if (parentMember.memberMap.isCollection()) {
					_objStack.push(parentMember.instance);
				}
			} else if (parentObj instanceof HashMap ||
					   parentObj instanceof ArrayList) {
				ClassMap newObjClassMap = builder._map.getClassFromXMLTag(eName);
				ClassInstance newInstance = null;
				if (newObjClassMap == null) {
					newInstance = new ClassInstance(eName,null);
					_objStack.push(newInstance);
					_objStack.push(newInstance.instance);
				} else {
					newInstance = new ClassInstance(eName,newObjClassMap);
					_setAttributes(newInstance,attrs);
					_objStack.push(newInstance);
				}
			}
			_printDebugInfo(eName,_objStack.peek(),true);
		}
		@Override
		public void characters(final char[] buf,final int offset,final int len) {
			// Text goes to the node on top of the stack; the top tag names the element it belongs
			// to.
			Object currObj = _objStack.peek();
			String tag = (String)_tagStack.peek();

			if (currObj instanceof StringBuffer) {
				// Raw XML text outside CDATA sections is escaped again, so the member holds markup
				String text = new String(buf, offset, len);
				((StringBuffer)currObj).append(_rawXMLStartTagCount > 0 && !_inCDATA ? text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;") : text);
			} else if (currObj instanceof ClassInstance) {
				ClassInstance instance = (ClassInstance)currObj;
				MemberMap memberMap = instance.classMap.getMemberFromXMLElement(tag);
				if (memberMap != null) {
					ClassInstance.MemberInstance member = (ClassInstance.MemberInstance)instance.members.get(tag);
					if (member != null) {
						if (member.instance instanceof StringBuffer) {							
							((StringBuffer)member.instance).append(buf,offset,len);
						} else {
							R01FLog.to("r01f.xoMap")
								.warning("Los datos del texto del tag '" + tag + "' no se pueden mapear directamente a un miembro de la clase '" + instance.classMap.name + "' que no sea de un tipo basico: (String, Date, Integer, etc)!!.\r\nRevisa el documento de mapeo");
						}
					} else {
						R01FLog.to("r01f.xoMap")
								.warning("No se ha definido el miembro en el que se mapean los caracteres del tag '" + tag + "' en la clase '" + instance.classMap.name + "'");
						
					}
				}
			}

		}
		@Override
		public void startCDATA()
		throws SAXException {
			// In raw mode the CDATA markers are copied so the stored markup keeps the section.
			_inCDATA = true;
			if (_rawXMLStartTagCount > 0) {
				StringBuffer rawXML = (StringBuffer)_objStack.peek();
				rawXML.append("<![CDATA[");
			}
		}
		@Override
		public void endCDATA()
		throws SAXException {
			_inCDATA = false;
			if (_rawXMLStartTagCount > 0) {
				StringBuffer rawXML = (StringBuffer)_objStack.peek();
				rawXML.append("]]>");
			}
		}

		@Override
		public void endElement(final String namespaceURI, final String sName, final String qName) {
			String eName = sName;

			if ("".equals(eName)) eName = qName;

			// In raw mode closing tags are copied until the tag that opened it closes at depth
			// zero.
			if (_rawXMLStartTagCount > 0) {
				if (_rawXMLStartTagName.equals(eName)) _rawXMLStartTagCount--;
				if (_rawXMLStartTagCount > 0) {
					StringBuffer rawXML = (StringBuffer)_objStack.peek();
					rawXML.append(new StringBuffer("</").append(eName).append(">").toString());
					return;
				} else {
					// Mode is reset and the raw member's own element then closes as usual.
					_rawXMLStartTagCount = 0;
					_rawXMLStartTagName = null;
				}
			}

			// Each element pops its tag and its top node; a buffer, list or map on top has its
			// owner right below it, popped as well.
			String currTag = (String)_tagStack.pop();
			Object currObj = _objStack.pop();
			if (currObj instanceof StringBuffer ||
				currObj instanceof HashMap || 
				currObj instanceof ArrayList) {
				currObj = _objStack.pop();
				_printDebugInfo(eName,currObj,false);
			}

			Object parent = null;
			// The root leaves the stack empty and becomes its own parent, so no branch below links
			// it anywhere.
			if (_objStack.isEmpty()) parent = currObj;
			else parent = _objStack.peek();

			// A list takes the buffer of a text item, or the ClassInstance of an object item.
			if (parent instanceof ArrayList) {
				List theList = (List)parent;
				ClassInstance instance = (ClassInstance)currObj;
				if (instance.instance instanceof StringBuffer) {
					theList.add(instance.instance);
				} else {
					theList.add(currObj);
				}
			} else if (parent instanceof HashMap) {
				Map theMap = (Map)parent;
				ClassInstance instance = (ClassInstance)currObj;
				if (instance.instance instanceof StringBuffer) {
					theMap.put(eName,instance.instance);
				} else {
					theMap.put(_getOID(instance),currObj);
				}
			} else if (currObj instanceof ClassInstance && parent != currObj) {
				ClassInstance.MemberInstance member = (ClassInstance.MemberInstance)parent;
				member.instance = currObj;
				_objStack.pop();
			}
			_printDebugInfo(eName,currObj,false);
		}

		@Override
		public void endDocument() {
			_tagStack = null;
			_objStack = null;
		}

		/**
		 * Each attribute becomes a member found by its qualified name, holding the value as a
		 * String.
		 */
		private void _setAttributes(final ClassInstance clsInst,final Attributes attrs)
		throws SAXException {
			for(int i = 0; i < attrs.getLength(); i++) {
				ClassInstance.MemberInstance attrMemberInstance =
					clsInst.addMember(attrs.getQName(i),clsInst.classMap.getMemberFromXMLAttribute(attrs.getQName(i)));
				attrMemberInstance.instance = attrs.getValue(i);
			}
		}
		/**
		 * Returns the value of the first member marked as OID that the iteration meets.
		 */
		private Object _getOID(final ClassInstance clsInst) {
			if (clsInst == null || clsInst.members == null) return null;
			Iterator it = clsInst.members.values().iterator();
			while(it.hasNext()) {
				ClassInstance.MemberInstance currMember = (ClassInstance.MemberInstance)it.next();
				if (currMember.memberMap.isOID) return currMember.instance;
			}
			return null;
		}

		/**
		 * Trace only when the logger has a level at or below FINEST; for example opening the root
		 * at depth 0 logs "<tag>  " plus the class name, then depth becomes 1, and a close lowers
		 * the depth before printing.
		 */
		private void _printDebugInfo(final String tagName, final Object theObj, final boolean open) {
			if (R01FLog.to("r01f.xoMap").getLevel() == null) return;
			if (R01FLog.to("r01f.xoMap").getLevel().intValue() > Level.FINEST.intValue()) return;

			if (!open) _tabs--;
			StringBuffer sb = new StringBuffer("");
			for(int i = 0; i<_tabs; i++)  sb.append("\t");
			sb.append("<");
			if (!open) sb.append("/");
			sb.append(tagName);
			sb.append("> ");
			if (open) sb.append(" ");
			sb.append(theObj.getClass().getName()).append("\r\n");
			if (open) _tabs++;

			R01FLog.to("r01f.xoMap").fine(sb.toString());
		}

	}
}
