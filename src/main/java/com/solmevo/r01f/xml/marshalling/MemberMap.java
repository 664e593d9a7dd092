package com.solmevo.r01f.xml.marshalling;

import java.io.Serializable;

/**
 * Mapping of one member of a class: its data type and, for collections, the collection type.
 * <ul>
 * 	<li>dataType: 1 String, 2 Integer, 3 int, 4 Long, 5 long, 6 Double, 7 double, 8 Float, 9 float,
 * 		10 Boolean, 11 boolean, 12 java.util.Date, 13 java.sql.Date, 14 mapped class, 15 object, 16 raw XML</li>
 * 	<li>collection: -1 none, 0 array, 1 Hashtable, 2 HashMap, 3 XMLMap, 4 StateMap, 5 Map, 6 Vector,
 * 		7 ArrayList, 8 List</li>
 * 	<li>relation: -1 none, 0 composition, 1 aggregation</li>
 * </ul>
 */
public class MemberMap implements Serializable {
	private static final long serialVersionUID = 1L;

	public String		name;
	public int			dataType;
	public String		dataTypeName;
	public int			collection = -1;
	public String		collectionName;
	public boolean		isOID;
	public ClassMap		classMap;				// Clase mapeada del miembro (dataType 14)
	public ClassMap		declaringClassMap;		// Clase en la que se declara el miembro
	public boolean		isTransient;
	public int			relation = -1;

	public MemberMap(final String newName,final int newDataType,final boolean newIsOID) {
		name = newName;
		dataType = newDataType;
		isOID = newIsOID;
	}
	/** @return true si el miembro es un array o una lista */
	public boolean isList() {
		// 0 is an array and 6..8 are Vector, ArrayList and List.
		return collection == 0 || collection >= 6;
	}
	/** @return true si el miembro es un mapa */
	public boolean isMap() {
		// 1..5 are Hashtable, HashMap, XMLMap, StateMap and Map.
		return collection >= 1 && collection <= 5;
	}
	/** @return true si el miembro es una coleccion (array, lista o mapa) */
	public boolean isCollection() {
		// -1 is the only code for no collection.
		return collection >= 0;
	}
}
