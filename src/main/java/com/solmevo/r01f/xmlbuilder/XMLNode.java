package com.solmevo.r01f.xmlbuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Representa un nodo XML.
 * 
 * @see XMLAttribute
 */
public class XMLNode
{


    private String name;
    private String value;
    private boolean isCDATA;
    private HashMap nodesMap;
    private HashMap attrsMap;
    private ArrayList attributes;
    private ArrayList subNodes;
    
    
/**
 * Construye un nodo vacio.
 */
    public XMLNode() {
    }
    
    
    
/**
 * Construye un nodo vacio. Indicando si el texto es de tipo CDATA.
 *
 */
	public XMLNode( boolean newIsCDATA ) {
		isCDATA = newIsCDATA;
	}
	
	
	
/**
 * Construye un nodo con nombre.
 * 
 * @param newNodeName Nombre del nodo.
 */
	public XMLNode( String newNodeName ) { 
		name = newNodeName; 
	}


	
/**
 * Construye el nodo con nombre y valor.
 * 
 * @param newNodeName Nombre del nodo.
 * @param newNodeValue Valor del nodo.
 */
	public XMLNode( String newNodeName, String newNodeValue ) {
		name = newNodeName;
		value = newNodeValue;
	}



/**
 * Construye un nodo con nombre.
 * Indicando si el texto es de tipo CDATA.
*
 * @param newNodeName Nombre del nodo.
 * @param newIsCDATA   Indica si el nodo es tipo CDATA
 */
	public XMLNode( String newNodeName, boolean newIsCDATA ) {
		this( newNodeName ); 
		isCDATA = newIsCDATA;
	}

/**
 * Construye un nodo con nombre y valor.
 * Indicando si el texto es de tipo CDATA.
 * 
 * @param newNodeName Nombre del nodo.
 * @param newNodeValue   Valor del nodo
 * @param newIsCDATA  Indicando si el texto es de tipo CDATA
 */
public XMLNode( String newNodeName, String newNodeValue, boolean newIsCDATA ) {
    this(newNodeName, newNodeValue);
    isCDATA = newIsCDATA;
}


/**
 * Dice el nombre del nodo. Si el nodo aun no tiene nombre, se devuelve una cadena vacia.
 * 
 * @return Nombre del nodo.
 */
	public String getNodeName() {
		return (name == null) ? "" : name; 
	}



/**
 * Asigna un nombre al nodo.
 *
 * @param inName
 */
    public void setNodeName( String inName ) {
		name = inName;
    }



/**
 * Dice el valor del nodo.
 * 
 * @return El valor del nodo. Si no se le ha asignado valor se devuelve un string vacio.
 */
    public String getNodeValue() {
		return (value == null) ? "" : value;
    }



/**
 * Asigna un valor al nodo.
 * 
 * @param newValue
 */
    public void setNodeValue( String newValue ) {
		value = newValue;
    }

    
    /**
     * Dice si el valor del nodo es tipo CDATA
     */
    public boolean isCDATA()
    {
    	return isCDATA;
    }
    
