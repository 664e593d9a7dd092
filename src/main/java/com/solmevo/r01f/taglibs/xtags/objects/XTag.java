/*
 * Builds a tree of descriptors that map HTML form controls to XML nodes and attributes, and
 * generates from it JavaScript that reads the form into XML, clears its controls and validates it.
 * Children are attached through addChildXTag, which sets each child's parent link and lets an
 * array node hold only a single list child. getJavaScript walks the tree three times, once per
 * kind of script. Each pass writes this tag's main function, recurses into list and array
 * children, and appends their helper functions after it. The generated code calls the client-side
 * objects XTag, XMLNode, XMLAttribute and getNodeListFromDivs, which this class does not emit;
 * getPath and toString read the same tree for ids and debug text.
 */
package com.solmevo.r01f.taglibs.xtags.objects;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One node of the descriptor tree, with its state in public fields; nodes link downward through
 * childXTags and upward through parentXTag.
 */
public class XTag {
	/**
	 * Besides naming the XML node or attribute, this value is spliced into generated JavaScript
	 * identifiers such as oXTag<Name>, get<Name> and o<Name>, so it must form a valid identifier
	 * once capitalized.
	 */
	public String xmlTagName = null;
	/**
	 * Passed as the id to the client getElement, getElementTag and getElementList calls; for the
	 * editor kind it is written as a JavaScript variable name, and for combo and list box children
	 * it holds markers such as "-key-" or "-elem-".
	 */
	public String sourceTagID = null;
	/**
	 * Compared against the TAG_ constants below; a value matching none of them produces no line in
	 * the conversion or clearing passes.
	 */
	public int sourceTagType = 0; //0 undefined
	/**
	 * When true, the conversion pass writes the value as an XMLAttribute of the parent node; when
	 * false, it writes a child XMLNode or node text.
	 */
	public boolean isAttribute = false;
	/**
	 * Read only by the conversion pass, and only when a child's name equals its parent's name, to
	 * wrap that text in a CDATA section.
	 */
	public boolean isCDATA = false;
	/**
	 * Semicolon-separated list of validation conditions; null means the validation pass skips this
	 * control unless it is a list or an array.
	 */
	public String check = null;
	/**
	 * Set by addChildXTag; the combo attribute case and the selectText nodeText test read the
	 * parent's name through it.
	 */
	public XTag parentXTag = null;
	/**
	 * Stays null until addChildXTag is first called with a named child; the three generation
	 * passes iterate it directly.
	 */
	public List childXTags = null;
	
	//XMLTagTypes
	private static final int TAG_ELEMENT_LIST = 10;
	/**
	 * An array child yields code that loops over repeated divs, each read or cleared by the getter
	 * or clearer of its single list child.
	 */
	private static final int TAG_ELEMENT_ARRAY = 11;
	private static final int TAG_ATTRIBUTE = 20;
	private static final int TAG_ATTRIBUTE_RELATION = 21;
	private static final int TAG_ATTRIBUTE_COMBO = 22;
	private static final int TAG_ATTRIBUTE_HIDDEN = 23;
	private static final int TAG_ATTRIBUTE_CHECK = 25;
	private static final int TAG_ATTRIBUTE_EDITOR = 24;
	/**
	 * Combo and list box children describe their key, text and element names through marker
	 * children, identified by their sourceTagID values.
	 */
	private static final int TAG_ELEMENT_COMBO = 30;
	private static final int TAG_ELEMENT_LIST_BOX = 50;

   /**
    * Placeholder name and id, so a bare instance still prints and yields non-null identifiers.
    */
   public XTag() {
   	this("-sinNombre-","-sinNombre-");
   }
   public XTag(String newXMLTagName, String newSourceTagID) {
	   xmlTagName = newXMLTagName;
	   sourceTagID = newSourceTagID;
   }
   /**
    * The control id is taken from the XML name, so the form control must carry the same id as the
    * XML tag.
    */
   public XTag(String newXMLTagName, int newSourceTagType, String newCheck) {
	   xmlTagName = newXMLTagName;
	   sourceTagID = newXMLTagName;
	   sourceTagType = newSourceTagType;
	   check = newCheck;
   }

   public XTag(String newXMLTagName, String newSourceTagID, int newSourceTagType, String newCheck) {
      this(newXMLTagName, newSourceTagID);
      sourceTagType = newSourceTagType;
      check = newCheck;
   }

   public XTag(String newXMLTagName, String newSourceTagID, int newSourceTagType, String newCheck, boolean newIsAttribute, boolean newIsCDATA) {
      this(newXMLTagName, newSourceTagID, newSourceTagType, newCheck);
      isAttribute = newIsAttribute;
      // isCDATA is kept false for attributes, because CDATA wrapping applies only to node text.
      if (!isAttribute) isCDATA = newIsCDATA;
   }

