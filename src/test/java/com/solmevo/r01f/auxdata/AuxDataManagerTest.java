/*
 * Checks that AuxDataManager returns each named data set of the "tst" application as a map from
 * code to text, whichever loader supplies it. The language parameter selects the texts, and an
 * unknown set name must raise AuxDataLoaderException.
 */
package com.solmevo.r01f.auxdata;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class AuxDataManagerTest {

	@Test
	public void loadsThroughEachLoader() throws Exception {
		// The cast makes a bare null resolve to the Map overload instead of the String[][] one.
		assertEquals("texto-2",AuxDataManager.getAuxData("tst","prueba",(Map)null).get("2"));

		Map paises = AuxDataManager.getAuxData("tst","paisesFichero",new String[][] {{"lang","es"}});
		assertEquals(2,paises.size());
		assertEquals("España",paises.get("ES"));

		Map enEuskera = AuxDataManager.getAuxData("tst","paisesBD",new String[][] {{"lang","eu"}});
		assertEquals(1,enEuskera.size());
		assertEquals("Espainia",enEuskera.get("ES"));
		assertEquals("Francia",AuxDataManager.getAuxData("tst","paisesBD",new String[][] {{"lang","es"}}).get("FR"));
		// A language value with an apostrophe must give an empty map, not an error.
		assertEquals(0,AuxDataManager.getAuxData("tst","paisesBD",new String[][] {{"lang","d'Ortu"}}).size());
	}

	@Test(expected = AuxDataLoaderException.class)
	public void unknownDataSetFails() throws Exception {
		AuxDataManager.getAuxData("tst","noExiste",new String[][] {{"lang","es"}});
	}
}
