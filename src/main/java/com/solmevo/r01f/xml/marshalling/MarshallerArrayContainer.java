package com.solmevo.r01f.xml.marshalling;

/**
 * Envoltorio de un array para pasarlo como objeto por el marshaller
 */
public class MarshallerArrayContainer {
	public Object[] array;

	public MarshallerArrayContainer(Object[] newArray) {
		array = newArray;
	}
}
