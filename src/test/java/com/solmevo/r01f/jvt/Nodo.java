package com.solmevo.r01f.jvt;

import java.util.ArrayList;
import java.util.Arrays;

/** A class without getters (useAccessors="false") whose children are an ArrayList */
public class Nodo {
	/**
	 * Public fields with no getters; the map reads them directly (useAccessors="false").
	 */
	public String oid;
	public String nombre;
	public ArrayList hijos = new ArrayList();
	/**
	 * A single dependent object, not a collection.
	 */
	public Nodo pareja;
	public Nodo(String oid,String nombre,Nodo... hijos) {this.oid = oid; this.nombre = nombre; this.hijos.addAll(Arrays.asList(hijos));}
}
