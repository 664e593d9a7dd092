/*
 * Tests XOManager and ObjsFromXMLBuilder with a mapping file from the classpath. XML is turned
 * into TestObj or Familia instances, covering attributes, numbers, dates, child lists and notes
 * kept as raw markup. A Familia is then written back with getXML and read again to compare values.
 * Elements with no mapping and a broken mapping file are also covered.
 */
package com.solmevo.r01f.xml.marshalling;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class XOManagerTest {

	static final String MAP = "/xml/marshalling/testMap.xml";

	static Object read(String mapFile,String xml) throws XOMarshallerException {
		// The XML string is encoded as UTF-8 bytes before parsing, the default encoding when the
		// text has no declaration.
		return XOManager.getObject(mapFile,new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void buildsObjectsFromXML() throws Exception {
		TestObj obj = (TestObj)read(MAP,"<testObj m1='uno'><member2>42</member2>"
									  + "<children><child id='a'/><child id='b'/></children></testObj>");
		assertEquals("uno",obj.member1);
		// member2 is expected to hold the long 42, converted from the element text.
		assertEquals(42L,obj.member2);
		assertEquals(2,obj.member3.length);
		assertEquals("b",((TestChildObj)obj.member3[1]).childMember1);

		Familia familia = (Familia)read(MAP,"<familia oid='f1'><nombre>Garcia</nombre><alta>05/03/2020 15:30</alta>"
										  + "<hijos><child id='h1'/></hijos><notas><p x='1'>hola <b>ya</b></p></notas></familia>");
		assertEquals("f1",familia.oid);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("05/03/2020 15:30"),familia.alta);
		assertEquals("h1",((TestChildObj)familia.hijos.get(0)).childMember1);
		// The notes content is kept as markup, with its inner elements and attributes held as
		// text.
		assertEquals("<p x='1'>hola <b>ya</b></p>",familia.notas);

		ObjsFromXMLBuilder builder = new ObjsFromXMLBuilder(XOManagerTest.class.getResourceAsStream(MAP));
		// The builder takes the mapping stream once and then parses strings. Here the declaration
		// says ISO-8859-1, and &amp; must come back as a plain ampersand.
		assertEquals("Iñaki & Co",((TestObj)builder.getObject("<?xml version='1.0' encoding='ISO-8859-1'?><testObj m1='Iñaki &amp; Co'/>")).member1);
	}

	@Test
	public void xmlIsReadBackToTheSameValues() throws Exception {
		Familia familia = (Familia)read(MAP,"<familia oid='f1'><nombre>Garcia &amp; hijos</nombre><alta>05/03/2020 15:30</alta>"
										  + "<hijos><child id='h1'/><child id='h2'/></hijos><notas><p t='a &lt; b'>Ane &amp; Co</p></notas></familia>");
		// In this round trip the object is written with the same map and parsed again, so escaped
		// text and the notes markup must survive both ways.
		Familia back = (Familia)read(MAP,XOManager.getXML(MAP,familia));
		assertEquals("f1",back.oid);
		assertEquals("Garcia & hijos",back.nombre);
		assertEquals(familia.alta,back.alta);
		assertEquals(2,back.hijos.size());
		assertEquals("h2",((TestChildObj)back.hijos.get(1)).childMember1);
		// The notes keep their entity escapes as written, without decoding them.
		assertEquals("<p t='a &lt; b'>Ane &amp; Co</p>",familia.notas);
		assertEquals(familia.notas,back.notas);
	}

	@Test
	public void unmappedElementSetsTheMemberOfTheSameName() throws Exception {
		TestObj obj = (TestObj)read(MAP,"<testObj m1='uno'><member4>libre</member4></testObj>");
		// member4 has no mapping, yet the element's text still goes into the member of the same
		// name.
		assertEquals("libre",obj.member4);
	}

	@Test(expected = XOMarshallerException.class)
	public void malformedMappingFileFails() throws Exception {
		read("/xml/marshalling/badMap.xml","<testObj/>");
	}
}
