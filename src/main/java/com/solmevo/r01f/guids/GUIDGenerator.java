package com.solmevo.r01f.guids;

import com.solmevo.r01f.log.R01FLog;

/**
 * Generador de identificadores únicos.
 * Clase deprecada: delega en un SimpleGUIDDispenser con la secuencia por defecto;
 * utilizar GUIDDispenserManager en su lugar.
 *
 */

public class GUIDGenerator extends SimpleGUIDDispenser {

	public GUIDGenerator() {
	}
	/**
	 * The manager's constructor for a sequence configured without dispenserClass.
	 */
	public GUIDGenerator(GUIDDispenserDef dispDef) {
		super(dispDef);
	}
	
	/**
	 * Each call builds a new definition and dispenser, reloading the configuration and bypassing
	 * the manager's cache.
	 */
	public String generateGUID(String appCode) {
		R01FLog.to("r01f.guids").severe("La clase GUIDGenerator esta deprecada!...Utiliza el GUIDDispenserManager en su lugar!");
		SimpleGUIDDispenser simpleDisp = new SimpleGUIDDispenser(new GUIDDispenserDef(appCode,"default"));
		return simpleDisp.getGUID();
	}
	
	public static void main(String[] args) {	
		try {
			long t1 = System.currentTimeMillis();

			int testTimes = 100;
			for (int times=0; times < testTimes; times++) {
				GUIDGenerator gen = new GUIDGenerator();
				System.out.println(gen.generateGUID("r01f"));
			}
			long t2 = System.currentTimeMillis();			
			
			System.out.println("\r\n\r\nTime Elapsed: " + (t2 - t1)/1000 + "sg" + " - " + (t2-t1) + "msg");

		} catch (Exception ex) { ex.printStackTrace();}		
				
	}
	
}
