/*
 * Tests the template customizer. Its main method takes -name=value arguments and copies a template
 * tree into a target tree. On the way it replaces $name$ in paths and $[name]$ in contents, using
 * the arguments and a vars XML file. Conditional blocks written inside XML comments are kept or
 * dropped. The customizer is also driven directly, to show the effect of its keep-non-matching
 * flag.
 */
package com.solmevo.r01f.xmlproperties.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds both $[name]$ markers and #if{...}#endif blocks that test $env$ against a literal. No
	 * source defines noExiste.
	 */
	private static final String TEMPLATE = "<props entorno='$[env]$'>\n"
										 + "<!--#if{$env$=='des'}<debug>true</debug>#endif-->"
										 + "<!--#if{$env$=='pro'}<cache>true</cache>#endif-->\n"
										 + "<url>$[url]$</url><otro>$[noExiste]$</otro>\n"
										 + "</props>";

	/**
	 * Parent folders are created first because template paths such as conf_$env$/... include a
	 * subfolder.
	 */
	private static void write(File f,String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(),text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void mainCustomizesATemplateTree() throws Exception {
		File templates = tmp.newFolder("templates");
		File target = tmp.newFolder("target");
		File vars = new File(tmp.getRoot(),"vars.xml");
		write(new File(templates,"conf_$env$/$appCode$.properties.xml"),TEMPLATE);
		// The url value refers to other variables. The expected output shows env and db resolved,
		// while the undefined nada stays as written.
		write(vars,"<properties><property name='env'>des</property><property name='db'>datos</property><property name='url'>http://$[env]$.host/$[db]$_$[nada]$</property></properties>");

		XMLPropertiesCustomizerFileProcessor.main(new String[] {"-appCode=abc","-env=des",
				"-templatesDir=" + templates.getPath(),"-targetDir=" + target.getPath(),"-varsFile=" + vars.getPath()});

		File out = new File(target,"conf_des/abc.properties.xml");
		assertTrue(out.getPath(),out.isFile());
		// The des-only block is reduced to its body, and the pro block disappears, leaving its
		// newline. Both unresolved markers stay verbatim.
		assertEquals("<props entorno='des'>\n<debug>true</debug>\n<url>http://des.host/datos_$[nada]$</url><otro>$[noExiste]$</otro>\n</props>",
					 new String(Files.readAllBytes(out.toPath()),StandardCharsets.UTF_8));
	}

	@Test
	public void missingMandatoryArgumentWritesNothing() throws Exception {
		File templates = tmp.newFolder("templates");
		File target = tmp.newFolder("target");
		File vars = new File(tmp.getRoot(),"vars.xml");
		write(new File(templates,"a.xml"),TEMPLATE);
		write(vars,"<properties><property name='env'>des</property></properties>");

		// The -env argument is left out. Even though vars.xml defines env, the target must stay
		// empty.
		XMLPropertiesCustomizerFileProcessor.main(new String[] {"-appCode=abc",
				"-templatesDir=" + templates.getPath(),"-targetDir=" + target.getPath(),"-varsFile=" + vars.getPath()});
		assertEquals(0,target.list().length);
	}

	@Test
	public void keepNotMatchingIfs() throws Exception {
		Properties vars = new XMLPropertiesCustomizer().parseVarsXMLFile(new java.io.ByteArrayInputStream(
				"<properties><property name='env'>des</property></properties>".getBytes(StandardCharsets.UTF_8)));
		// Parsing the vars file adds no appCode entry, because appCode reaches the customizer
		// through its constructor.
		assertFalse(vars.containsKey("appCode"));
		// With the flag true, a block whose condition fails stays as its original comment. With
		// false, it is removed, so the newline follows the des block directly.
		String kept = new XMLPropertiesCustomizer("abc",true).customize(new StringReader(TEMPLATE),vars);
		assertTrue(kept,kept.contains("<debug>true</debug><!--#if{$env$=='pro'}<cache>true</cache>#endif-->"));
		String dropped = new XMLPropertiesCustomizer("abc",false).customize(new StringReader(TEMPLATE),vars);
		assertTrue(dropped,dropped.contains("<debug>true</debug>\n<url>"));
	}
}