   public void addChildXTag(String theXMLTagName, String theSourceTagId, int theSourceTagType, String theCheck, boolean theIsAttribute, boolean theIsCDATA) {
   	// A missing name or id makes the call do nothing, without an error; all other arguments go
   	// unchecked to the full constructor.
   	if (theXMLTagName == null || theSourceTagId == null) return;
   	XTag childXTag = new XTag(theXMLTagName, theSourceTagId, theSourceTagType, theCheck, theIsAttribute, theIsCDATA);
   	this.addChildXTag(childXTag);
   }
   
   public void addChildXTag(XTag childXTag) {
   	// A null child, or a child without a name, is dropped, because every generation pass builds
   	// identifiers from the name.
   	if (childXTag == null || childXTag.xmlTagName == null) return;
   	// The parent link is set before the array checks, so a child rejected below still points at
   	// this tag.
   	childXTag.parentXTag = this;
   	
   	// An array takes one child only, which must be a list; later children are always rejected
   	// because the list is no longer empty.
   	if (this.childXTags == null) {
   		// The list is created on the first named child, even when the array rules below then
   		// reject that child.
   		this.childXTags = new ArrayList();
   	}
   	//Controles para descartar hijos no validos
   	if (this.sourceTagType == TAG_ELEMENT_ARRAY) { //No puede haber más que un elemento dentro de un array
   		// Example: for an array, a first child of type 10 is stored; a second child of type 10
   		// stops here, and a first child of type 30 stops on the next line.
   		if (!this.childXTags.isEmpty()) return;
   		if (childXTag.sourceTagType != TAG_ELEMENT_LIST) return; //El unico elemento que se puede añadir es un TAG_ELEMENT_LIST
   	}
   	this.childXTags.add(childXTag);
   }
	
