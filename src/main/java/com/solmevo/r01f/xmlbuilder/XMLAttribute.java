package com.solmevo.r01f.xmlbuilder;

/**
 * Representa a un atributo de una propiedad XML
 * 
 * @see XMLNode
 */
public class XMLAttribute
{


    private String name;
    private String value;
    
    
/**
 * Constructor por defecto.
 */
    public XMLAttribute() {
    }



/**
 * Asigna el nombre y el valor del atributo.
 * 
 * @param attrName Nombre del atributo.
 * @param attrValue Valor del atributo.
 */
    public XMLAttribute( String attrName, String attrValue ) {
		name = attrName;
		value = attrValue;
    }



/**
 * Dice el nombre del atributo.
 * 
 * @return El nombre del atributo.
 */
    public String getAttributeName() { 
		// A null name reads as an empty string here, though toString treats a null name as no
		// attribute at all.
		return (name == null) ? "" : name; 
    }



/**
 * Asigna nombre al atributo
 * 
 * @param newName
 */
	public void setAttributeName( String newName ) { 
		name = newName; 
    }



/**
 * Dice el valor del atributo.
 * 
 * @return El valor del atributo.
 */
    public String getAttributeValue() {
		return (value == null) ? "" : value;
    }



/**
 * Asigna el valor del atributo.
 * 
 * @param newValue
 */
    public void setAttributeValue( String newValue ) {
		value = newValue;
    }



/**
 * Si el atributo esta aun sin valor asignado.
 * 
 * @return Si no se ha asignado valor al atributo
 */
    public boolean isEmpty() {
		// Only null counts as empty; an empty string is a value.
		if ( value == null ) return true;
		return false;
    }



/**
 * Dice la cadena XML que representa a este atributo.
 * 
 * @return Cadena con el atributo.
 */
    public String toString() {
		// A nameless attribute renders as nothing, so the node writes only the separating space
		// for it.
		if ( name == null ) return "";
		// The value goes between single quotes, with & < and the quote escaped.
		return String.valueOf( name ) + "='" + getAttributeValue().replace("&","&amp;").replace("<","&lt;").replace("'","&apos;") + "'";
    }



}
