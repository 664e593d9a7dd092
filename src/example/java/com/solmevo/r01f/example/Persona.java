package com.solmevo.r01f.example;

/**
 * Example object passed as XML by the mapping file /r01fex/bzdMap.xml
 */
public class Persona {
	public String nombre;
	/**
	 * cumple adds one to this field, both in AgendaImpl and in DemoExec.
	 */
	public int edad;
}
