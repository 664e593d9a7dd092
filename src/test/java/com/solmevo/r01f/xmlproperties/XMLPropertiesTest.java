/*
 * Checks the lookups of the static XMLProperties methods for the application code "tst": single
 * strings, a Properties set chosen by an attribute predicate, lists, and positional substitution,
 * with null for an unknown path or application. It also checks that XMLExternalProperties reads
 * through its own file pattern, and that XMLLiterals picks its text by language.
 */
package com.solmevo.r01f.xmlproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class XMLPropertiesTest {

	@Test
	public void readsTheApplicationPropertiesFromTheClasspath() {
		assertEquals("hola",XMLProperties.getString("tst","elemento/valor"));
		Properties conn = XMLProperties.getProperties("tst","database/connection[@name='x']");
		assertEquals("jdbc:h2:mem:tst",conn.getProperty("url"));
		assertEquals(Arrays.asList("uno","dos"),XMLProperties.getPropertyList("tst","lista/elemento"));
		// Positional markers take array items by index, as with "Hola [?0]" below: index 0 becomes
		// "Ana" and index 1 becomes "3".
		assertEquals("Hola Ana, tienes 3 mensajes",XMLProperties.customize("tst","saludo",new String[] {"Ana","3"}));
		assertNull(XMLProperties.getString("tst","noExiste"));
		assertNull(XMLProperties.getString("noApp","elemento/valor"));
	}

	@Test
	public void externalPropertiesUseTheirOwnPattern() {
		// The same key then yields "externo" instead of "hola", so this lookup follows the given
		// pattern.
		XMLExternalProperties ext = new XMLExternalProperties("/ext/[entityCode]/[entityCode].ext.xml");
		assertEquals("externo",ext.getString("tst","elemento/valor"));
	}

	@Test
	public void literalsByLanguage() {
		assertEquals("Hola [?0]",new XMLLiterals("tst","es").get("saludo"));
		assertEquals("Kaixo [?0]",new XMLLiterals("tst","eu").get("saludo"));
		assertEquals("Kaixo Ane",new XMLLiterals("tst","eu").customize("saludo",new String[] {"Ane"}));
	}
}
