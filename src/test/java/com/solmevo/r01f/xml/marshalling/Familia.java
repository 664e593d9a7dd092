/*
 * Plain bean that the marshalling tests read from XML and write back.
 */
package com.solmevo.r01f.xml.marshalling;

import java.util.Date;
import java.util.List;

public class Familia {
	public String oid;
	public String nombre;
	public Date alta;
	public List hijos;
	public String notas;
}
