/*
 * Creates beans, arrays, lists and maps by reflection, and writes parsed values into bean members.
 * A bean's class name is its ClassMap's packageName, a dot, then its name. Collection codes pick a
 * concrete class that is built through a single-int constructor. The value setters first read the
 * member's existing container from the target bean, using the declaring ClassMap's useAccessors
 * flag, and then change it in place. setMemberValue turns a string into the type chosen by the
 * member's dataType code before setting it.
 */
package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.DateUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class MappingReflectionUtils {
	
	/***************************************************************************************************/
	// Creacion instancias
	/***************************************************************************************************/
	static Object getObjectInstance(final ClassMap newObjClassMap) throws ReflectionException {		
		// String.valueOf turns a null packageName into the text "null" rather than throwing. For
		// example, packageName "a.b" and name "Foo" give "a.b.Foo".
		return ReflectionUtils.getObjectInstance(new StringBuffer(String.valueOf(newObjClassMap.packageName)).append(".").append(newObjClassMap.name).toString());
	}
	static Object getArrayInstance(final Class arrayObjClassDef,final int arrayLength) throws ReflectionException {	
		// The array gets the given component type, and its elements start at their defaults. A
		// negative length throws NegativeArraySizeException.
		return Array.newInstance(arrayObjClassDef,arrayLength);
	}
	static List getListInstance(final int collectionType,final int listLength) throws ReflectionException {		
		String		collectionObjName = null;
		
		// Code 6 selects Vector, and codes 7 and 8 both select ArrayList. Any other code throws.
		switch (collectionType) {
		    case 6:
		        collectionObjName = "java.util.Vector";
		        break;
		    case 7:
		    case 8:
		        collectionObjName = "java.util.ArrayList";
		        break;
		    default:
		        throw new ReflectionException("Error: El tipo de lista NO est\u00e1 definido");
		}
		// listLength is passed to the int constructor as the initial capacity, so the list comes
		// back empty.
		return( (List)ReflectionUtils.getObjectInstance(collectionObjName,new Class[]{Integer.TYPE},new Object[]{new Integer(listLength)},true) );
	}
	static Map getMapInstance(final int collectionType,final int mapLength) throws ReflectionException {
		String	   collectionObjName = null;
		
		// Code 1 selects Hashtable, and codes 2 and 5 both select HashMap. Codes 3 and 4 select
		// library maps, and anything else throws.
		switch (collectionType) {
		    case 1:
		        collectionObjName="java.util.Hashtable";
		        break;
		    case 2:
		    case 5:
		        collectionObjName="java.util.HashMap";
		        break;
			case 3:
		        collectionObjName="com.solmevo.r01f.util.XMLMap";
			    break;
			case 4:
		        collectionObjName="com.solmevo.r01f.util.StateMap";
			    break;
		    default:
		        throw new ReflectionException("Error: El tipo de mapa NO est\u00e1 definido");
		}
		// The chosen class must have a public constructor taking one int. mapLength is passed as
		// its initial capacity.
		return( (Map)ReflectionUtils.getObjectInstance(collectionObjName,new Class[]{Integer.TYPE},new Object[]{new Integer(mapLength)},true) );
	}	
	
	/***************************************************************************************************/
	// Introducción de nuevos valores en los miembros
	/***************************************************************************************************/
	/*
	* Introduce el valor en el miembro, si es array, lo pone en la posición "arrayPosition"
	* @param targetObj
	* @param member
	* @param value
	* @param arrayPosition
	* @throws ReflectionException
	*/
	static void setValueIntoArray(final Object targetObj,final MemberMap member,final Object value,final int arrayPosition) throws ReflectionException {
		if (targetObj == null) throw new ReflectionException("El objeto que contiene la lista es nulo!!!");
		if (member == null) throw new ReflectionException("No se ha pasado el miembro tipo list: Null");
		
		// Obtén el array
		Object array = ReflectionUtils.getMemberValue(targetObj,member.name,member.declaringClassMap.useAccessors);
		if (array == null) throw new ReflectionException("El array es nulo!!");
		
		// Array.set unwraps values for primitive arrays. A position outside the array throws
		// ArrayIndexOutOfBoundsException, and a value of the wrong type throws
		// IllegalArgumentException.
		Array.set(array,arrayPosition,value);
	}
	
	/**
	* Introduce el valor en la lista
	* @param targetObj
	* @param member
	* @param value
	* @return el resultado de añadir el valor a la lista
	* @throws ReflectionException
	*/
	static boolean addValueToList(final Object targetObj,final MemberMap member,final Object value) throws ReflectionException {
		if (targetObj == null) throw new ReflectionException("El objeto que contiene la lista es nulo!!!");
		if (member == null) throw new ReflectionException("No se ha pasado el miembro tipo list: Null");
		
		// Obtén la lista
		List lista = (List)ReflectionUtils.getMemberValue(targetObj,member.name,member.declaringClassMap.useAccessors);
		if (lista == null) throw new ReflectionException("La lista es nula!!");
		
		// The added value goes to the end of the list.
		return(lista.add(value));
	}
	/**
	* Introduce el valor en el mapa
	* @param targetObj
	* @param member
	* @param key
	* @param value
	* @return el valor previo asociado a la clave
	* @throws ReflectionException
	*/
	static Object putValueIntoMap(final Object targetObj,final MemberMap member,final Object key,final Object value) throws ReflectionException {
		if (targetObj == null) throw new ReflectionException("El objeto que contiene el mapa es nulo!!!");
		if (member == null) throw new ReflectionException("No se ha pasado el miembro tipo mapa: Null");
		
		// Obten el mapa
		Map mapa = (Map)ReflectionUtils.getMemberValue(targetObj,member.name,member.declaringClassMap.useAccessors);
		if (mapa == null) throw new ReflectionException("El mapa es nulo!!");
		
		// Introduce el valor
		return(mapa.put(key,value));
	}
	
	/**
	* Introduce el valor en el miembro, convirtiendolo al tipo de dato del miembro
	* @param targetObj
	* @param member
	* @param value
	* @throws ReflectionException
	*/
	static void setMemberValue(final Object targetObj,final MemberMap member,final Object value) throws ReflectionException {
		// Bean members (code 14), code 15 and ArrayList values are set unchanged, with the value's
		// runtime class as the parameter type. value must therefore be non-null here.
		if ((member.dataType == 14) || (member.dataType == 15) || (value instanceof ArrayList)) {
			ReflectionUtils.setMemberValue(targetObj,member.name,value.getClass(),value,member.declaringClassMap.useAccessors);
		} else if (value instanceof String) {
			// [-] Primero mira si se ha especificado el tipo de dato de forma explicita
			String valueStr = (String)value;
			Class memberClass = null;//<--ojo	
			// Codes 1 and 16 store the text unchanged as a String.
			if ((member.dataType == 1) || (member.dataType == 16)) {
				ReflectionUtils.setMemberValue(targetObj,member.name,String.class,valueStr,member.declaringClassMap.useAccessors);
			} else if ((member.dataType == 2) || (member.dataType == 3)) {
				// Each numeric pair pairs a wrapper type with its primitive type, as do the
				// boolean and date pairs. For example, 2 gives Integer.class and 3 gives int. Bad
				// text such as "abc" makes the constructor throw NumberFormatException, which is
				// not wrapped in ReflectionException.
				if (member.dataType == 2) {
					memberClass = Integer.class;
				} else {
					memberClass = Integer.TYPE;
				}
				ReflectionUtils.setMemberValue(targetObj,member.name,memberClass,new Integer(valueStr),member.declaringClassMap.useAccessors);
			} else if ((member.dataType == 4) || (member.dataType == 5)) {
				if (member.dataType == 4) {
					memberClass = Long.class;
				} else {
					memberClass = Long.TYPE;	
				}
				ReflectionUtils.setMemberValue(targetObj,member.name,memberClass,new Long(valueStr),member.declaringClassMap.useAccessors);
			} else if ((member.dataType == 6) || (member.dataType == 7)) {
				if (member.dataType == 6) {
					memberClass = Double.class;	
				} else {
					memberClass = Double.TYPE;
				}
				ReflectionUtils.setMemberValue(targetObj,member.name,memberClass,new Double(valueStr),member.declaringClassMap.useAccessors);
			} else if ((member.dataType == 8) || (member.dataType == 9)) {
				if (member.dataType == 8) {
					memberClass = Float.class;	
				} else {
					memberClass = Float.TYPE;
				}
				ReflectionUtils.setMemberValue(targetObj,member.name,memberClass,new Float(valueStr),member.declaringClassMap.useAccessors);
			} else if ((member.dataType == 10) || (member.dataType == 11)) {
				if (member.dataType == 10) {
					memberClass = Boolean.class;	
				} else {
					memberClass = Boolean.TYPE;
				}
				// "1" and "0" become "true" and "false". new Boolean(String) is true only for
				// "true" in any case, so other text such as "yes" gives false.
				if (valueStr.equalsIgnoreCase("1") || valueStr.equalsIgnoreCase("true")) {
					valueStr = "true";
				} else if (valueStr.equalsIgnoreCase("0") || valueStr.equalsIgnoreCase("false")) {
					valueStr = "false";
				}
				ReflectionUtils.setMemberValue(targetObj,member.name,memberClass,new Boolean(valueStr),member.declaringClassMap.useAccessors);
			} else if ((member.dataType == 12) || (member.dataType == 13)) {
				// en las fechas sql los parentesis se buscan en el nombre del tipo sin espacios
				String typeNameForIndex = (member.dataType == 13) ? member.dataTypeName.trim() : member.dataTypeName;
				// The format is the text between the first "(" and the first ")" of the type name.
				// For example, "date(yyyy-MM-dd)" gives "yyyy-MM-dd". With no parentheses both
				// indexes are -1, and -1 > 0 fails. With "date()" the indexes are 4 and 5, and 5 >
				// 5 fails. Both cases keep the default pattern.
				int beginIndex = typeNameForIndex.indexOf("(");
				int endIndex = typeNameForIndex.indexOf(")");
				String formatPattern = "dd/MM/yyyy"; // DEF: Formato por defecto
				if (endIndex > (beginIndex+1)) {// comprueba que se ha definido un formato para el valor
					formatPattern = typeNameForIndex.substring(beginIndex+1,endIndex);
				} 
				Date	date = DateUtils.getDateFromFormatedString(valueStr,formatPattern);
				if (member.dataType == 12) {
					memberClass = java.util.Date.class;
				} else {
					memberClass = java.sql.Date.class;
					// The java.sql.Date is rebuilt from the milliseconds of the parsed
					// java.util.Date.
					date = new java.sql.Date(date.getTime());
				}
				ReflectionUtils.setMemberValue(targetObj,member.name,memberClass,date,member.declaringClassMap.useAccessors);
			}
		} else {
			// This branch is reached for values that are not Strings, outside codes 14 and 15 and
			// not ArrayLists. A String with a code not listed above reaches no setter, and nothing
			// is set.
			throw new ReflectionException(new StringBuffer("Tipo de dato desconocido: ").append(member.dataType).append(":").append(member.dataTypeName).append(">>>").append(value.getClass().getName()).toString());
		}
	}
}
