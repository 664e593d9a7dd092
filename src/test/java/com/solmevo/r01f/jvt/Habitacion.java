/*
 * An immutable test bean that exposes its oid and an int metros through getters.
 */
package com.solmevo.r01f.jvt;

public class Habitacion {
	private String oid;
	private int metros;
	public Habitacion(String oid,int metros) {this.oid = oid; this.metros = metros;}
	public String getOid() {return oid;}
	public int getMetros() {return metros;}
}