    /**
     * Asigna el nodo como tipo CDATA
     * @param newIsCDATA
     */
    public void setCDATA( boolean newIsCDATA ) {
		isCDATA = newIsCDATA;
    }


/**
 * Dice los sub-nodos que componen a este nodo.
 * Si no hay sub-nodos, se devuelve null
 * 
 * @return Los sub-nodos de este nodo.
 */
    public List getSubNodes() { 
		return subNodes;
    }



/**
 * Busca un sub-nodo por su nombre. En caso de no existir el nodo se devuelve null.
 * 
 * @param nodeName Nombre del nodo.
 * @return El sub-nodo con el nombre dado.
 */
    public XMLNode getSubNode( String nodeName ) {
		if (nodesMap == null) return null;
		return (XMLNode)nodesMap.get( nodeName );
    }



/**
 * Incorpora un nuevo sub-nodo.
 * 
 * @param newSubNode
 */	
    public void addSubNode( XMLNode newSubNode ) {
		if (subNodes==null) {
			subNodes = new ArrayList();
		}
		subNodes.add( newSubNode );
		if (nodesMap==null) {
			nodesMap = new HashMap();
		}
		// Keyed by name: a second sub-node with the same name replaces the first in the map but
		// both stay in the list, so getSubNode returns the last one added.
		nodesMap.put( newSubNode.getNodeName(), newSubNode );
    }



/**
 * Elimina un sub-nodo determinado.
 * 
 * @param nodeName Nombre del nodo a eliminar.
 * @return El nodo eliminado o null si no ha existido el nodo.
 */    
    public XMLNode removeSubNode( String nodeName ) {
		if (subNodes==null) return null;
		// Removes only the node the map holds for this name; an earlier same-named node stays in
		// the list and is still written out.
		XMLNode oldNode = (XMLNode)nodesMap.remove( nodeName );
		if ( oldNode == null ) return null;
		// List removal uses equals, which is identity here, so only this exact instance leaves the
		// list.
		subNodes.remove( oldNode );
		return oldNode;
    }



/**
 * Dice los atributos que tiene este nodo.
 * 
 * @return Los atributos de esta propiedad.
 */
    public List getAttributes() {
		return attributes;
    }



/**
 * Devuelve un atributo determinado.
 * 
 * @param attrName Nombre del atributo.
 * @return El atributo solicitado.
 */
    public XMLAttribute getAttribute( String attrName ) {
		if ( attrsMap == null ) return null;
		return (XMLAttribute)attrsMap.get( attrName );
    }



/**
 * Incorpora un atributo esta propiedad
 * 
 * @param newAttr El atributo a incorporar.
 */
    public void addAttribute( XMLAttribute newAttr ) {
		if ( attributes == null ) attributes = new ArrayList();
		attributes.add( newAttr );
		if ( attrsMap == null ) attrsMap = new HashMap();
		// Same rule as sub-nodes: a repeated name keeps both in the list, which is what toString
		// writes, but only the last in the map.
		attrsMap.put( newAttr.getAttributeName(), newAttr );		
    }



/**
 * Incorpora un nuevo atributo con nombre y valor especificados.
 * 
 * @param attrName Nombre del atributo a incorporar.
 * @param attrValue Valor del atributo.
 */
    public void addAttribute( String attrName, String attrValue ) {
	   	addAttribute( new XMLAttribute (attrName, attrValue) );
   }



/**
 * Elimina un atributo determinado.
 * 
 * @param attrName Nombre del atributo a eliminar.
 * @return El atributo eliminado o null si no existio el atributo.
 */
    public XMLAttribute removeAttribute( String attrName ) {
		if (attributes == null) return null;
		// Removing a repeated name drops only the last one added; the earlier one is still written
		// out but no longer found by name.
		XMLAttribute oldAttr = (XMLAttribute)attrsMap.remove( attrName );
		if ( oldAttr == null ) return null;
		attributes.remove( oldAttr );
		return oldAttr;		
    }



/**
 * Si el nodo no tiene valor, ni sub-nodos, ni atributos.
 * 
 * @return El nodo esta vacio.
 */
    public boolean isEmpty() {
		// Lists are created on first add and never reset to null, so a node whose children were
		// all removed still counts as not empty.
		if (value == null && subNodes == null && attributes == null) return true;
		return false;
    }



/** 
 * Devuelve la cadena XML que representa al nodo
 */
    public String toString() {
		StringBuffer sb = new StringBuffer( "" );
		sb.append( new StringBuffer( "<" ).append( getNodeName() ).toString() );
		if ( attributes != null ) {
		    Iterator it = attributes.iterator();
		    while ( it.hasNext() ) {
				sb.append( new StringBuffer(" ").append(((XMLAttribute)it.next()).toString()).toString() );
		    }
		}
	
		// Self-closing only when there is neither a value nor sub-nodes; attributes alone still
		// give "<name a='b'/>".
		if ( value == null && subNodes == null ) sb.append( "/>");
	
		else {
			sb.append( ">" );
			// The CDATA section wraps only the value; the child elements follow it as markup.
			// Outside CDATA the value is escaped.
			if (isCDATA) sb.append( "<![CDATA[" );
			if ( value != null ) sb.append( isCDATA ? value : value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;") );		
			if (isCDATA) sb.append( "]]>" );
			if ( subNodes != null ) {
			    Iterator it = subNodes.iterator();
			    while ( it.hasNext() ) sb.append( ((XMLNode)it.next()).toString() );
			}
			// A node with no name still gets tags, rendered as "<>...</>".
			sb.append( new StringBuffer( "</" ).append( getNodeName() ).append( ">" ).toString() );
		}
		return sb.toString();
    }
    


}
