/*
 * Exercises ReflectionUtils against three nested fixture classes. It covers building an instance
 * through a chosen constructor, invoking a method by name and parameter types, and reading and
 * writing members along dotted paths with bracketed indexes. The paths start at an Abuelo or a
 * Padre and go down through public and private fields, array slots and map keys. The map and list
 * checks are expected to accept subclasses and implementations and to reject Object and a Set.
 */
package com.solmevo.r01f.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Test;

public class ReflectionUtilsTest {

	public static class Hijo {
		public String nombre;
		public Hijo() {}
		public Hijo(String nombre) {this.nombre = nombre;}
		public String saluda(String a) {return "hola " + a + ", soy " + nombre;}
	}
	public static class Padre {
		/**
		 * There are two children by default, so the path index [1] in the first test reaches the
		 * second one, "h2".
		 */
		public Hijo[] hijos = {new Hijo("h1"),new Hijo("h2")};
		/**
		 * The field is private and has only a setter, so the path tests show that a member found
		 * by name is still set and read without a public field.
		 */
		private Map parientes;
		public void setParientes(Map p) {parientes = p;}
		/**
		 * A TreeMap declared as Map<String,Hijo>, so the index step "[C3]" has to find the key in
		 * the map rather than use an array position.
		 */
		public Map<String,Hijo> ordenados = new TreeMap<>(Map.of("C3",new Hijo("Iñaki & Co")));
	}
	public static class Abuelo {
		public Padre padre = new Padre();
	}

	@Test
	public void createsInvokesAndWalksPaths() throws Throwable {
		// The String constructor is expected to be chosen from the given parameter types, and the
		// trailing false flag is passed as is.
		Hijo hijo = (Hijo)ReflectionUtils.getObjectInstance(Hijo.class.getName(),new Class[] {String.class},new Object[] {"ana"},false);
		assertEquals("hola luis, soy ana",ReflectionUtils.invokeMethod(hijo,"saluda",new Class[] {String.class},new Object[] {"luis"}));

		Abuelo abuelo = new Abuelo();
		// "padre.hijos[1]" goes to the field padre, then the field hijos, then array slot 1.
		assertEquals("h2",((Hijo)ReflectionUtils.getMemberValueUsingPath(abuelo,"padre.hijos[1]",false)).nombre);
		// The whole array is replaced, not one slot, so afterwards index 0 holds the single new
		// child.
		ReflectionUtils.setMemberValueUsingPath(abuelo,"padre.hijos",new Hijo[] {new Hijo("x")},false);
		assertEquals("x",abuelo.padre.hijos[0].nombre);
		// a private field
		ReflectionUtils.setMemberValueUsingPath(abuelo,"padre.parientes",new TreeMap(),false);
		assertTrue(ReflectionUtils.getMemberValueUsingPath(abuelo,"padre.parientes",false) instanceof TreeMap);
	}

	@Test(expected = ReflectionException.class)
	public void unknownClassGivesReflectionException() throws Exception {
		ReflectionUtils.getObjectInstance("com.nowhere.NoSuchClass");
	}

	@Test
	public void mapsAndListsAreTellApartBySubtype() throws Exception {
		assertTrue(ReflectionUtils.isMap(TreeMap.class));
		assertTrue(ReflectionUtils.isMap(Properties.class));
		assertFalse(ReflectionUtils.isMap(Object.class));
		assertTrue(ReflectionUtils.isList(LinkedList.class));
		assertTrue(ReflectionUtils.isList(ArrayList.class));
		assertFalse(ReflectionUtils.isList(Object.class));
		assertFalse(ReflectionUtils.isList(java.util.HashSet.class));
		// a TreeMap value reaches a setter declared with Map
		Padre padre = new Padre();
		// The declared type passed is TreeMap while the setter takes Map, and the assertion
		// expects the value to arrive anyway.
		ReflectionUtils.setMemberValue(padre,"parientes",TreeMap.class,new TreeMap(),true);
		assertTrue(padre.parientes instanceof TreeMap);
		// an index step reads a Map that gets the interface through a subinterface
		assertEquals("Iñaki & Co",((Hijo)ReflectionUtils.getMemberValueUsingPath(padre,"ordenados[C3]",false)).nombre);
	}
}
