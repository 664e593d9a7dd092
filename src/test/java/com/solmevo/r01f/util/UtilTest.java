/*
 * Unit tests for several util classes: MainParamsParser with required and optional typed params,
 * MoneyUtils converting between decimals and whole cents, R01FPager page and block arithmetic,
 * ObjectUtils filling null members of a bean, and R01FProperties building resource paths from an
 * app code.
 */
package com.solmevo.r01f.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

	@Test
	public void mainParamsParser() {
		MainParamsParser parser = new MainParamsParser();
		parser.addParamDef("-name","Nombre",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		parser.addParamDef("-count","Cuenta",MainParamsParser.PARAM_TYPE_NUMERIC,true);
		parser.addParamDef("-debug","Debug",MainParamsParser.PARAM_TYPE_BOOLEAN,false);
		// Each argument is name=value. Parsing again with only -name leaves the required -count
		// missing, so areValid becomes false.
		parser.parseParams(new String[] {"-name=ana","-count=12","-debug=true"});
		assertTrue(parser.areValid());
		assertEquals("ana",parser.getParam("-name"));
		assertEquals("12",parser.getParam("-count"));
		assertEquals("true",parser.getParam("-debug"));

		parser.parseParams(new String[] {"-name=ana"});
		assertFalse(parser.areValid());
	}

	@Test
	public void moneyUtils() {
		// 12.9234 gives 1292 cents; the string form uses a comma as the decimal separator and
		// gives the same result.
		assertEquals(1292L,MoneyUtils.getCenteuros(12.9234));
		assertEquals(1292L,MoneyUtils.getCenteuros("12,9234"));
		assertEquals("12,92",MoneyUtils.format(12.9234));
		assertEquals(12.92,MoneyUtils.getDoubleFromCenteuros(1292L),0);
		// Negative cents keep their sign, whole or fractional: -105 gives -1.05 and -5 gives
		// -0.05.
		assertEquals(-1.05,MoneyUtils.getDoubleFromCenteuros(-105L),0);
		assertEquals(-0.05,MoneyUtils.getDoubleFromCenteuros(-5L),0);
	}

	@Test
	public void pagerPagesAndBlocks() {
		R01FPager pager = new R01FPager(10);
		pager.setBlockSize(3);
		// At 10 a page, 45 elements make 5 pages; blocks of 3 put pages 1-3 in the first block and
		// 4-5 in the last.
		pager.setElementCount(45);
		assertEquals(5,pager.getPageCount());
		assertArrayEquals(new int[] {1,2,3},pager.getCurrentBlockPageNumbers());
		pager.goToPage(5);
		// Page 5 covers elements 41 to 45, so the last page is short.
		assertEquals(41,pager.getPageFirstElementNumber());
		assertEquals(45,pager.getPageLastElementNumber());
		assertArrayEquals(new int[] {4,5},pager.getCurrentBlockPageNumbers());
		assertEquals(41,pager.getCurrentPageElement());
		assertEquals(1,pager.getPageElement(1));
		assertEquals(41,pager.getPageElement(5));
		try {
			// An invalid page throws IllegalArgumentException and leaves the current page at 5.
			pager.goToPage(0);
			throw new AssertionError("page 0 accepted");
		} catch (IllegalArgumentException illArgEx) {
			assertEquals(5,pager.getCurrentPageNumber());
		}
		try {
			pager.getPageElement(0);
			throw new AssertionError("page element 0 given");
		} catch (IllegalArgumentException illArgEx) {
		}
		// With no element count set there are no pages, so the block is an empty array.
		assertArrayEquals(new int[0],new R01FPager(10).getCurrentBlockPageNumbers());
	}

	/**
	 * Implementing Initializable is what lets initializeInitializable create this member of Bean
	 * and fill its list.
	 */
	public static class Nodo implements Initializable {
		public List lista;
	}
	public static class Bean {
		public List lista;
		public Map mapa;
		public StringBuffer texto;
		public Nodo nodo;
		public String nombre;
	}

	@Test
	public void objectUtilsInitializesMembers() {
		Bean bean = new Bean();
		// The expected results: the List gets an ArrayList, the Map a HashMap, the StringBuffer an
		// instance, and the String stays null.
		ObjectUtils.initialize(bean);
		assertTrue(bean.lista instanceof ArrayList);
		assertTrue(bean.mapa instanceof HashMap);
		assertNotNull(bean.texto);
		assertEquals(null,bean.nombre);

		Bean otro = new Bean();
		ObjectUtils.initializeInitializable(otro);
		assertTrue(otro.nodo.lista instanceof ArrayList);
	}

	@Test
	public void r01fPropertiesComposeUrls() {
		// The expected values show each getter joining the app code, a folder and an extension;
		// getHtmls gives a path without the app code.
		assertEquals("/tst/img/logo.gif",R01FProperties.getImage("tst","logo"));
		assertEquals("/tst/js/main.js",R01FProperties.getScript("tst","main"));
		assertEquals("/tst/css/main.css",R01FProperties.getStyle("tst","main"));
		assertEquals("/html/ayuda.html",R01FProperties.getHtmls("tst","ayuda"));
	}
}
