/*
 * Tests the XML helpers. XMLUtils writes a DOM document with a declaration and reformats markup,
 * and XMLTransformerHelper applies an XSL stylesheet with parameters to an input stream. XMLNode
 * builds elements whose toString escapes text and attributes.
 */
package com.solmevo.r01f.xml.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.junit.Test;
import org.w3c.dom.Document;

import com.solmevo.r01f.xmlbuilder.XMLNode;

public class XMLHelpersTest {

	@Test
	public void writesAndReformatsXML() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<a x=\"1\"><b>t</b></a>".getBytes("UTF-8")));
		// A null second argument is accepted. The output starts with a declaration in single
		// quotes and ends with the markup unchanged.
		String xml = XMLUtils.write(doc,null);
		assertTrue(xml,xml.startsWith("<?xml version='1.0' encoding='UTF-8'?>"));
		assertTrue(xml,xml.endsWith("<a x=\"1\"><b>t</b></a>"));
		// Single-quoted attributes come back double-quoted. In the next two lines non-ASCII text
		// is kept and a leading declaration is dropped.
		assertEquals("<a x=\"1\"><b>t</b></a>",XMLUtils.getTagFormatedXML("<a x='1'><b>t</b></a>",null));
		assertEquals("<calle>Añorga</calle>",XMLUtils.getTagFormatedXML("<calle>Añorga</calle>",null));
		assertEquals("<calle>Añorga</calle>",XMLUtils.getTagFormatedXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><calle>Añorga</calle>",null));
	}

	@Test(expected = TransformerException.class)
	public void malformedStylesheetFails() throws Exception {
		// The stylesheet text is cut off, so compiling it is expected to throw
		// TransformerException.
		XMLTransformerHelper.applyXSLtoXML(new ByteArrayInputStream("<p/>".getBytes("UTF-8")),
										   new ByteArrayInputStream("<xsl:stylesheet".getBytes("UTF-8")),null,new ByteArrayOutputStream());
	}

	@Test
	public void appliesXSLWithAParameter() throws Exception {
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				   + "<xsl:output method='text'/><xsl:param name='saludo'/>"
				   + "<xsl:template match='/'><xsl:value-of select='$saludo'/>, <xsl:value-of select='/p/n'/></xsl:template>"
				   + "</xsl:stylesheet>";
		// Each property becomes a stylesheet parameter of the same name, so saludo fills $saludo.
		Properties params = new Properties();
		params.setProperty("saludo","Hola");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLTransformerHelper.applyXSLtoXML(new ByteArrayInputStream("<p><n>Ana</n></p>".getBytes("UTF-8")),
										   new ByteArrayInputStream(xsl.getBytes("UTF-8")),params,out);
		assertEquals("Hola, Ana",out.toString("UTF-8"));
	}

	@Test
	public void buildsNodes() {
		XMLNode persona = new XMLNode("persona");
		persona.addAttribute("id","7");
		persona.addSubNode(new XMLNode("nombre","Ana"));
		// A node with no content prints as a self-closing tag.
		persona.addSubNode(new XMLNode("vacio"));
		assertEquals("<persona id='7'><nombre>Ana</nombre><vacio/></persona>",persona.toString());
		XMLNode empresa = new XMLNode("empresa","Iñaki & Co <SL>");
		empresa.addAttribute("alias","L'Ortu & <b>");
		// Attributes are written in single quotes. In them ' becomes &apos;, & becomes &amp; and <
		// becomes &lt;, while > stays. In text, <, > and & are all escaped.
		assertEquals("<empresa alias='L&apos;Ortu &amp; &lt;b>'>Iñaki &amp; Co &lt;SL&gt;</empresa>",empresa.toString());
	}
}