	/**
	 * Concatenates the three passes in a fixed order: conversion, then clearing, then validation.
	 * Each section starts with a separator comment line and holds this tag's function followed by
	 * every nested helper function.
	 */
	public String getJavaScript(){
		StringBuffer sb = new StringBuffer();
		
		//Obtener XML a partir de HTML
		R01FLog.to("r01f.xTags").finest("Generando JavaScript xTags de obtencion de XML a partir de HTML");
		sb.append("\r\n//__________________________________________________________\\\r\n");
		String xmlConversion = _getXMLConversionJavaScript();
		sb.append(xmlConversion);
		
		//Limpiar controles HTML
		R01FLog.to("r01f.xTags").finest("Generando JavaScript xTags de limpiado de controles HTML");
		sb.append("//__________________________________________________________\\\r\n");
		String clearControlsJS = _getClearControlsJavaScript();
		sb.append(clearControlsJS);

		//Validacion de formularios
		R01FLog.to("r01f.xTags").finest("Generando JavaScript xTags de validacion de formularios");
		sb.append("//__________________________________________________________\\\r\n");
		String validateFormJS = _getFormValidationJavaScript();
		sb.append(validateFormJS);

		return sb.toString();
	}
	/**
	 * Emits get<Name>(div<Name>), which returns an XMLNode built from the controls in the div,
	 * plus the helper functions that its children need. Helpers are gathered in a separate buffer
	 * and appended after the main function, so that the function bodies do not nest.
	 */
	private String _getXMLConversionJavaScript(){
		StringBuffer sbAdditionalFunctions = null;
		StringBuffer sb = new StringBuffer();
		sbAdditionalFunctions = new StringBuffer();
		// The name of the client XTag wrapper variable; every child line reaches its control
		// through it, for example oXTag<Name>.getElement("id").
		String xTagVar = new StringBuffer().append("oXTag").append(StringUtils.capitalizeFirstLetter(xmlTagName)).toString();
		String capitXMLTagName = StringUtils.capitalizeFirstLetter(xmlTagName);
		
		// With no name, an alert script is returned in place of any function.
		if (xmlTagName == null)
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
	
		//Generar la funcion principal y guardar las funciones adicionales en un StringBuffer a parte
		sb.append(new StringBuffer().append("function get").append(capitXMLTagName).append("(div").append(capitXMLTagName).append(") {\r\n" ).toString());
		// The wrapper and the XMLNode are declared first, because each child line below adds to
		// that node and the function returns it at the end.
		sb.append(new StringBuffer().append("\tvar ").append(xTagVar).append(" = new XTag(div").append(capitXMLTagName).append(");\r\n").toString());
		sb.append(new StringBuffer().append("\tvar ").append(xmlTagName).append(" = new XMLNode(\"").append(xmlTagName).append("\");\r\n\r\n").toString());
		
		//Generar el código JS para cada uno de los componentes
		//Recorrer cada componente del formulario
		Iterator it = this.childXTags.iterator();
		
		// Children are handled in list order, so attributes and nodes appear in the generated XML
		// in the order they were added.
		while (it.hasNext()) {
			XTag currChildXTag = (XTag) it.next();
			R01FLog.to("r01f.xTags").finest(new StringBuffer().append("\tJavaScript para el miembro: ").append(currChildXTag.sourceTagID).append(":").append(currChildXTag.xmlTagName).append(": ").append(currChildXTag.childXTags).toString());
			
			String capMember = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			
			switch (currChildXTag.sourceTagType) {
				case XTag.TAG_ELEMENT_LIST:
						// A list child is read by calling its own getter on the child div, and
						// that getter is generated by recursing into the child.
						sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( get").append(capMember).append("(").append(xTagVar).append(".getElement(\"").append(currChildXTag.sourceTagID).append("\")) );\r\n").toString());
						sbAdditionalFunctions.append(currChildXTag._getXMLConversionJavaScript());
						
						break;
				case XTag.TAG_ELEMENT_ARRAY:
						if (currChildXTag.childXTags != null){
							XTag listXTag = (XTag) currChildXTag.childXTags.get(0);
							// The client receives the array's repeated divs, found from the array
							// id and the list id, together with the array's name and the list
							// getter's name as a string. Recursing into the array then defines
							// that getter through the array's single list child.
							sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( getNodeListFromDivs(").append(xTagVar).append(".getElementList(\"").append(currChildXTag.sourceTagID).append("\",\"").append(listXTag.sourceTagID).append("\")").append(",\"").append(currChildXTag.xmlTagName).append("\",\"get").append(StringUtils.capitalizeFirstLetter(listXTag.xmlTagName)).append("\") );\r\n").toString());
							sbAdditionalFunctions.append(currChildXTag._getXMLConversionJavaScript());
						}
						break;
				case XTag.TAG_ATTRIBUTE:
				case XTag.TAG_ATTRIBUTE_RELATION:
				case XTag.TAG_ATTRIBUTE_COMBO:
				case XTag.TAG_ATTRIBUTE_HIDDEN:
				case XTag.TAG_ATTRIBUTE_CHECK:
						// Attribute-like kinds become an XMLAttribute when isAttribute is set;
						// otherwise they become node text or a child node.
						if (currChildXTag.isAttribute){
							sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addAttribute( new XMLAttribute(\"").append(currChildXTag.xmlTagName).append("\",").append(xTagVar).append(".getElement(\"").append(currChildXTag.sourceTagID).append("\")) );\r\n").toString());
						} else {
							String elemValue = new StringBuffer().append(xTagVar).append(".getElement(\"").append(currChildXTag.sourceTagID).append("\")").toString();
							// A child named like its parent, ignoring case, supplies this node's
							// own text. Example: child "title" under "title" gives title.nodeText
							// = oXTagTitle.getElement("id"), with CDATA markers around it when
							// isCDATA is set.
							if (currChildXTag.xmlTagName.equalsIgnoreCase(xmlTagName)){
								//Si es un CDATA se rodea el elemento con el xml de cdata
								if (currChildXTag.isCDATA) elemValue = new StringBuffer().append("\"<![CDATA[\" + ").append(elemValue).append(" + \"]]>\"").toString();
								sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".nodeText = ").append(elemValue).append(";\r\n").toString());
							} else
								sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( new XMLNode(\"").append(currChildXTag.xmlTagName).append("\",").append(elemValue).append(") );\r\n").toString());
						}
						break;						
				case XTag.TAG_ATTRIBUTE_EDITOR:
						// For the editor kind, sourceTagID is emitted as a variable name, and its
						// getHTML() result is always wrapped in CDATA inside a child node.
						sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( new XMLNode(\"").append(currChildXTag.xmlTagName).append("\",\"<![CDATA[\" + ").append(currChildXTag.sourceTagID).append(".getHTML() + \"]]>\") );\r\n").toString());
						break;
				case XTag.TAG_ELEMENT_COMBO:
						XTag keyXTag = null;
						XTag selectTextXTag = null;
						
						//Si es un atributo se añade el codigo seleccionado en el combo como atributo del elemento
						if (currChildXTag.isAttribute){
							String arrayVar = new StringBuffer().append("o").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).toString();
							// Emits inline code, not a helper, that reads the "codigo" entry of
							// the combo value and adds it as an attribute of this node; the
							// wrapper variable is named from the parent's name, which is this tag.
							sb.append(new StringBuffer().append("\tvar ").append(arrayVar).append(" = oXTag").append(StringUtils.capitalizeFirstLetter(currChildXTag.parentXTag.xmlTagName)).append(".getElement(\"").append(currChildXTag.sourceTagID).append("\");\r\n").toString());
							sb.append(new StringBuffer().append("\tif (").append(arrayVar).append(" != null) {\r\n").toString());
							sb.append(new StringBuffer().append("\t\tvar value = ").append(arrayVar).append("[\"codigo\"];\r\n").toString());
							sb.append(new StringBuffer().append("\t\t").append(xmlTagName).append(".addAttribute( new XMLAttribute(\"").append(currChildXTag.xmlTagName==null?"cod":currChildXTag.xmlTagName).append("\",value) );\r\n").toString());
							sb.append("\t}\r\n");
							
						} else {
						
							//Recuperar los elementos clave y descripcion de los hijos del componente
							Iterator it2 = currChildXTag.childXTags == null ? new ArrayList().iterator() : currChildXTag.childXTags.iterator();
							XTag currVirtualXTag;
							// Marker children are found by id, ignoring case; children with a null
							// id are skipped, and when a marker repeats, the last one wins.
							while (it2.hasNext()) {
								currVirtualXTag = (XTag) it2.next();
								if (currVirtualXTag.sourceTagID == null) continue;
								if (currVirtualXTag.sourceTagID.equalsIgnoreCase("-key-")) keyXTag = currVirtualXTag;
								if (currVirtualXTag.sourceTagID.equalsIgnoreCase("-selectText-")) selectTextXTag  = currVirtualXTag;
							}
							
							// Without a "-selectText-" marker, the helper puts only the combo's
							// "codigo" value into the node text, and any "-key-" marker is
							// ignored.
							if (selectTextXTag == null) {
								sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( get").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).append("Combo(").append(xTagVar).append(") );\r\n").toString());
							
								String arrayVar = new StringBuffer().append("o").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).toString();
								String codVar = currChildXTag.xmlTagName + "Cod";
								String valueVar = currChildXTag.xmlTagName + "Value";
								sbAdditionalFunctions.append(new StringBuffer().append("function get").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).append("Combo(oXTag) {\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\tvar ").append(arrayVar).append(" = oXTag.getElement(\"").append(currChildXTag.sourceTagID).append("\");\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\tif (").append(arrayVar).append(" != null) {\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\t\tvar value = ").append(arrayVar).append("[\"codigo\"];\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\t\tvar ").append(currChildXTag.xmlTagName).append(" = new XMLNode(\"").append(currChildXTag.xmlTagName).append("\");\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".nodeText = value;\r\n").toString());
								sbAdditionalFunctions.append("\t}\r\n");
								sbAdditionalFunctions.append(new StringBuffer().append("\treturn ").append(currChildXTag.xmlTagName).append(";\r\n").toString());
								sbAdditionalFunctions.append("}\r\n");
							} else {
								// With a text marker, the helper reads both "codigo" and
								// "descripcion" and places each according to its marker.
								sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( get").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).append("Combo(").append(xTagVar).append(") );\r\n").toString());
							
								String arrayVar = new StringBuffer().append("o").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).toString();
								String codVar = currChildXTag.xmlTagName + "Cod";
								String valueVar = currChildXTag.xmlTagName + "Value";
								sbAdditionalFunctions.append(new StringBuffer().append("function get").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).append("Combo(oXTag) {\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\tvar ").append(arrayVar).append(" = oXTag.getElement(\"").append(currChildXTag.sourceTagID).append("\");\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\tif (").append(arrayVar).append(" != null) {\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\t\tvar ").append(codVar).append(" = ").append(arrayVar).append("[\"codigo\"];\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\t\tvar ").append(valueVar).append(" = ").append(arrayVar).append("[\"descripcion\"];\r\n").toString());
								sbAdditionalFunctions.append(new StringBuffer().append("\t\tvar ").append(currChildXTag.xmlTagName).append(" = new XMLNode(\"").append(currChildXTag.xmlTagName).append("\");\r\n").toString());
								
								// The key goes into an attribute or a child node as its marker
								// says; with no key marker, the code becomes the node text.
								if (keyXTag != null) {	
									//Si el componente es un atributo se añade el elemento relacionado con el
									if (keyXTag.isAttribute){
										sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".addAttribute( new XMLAttribute(\"").append(keyXTag.xmlTagName).append("\",").append(codVar).append(") );\r\n").toString());
									} else {
										//Si el componente no es un atributo se añade el elemento correspondiente con la clave del componente.
										sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".addNode( new XMLNode(\"").append(keyXTag.xmlTagName).append("\",").append(codVar).append(") );\r\n").toString());
									}
								} else {
									//Si el elemento es una etiqueta se añade en el contenido de la etiqueta
									sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".nodeText = ").append(codVar).append(";\r\n").toString());
								}
								//Si hay un componente desde el que sacar la descripción del elemento
								if (selectTextXTag != null) {
									//Si el componente es un atributo se añade el elemento relacionado con el
									if (selectTextXTag.isAttribute){
										sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".addAttribute( new XMLAttribute(\"").append(selectTextXTag.xmlTagName).append("\",").append(valueVar).append(") );\r\n").toString());
									} else if ((keyXTag != null) && (selectTextXTag.xmlTagName.equalsIgnoreCase(selectTextXTag.parentXTag.xmlTagName))) {
										//Si el componente se muestra como nodetext
										sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".nodeText = ").append(valueVar).append(";\r\n").toString());
									} else {
										//Si el componente no es un atributo se añade el elemento correspondiente con la descripción del componente.
										sbAdditionalFunctions.append(new StringBuffer().append("\t\t").append(currChildXTag.xmlTagName).append(".addNode( new XMLNode(\"").append(selectTextXTag.xmlTagName).append("\",").append(valueVar).append(") );\r\n").toString());
									}
								}
								sbAdditionalFunctions.append("\t}\r\n");
								sbAdditionalFunctions.append(new StringBuffer().append("\treturn ").append(currChildXTag.xmlTagName).append(";\r\n").toString());
								sbAdditionalFunctions.append("}\r\n");
							}
						}
						
						break;
				case XTag.TAG_ELEMENT_LIST_BOX:
						sb.append(new StringBuffer().append("\t").append(xmlTagName).append(".addNode( get").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).append("CheckList(").append(xTagVar).append(") );\r\n").toString());
						
						XTag elem = null;
						XTag valueElem = null;
						XTag textElem = null;
						//Recorrer la info de xml y recuperar elemento, clave y descripcion
						Iterator it3 = currChildXTag.childXTags.iterator();
						XTag currXMLElem;
						// The list box element, value and text names come from the "-elem-",
						// "-value-" and "-text-" marker children.
						while (it3.hasNext()) {
							currXMLElem = (XTag) it3.next();
							if (currXMLElem.sourceTagID == null) continue;
							if (currXMLElem.sourceTagID.equalsIgnoreCase("-elem-")) elem = currXMLElem;
							if (currXMLElem.sourceTagID.equalsIgnoreCase("-value-")) valueElem  = currXMLElem;
							if (currXMLElem.sourceTagID.equalsIgnoreCase("-text-")) textElem  = currXMLElem;
						}

						//Generar codigo JS de obtencion de datos por cada elemento seleccionado
						sbAdditionalFunctions.append(new StringBuffer().append("function get").append(StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)).append("CheckList(oXTag) {\r\n").toString());
						
						sbAdditionalFunctions.append(new StringBuffer().append("\tvar elements = new XMLNode(\"").append(currChildXTag.xmlTagName).append("\");\r\n").toString());
						sbAdditionalFunctions.append(new StringBuffer().append("\tvar oChecks = oXTag.getElementTag(\"").append(currChildXTag.sourceTagID).append("/element\");\r\n").toString());
						sbAdditionalFunctions.append(new StringBuffer().append("\tvar oTexts = oXTag.getElementTag(\"").append(currChildXTag.sourceTagID).append("/elementTXT\");\r\n").toString());
						// A single checkbox has no length, so it and its text field are wrapped in
						// arrays, letting the loop below handle one control or many alike.
						sbAdditionalFunctions.append("\tif (oChecks != null && !oChecks.length) {\r\n");
						sbAdditionalFunctions.append("\t\toChecks = new Array(oChecks);\r\n");
						sbAdditionalFunctions.append("\t\toTexts = new Array(oTexts);\r\n");
						sbAdditionalFunctions.append("\t}\r\n");
						sbAdditionalFunctions.append("\tif (oChecks != null && oChecks.length) {\r\n");

						sbAdditionalFunctions.append("\t\tvar currCheckXML;\r\n");
						sbAdditionalFunctions.append("\t\tfor (var i=0; i<oChecks.length; i++) {\r\n");
						sbAdditionalFunctions.append("\t\t\tif (oChecks[i].checked) {\r\n");
						
						sbAdditionalFunctions.append(new StringBuffer().append("\t\t\t\tcurrCheckXML = new XMLNode(\"").append(elem.xmlTagName).append("\");\r\n").toString());
						if (valueElem.isAttribute)
							sbAdditionalFunctions.append(new StringBuffer().append("\t\t\t\tcurrCheckXML.addAttribute( new XMLAttribute(\"").append(valueElem.xmlTagName).append("\",oChecks[i].value) );\r\n").toString());
						else
							sbAdditionalFunctions.append(new StringBuffer().append("\t\t\t\tcurrCheckXML.addNode( new XMLNode(\"").append(valueElem.xmlTagName).append("\",oChecks[i].value) );\r\n").toString());
						
						// Texts are matched to checkboxes by position, and an empty text adds
						// nothing to the element.
						sbAdditionalFunctions.append("\t\t\t\tif (oTexts[i].value != \"\")\r\n");
						if (textElem.isAttribute)
							sbAdditionalFunctions.append(new StringBuffer().append("\t\t\t\t\tcurrCheckXML.addAttribute( new XMLAttribute(\"").append(textElem.xmlTagName).append("\",oTexts[i].value) );\r\n").toString());
						else if (textElem.xmlTagName.equalsIgnoreCase(elem.xmlTagName))
							sbAdditionalFunctions.append("\t\t\t\t\tcurrCheckXML.nodeText = oTexts[i].value;\r\n");
						else
							sbAdditionalFunctions.append(new StringBuffer().append("\t\t\t\t\tcurrCheckXML.addNode( new XMLNode(\"").append(textElem.xmlTagName).append("\",oTexts[i].value) );\r\n").toString());
						
						sbAdditionalFunctions.append("\t\t\t\telements.addNode( currCheckXML )\r\n");
						
						sbAdditionalFunctions.append("\t\t\t}\r\n");
						sbAdditionalFunctions.append("\t\t}\r\n");

						sbAdditionalFunctions.append("\t}\r\n");
						sbAdditionalFunctions.append("\treturn elements;\r\n");
						sbAdditionalFunctions.append("}\r\n");
						break;
			}
		}
		// The main function returns the built node, and the helpers collected from all children
		// follow it.
		sb.append(new StringBuffer().append("\treturn ").append(xmlTagName).append(";\r\n").toString());
		sb.append("}\r\n");
		sb.append("\r\n");
		sb.append(sbAdditionalFunctions.toString());
		
		R01FLog.to("r01f.xTags").finest(sb.toString());
		return sb.toString();
	}

	/**
	 * Emits clear<Name>(div<Name>), which resets every control in the div, followed by the clear
	 * functions of nested lists. Children of type 22 have no case here and emit no clearing line.
	 */
	private String _getClearControlsJavaScript(){
		StringBuffer sbAdditionalFunctions = null;
		StringBuffer sb = new StringBuffer();
		sbAdditionalFunctions = new StringBuffer();
		String xTagVar = new StringBuffer().append("oXTag").append(StringUtils.capitalizeFirstLetter(xmlTagName)).toString();
		String capitXMLTagName = StringUtils.capitalizeFirstLetter(xmlTagName);
		
		if (xmlTagName == null)
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";

		//Generar la funcion principal y guardar las funciones adicionales en un StringBuffer a parte
		sb.append(new StringBuffer().append("function clear").append(capitXMLTagName).append("(div").append(capitXMLTagName).append(") {\r\n" ).toString());
		sb.append(new StringBuffer().append("\tvar ").append(xTagVar).append(" = new XTag(div").append(capitXMLTagName).append(");\r\n").toString());
		
		//Generar el código JS para cada uno de los componentes
		//Recorrer cada componente del formulario
		Iterator it = this.childXTags.iterator();
		
		while (it.hasNext()) {
			XTag currChildXTag = (XTag) it.next();
			
			String capElem = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			
			switch (currChildXTag.sourceTagType) {
				case XTag.TAG_ELEMENT_LIST:
						sb.append(new StringBuffer().append("\tclear").append(capElem).append("( ").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("\") );\r\n").toString());
						sbAdditionalFunctions.append(currChildXTag._getClearControlsJavaScript());
						break;
				case XTag.TAG_ELEMENT_ARRAY:
						// For arrays, the recursion goes into the single list child, so the loop
						// can call clear<ListName> on each repeated div.
						if (currChildXTag.childXTags != null){
							XTag listXTag = (XTag) currChildXTag.childXTags.get(0);
							
							String divListName = new StringBuffer().append("div").append(capElem).append("List").toString();
							String itName = new StringBuffer().append("it").append(capElem).toString();
							String childCapName = StringUtils.capitalizeFirstLetter(listXTag.xmlTagName);
							
							sb.append(new StringBuffer().append("\t").append(divListName).append(" = ").append(xTagVar).append(".getElementList(\"").append(currChildXTag.sourceTagID).append("\",\"").append(listXTag.sourceTagID).append("\");\r\n").toString());
							sb.append(new StringBuffer().append("\tfor(var ").append(itName).append("=0; ").append(itName).append(" < ").append(divListName).append(".length; ").append(itName).append("++) \r\n").toString());
							sb.append(new StringBuffer().append("\t\tclear").append(childCapName).append("(").append(divListName).append("[").append(itName).append("]);\r\n").toString());
							sbAdditionalFunctions.append(listXTag._getClearControlsJavaScript());
						}
						break;
				case XTag.TAG_ATTRIBUTE:
				case XTag.TAG_ATTRIBUTE_RELATION:
				case XTag.TAG_ATTRIBUTE_HIDDEN:
				case XTag.TAG_ATTRIBUTE_CHECK:
						// Plain controls are reset by setting their value to an empty string.
						sb.append(new StringBuffer().append("\t").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("\").value = '';\r\n").toString());
						break;						
				case XTag.TAG_ATTRIBUTE_EDITOR:
						sb.append(new StringBuffer().append("\t").append(currChildXTag.sourceTagID).append(".setHTML('');\r\n").toString());
						break;
				case XTag.TAG_ELEMENT_COMBO:
					{
						// The '/' characters of the id are replaced with '_' because '/' cannot
						// appear in a JavaScript identifier; example: "data/country" becomes
						// data_countryOptions.
						String optionsVar = new StringBuffer(currChildXTag.sourceTagID.replace('/','_')).append("Options").toString();
						// The selection index is reset first, and then each option is deselected,
						// so that list boxes allowing several selections are also emptied.
						sb.append(
								new StringBuffer().append("\t").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("\").selectedIndex = -1;\r\n")	
								.toString());
						sb.append(
								new StringBuffer().append("\tvar ").append(optionsVar).append(" = ").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("\").options;\r\n")
								.toString());
						sb.append(
								new StringBuffer().append("\tif(").append(optionsVar).append(" != null) { \r\n")
								.toString());
						sb.append(
								new StringBuffer().append("\t\tfor(var opt=0; opt < ").append(optionsVar).append(".length; opt++) { \r\n")
								.toString());
								sb.append(
										new StringBuffer().append("\t\t\t").append(optionsVar).append("[opt].selected = false;\r\n")
										.toString());
								sb.append(
										new StringBuffer().append("\t\t}\r\n")
										.toString());
						sb.append(
								new StringBuffer().append("\t}\r\n")
								.toString());
						break;
					}
				case XTag.TAG_ELEMENT_LIST_BOX:
					{
						sb.append(new StringBuffer().append("\tvar oChecks = ").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("/element\");\r\n").toString());
						// A lone checkbox is wrapped in an array so that one loop unchecks every
						// box.
						sb.append("\tif (oChecks != null && !oChecks.length) oChecks = new Array(oChecks);\r\n");
						sb.append("\tif (oChecks != null && oChecks.length) {\r\n");
						sb.append("\t\tfor (var i=0; i<oChecks.length; i++) oChecks[i].checked = false;\r\n");
						sb.append("\t}\r\n");
						break;
					}
			}
		}
		sb.append("}\r\n");
		sb.append("\r\n");
		sb.append(sbAdditionalFunctions.toString());
		
		R01FLog.to("r01f.xTags").finest(sb.toString());
		return sb.toString();
	}

	/**
	 * Emits validate<Name>(div<Name>), which returns whether the controls pass their checks,
	 * followed by the validators of nested lists and arrays.
	 */
	private String _getFormValidationJavaScript(){
		StringBuffer sbAdditionalFunctions = null;
		StringBuffer sb = new StringBuffer();
		sbAdditionalFunctions = new StringBuffer();
		String xTagVar = new StringBuffer().append("oXTag").append(StringUtils.capitalizeFirstLetter(xmlTagName)).toString();
		String capitXMLTagName = StringUtils.capitalizeFirstLetter(xmlTagName);
		
		if (xmlTagName == null)
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		
		//Generar la funcion principal y guardar las funciones adicionales en un StringBuffer a parte
		sb.append(new StringBuffer().append("function validate").append(capitXMLTagName).append("(div").append(capitXMLTagName).append(") {\r\n" ).toString());
		// valid starts true and is only ever combined downward, so any failing nested validator
		// leaves it false.
		sb.append("\tvar valid = true;\r\n");
		sb.append(new StringBuffer().append("\tvar ").append(xTagVar).append(" = new XTag(div").append(capitXMLTagName).append(");\r\n").toString());
		sb.append("\tvar oCtrl = null;\r\n");
		sb.append("\tvar oCtrlValue = null;\r\n");

		//Generar el código JS para cada uno de los componentes
		//Recorrer cada componente del formulario
		Iterator it = this.childXTags.iterator();
		
		while (it.hasNext()) {
			XTag currChildXTag = (XTag) it.next();
			
			//El elemento y los arrays se validan porque en su interior tendrán algún componente a validar
			if ((currChildXTag.sourceTagType != XTag.TAG_ELEMENT_LIST)
			  &&(currChildXTag.sourceTagType != XTag.TAG_ELEMENT_ARRAY)
			  &&(currChildXTag.check == null))
				continue;
			
			String capElem = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			
			if (currChildXTag.sourceTagType == XTag.TAG_ELEMENT_LIST) {
				// JavaScript's bitwise & evaluates both sides, so every nested validator runs even
				// after an earlier one has failed.
				sb.append(new StringBuffer().append("\tvalid = valid & validate").append(capElem).append("( ").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("\") );\r\n").toString());
				sbAdditionalFunctions.append(currChildXTag._getFormValidationJavaScript());
				
			} else if (currChildXTag.sourceTagType == XTag.TAG_ELEMENT_ARRAY) {
				if (currChildXTag.childXTags != null){
					XTag listXTag = (XTag) currChildXTag.childXTags.get(0);
					
					String divListName = new StringBuffer().append("div").append(capElem).append("List").toString();
					String itName = new StringBuffer().append("it").append(capElem).toString();
					String childCapName = StringUtils.capitalizeFirstLetter(listXTag.xmlTagName);
					
					sb.append(new StringBuffer().append("\t").append(divListName).append(" = ").append(xTagVar).append(".getElementList(\"").append(currChildXTag.sourceTagID).append("\",\"").append(listXTag.sourceTagID).append("\");\r\n").toString());
					sb.append(new StringBuffer().append("\tfor(var ").append(itName).append("=0; ").append(itName).append(" < ").append(divListName).append(".length; ").append(itName).append("++) \r\n").toString());
					sb.append(new StringBuffer().append("\t\tvalid = valid & validate").append(childCapName).append("(").append(divListName).append("[").append(itName).append("]);\r\n").toString());
					sbAdditionalFunctions.append(listXTag._getFormValidationJavaScript());
				}
			} else if (currChildXTag.check != null) {
				//Procesar las propiedades del elemento para la validacion del formulario
				StringTokenizer st = new StringTokenizer(currChildXTag.check, ";");
				// The check is split on ';'; example: "notNull;other" yields two conditions, but
				// only notNull, ignoring case, emits any code.
				String[] conditions = new String[st.countTokens()];
				
				for (int i = 0; st.hasMoreTokens(); i++)
					conditions[i] = st.nextToken();
				
				sb.append(new StringBuffer().append("\toCtrl = ").append(xTagVar).append(".getElementTag(\"").append(currChildXTag.sourceTagID).append("\");\r\n").toString());
				sb.append(new StringBuffer().append("\toCtrlValue = ").append(xTagVar).append(".getElement(\"").append(currChildXTag.sourceTagID).append("\");\r\n").toString());
				
				for (int i = 0; i < conditions.length; i++)
				{
					if (conditions[i].equalsIgnoreCase("notNull"))
					{
						// An empty string, or an array whose "codigo" entry is empty, focuses the
						// control and returns at once, so later controls in this function are not
						// checked.
						sb.append("\tif ((oCtrlValue.constructor == String && oCtrlValue == '') || (oCtrlValue.constructor == Array && oCtrlValue[\"codigo\"] == '')) {valid = false; oCtrl.focus(); return valid;}\r\n");
					}
				}
			}
		}
		sb.append("\treturn valid;\r\n");
		sb.append("}\r\n");
		sb.append("\r\n");
		sb.append(sbAdditionalFunctions.toString());

		R01FLog.to("r01f.xTags").finest(sb.toString());
		return sb.toString();
	}
	
	/**
	 * Prepends each ancestor's id followed by a dot while walking parent links up to the root.
	 * Example: root "form", child "address", grandchild "street" gives "form.address.street"; a
	 * null id is appended as the text "null".
	 */
	public String getPath() {
		StringBuffer sb = new StringBuffer();
		XTag crawler = null;
		sb.append(this.sourceTagID);
		crawler = this.parentXTag;
		if (crawler != null)
			for (; crawler != null; crawler = crawler.parentXTag) {
				sb.insert(0,new StringBuffer().append(crawler.sourceTagID).append(".").toString());
				continue;
			}
		return sb.toString();
	}

	/**
	 * Returns the recursive dump of this tag and all of its descendants.
	 */
	public String toString() {
		return _printDebugInfo(this,0);
	}
	
	/**
	 * Prints each field on its own line with one tab per depth level, ends each tag with a rule
	 * line, and then prints the children one level deeper. Example: a grandchild of the printed
	 * tag is indented by two tabs.
	 */
	private static String _printDebugInfo(XTag xTag, int identation) {
		if (xTag == null) return "";
		StringBuffer sb = new StringBuffer("");
		String strIdent = "";
		for (int i=0; i<identation; i++) strIdent += "\t";
			
			XTag currChild = null;
			
			sb.append(new StringBuffer().append(strIdent).append("XMLTagName = ").append(xTag.xmlTagName).append("\r\n").toString());
			sb.append(new StringBuffer().append(strIdent).append("SourceTagID = ").append(xTag.sourceTagID).append("\r\n").toString());
			sb.append(new StringBuffer().append(strIdent).append("SourceTagType = ").append(xTag.sourceTagType).append("\r\n").toString());
			sb.append(new StringBuffer().append(strIdent).append("Check = ").append(xTag.check).append("\r\n").toString());
			sb.append(new StringBuffer().append(strIdent).append("isAttribute = ").append(xTag.isAttribute).append("\r\n").toString());
			sb.append(new StringBuffer().append(strIdent).append("isCDATA = ").append(xTag.isCDATA).append("\r\n").toString());
			sb.append(new StringBuffer().append(strIdent).append("________________________________________\r\n").toString());

			if (xTag.childXTags != null) {
				// Depth is raised once before the loop, so all children of the same tag share the
				// same indentation.
				identation++;
				Iterator it = xTag.childXTags.iterator();
				while (it.hasNext()){
					currChild = (XTag) it.next();
					sb.append(_printDebugInfo(currChild, identation));
				}
			}
		return sb.toString();
	}
}
