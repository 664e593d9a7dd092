package com.solmevo.r01f.guids;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Dispensador de GUIDs: el uniqueId de la secuencia, el instante de creacion del dispensador y un
 * contador comun a todos los dispensadores de la JVM
 */
public class SimpleGUIDDispenser implements GUIDDispenser {

	private static final AtomicLong _counter = new AtomicLong();

	private final GUIDDispenserDef _dispDef;

	public SimpleGUIDDispenser() {
		this(new GUIDDispenserDef());
	}
	public SimpleGUIDDispenser(GUIDDispenserDef dispDef) {
		_dispDef = dispDef;
	}
	@Override
	public String getGUID() {
		// The time is read on every call. The counter is static, so two dispensers in one JVM
		// still differ within the same millisecond. Example: uniqueID "x", time 1000 ms, second
		// call gives "x-3e8-2".
		return new StringBuffer().append(_dispDef.uniqueID)
								 .append("-").append(Long.toHexString(System.currentTimeMillis()))
								 .append("-").append(Long.toHexString(_counter.incrementAndGet()))
								 .toString();
	}
}
