/*
 * Checks GUIDDispenserManager. A dispenser is built once per application and name and then reused,
 * and its ids are unique. A sequence works without a dispenser class, while a class that cannot be
 * loaded or is not a GUIDDispenser raises GUIDDispenserException.
 */
package com.solmevo.r01f.guids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GUIDDispenserTest {

	/**
	 * Has a constructor taking a GUIDDispenserDef but is not a GUIDDispenser, so creating it must
	 * fail.
	 */
	public static class NotADispenser {
		public NotADispenser(GUIDDispenserDef def) {}
	}

	@Test
	public void cachedDispenserGivesDistinctIds() throws Exception {
		GUIDDispenser dispenser = GUIDDispenserManager.createDispenser("tst","simple");
		assertSame(dispenser,GUIDDispenserManager.createDispenser("tst","simple"));
		Set<String> ids = new HashSet<String>();
		// Collects 1000 ids in a set, so any repeated id would leave fewer than 1000 entries.
		for (int i = 0; i < 1000; i++) ids.add(dispenser.getGUID());
		assertEquals(1000,ids.size());
		assertTrue(ids.iterator().next().startsWith("tst-2"));
	}

	@Test
	public void sequenceWithoutDispenserClassWorks() throws Exception {
		GUIDDispenser dispenser = GUIDDispenserManager.createDispenser("tst","default");
		assertTrue(dispenser.getGUID().startsWith("tst-1"));
		// GUIDGenerator, given only the application code, must draw from the same default
		// sequence.
		assertTrue(new GUIDGenerator().generateGUID("tst").startsWith("tst-1"));
	}

	@Test(expected = GUIDDispenserException.class)
	public void classThatIsNoDispenserFails() throws Exception {
		GUIDDispenserManager.createDispenser("tst","noDispenser");
	}

	@Test(expected = GUIDDispenserException.class)
	public void unknownClassFails() throws Exception {
		GUIDDispenserManager.createDispenser("tst","noClass");
	}
}
