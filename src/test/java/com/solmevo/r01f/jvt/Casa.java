/*
 * A getter-based test bean whose oid is always c1 and whose list of Habitacion children the
 * comparator tests handle as a composition.
 */
package com.solmevo.r01f.jvt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Casa {
	private String oid = "c1";
	private String nombre;
	private List habitaciones = new ArrayList();
	public Casa(String nombre,Habitacion... habs) {this.nombre = nombre; habitaciones.addAll(Arrays.asList(habs));}
	public String getOid() {return oid;}
	public String getNombre() {return nombre;}
	public List getHabitaciones() {return habitaciones;}
}
