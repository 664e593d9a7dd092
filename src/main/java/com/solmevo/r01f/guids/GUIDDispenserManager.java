package com.solmevo.r01f.guids;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Manager de generadores.
 *
 */
public class GUIDDispenserManager {

	/**
	 * Keyed by appCode + "." + sequenceId, holding one dispenser per pair.
	 */
	Map dispensers = null;

	/**
	 * The manager and its map are created on first use of this holder class. JVM class
	 * initialisation makes that step thread-safe.
	 */
	private static final class SingletonHolder { 
		public static final GUIDDispenserManager instance = new GUIDDispenserManager();
		static {
			instance.dispensers = new Hashtable();
		}
	}
	GUIDDispenserManager() {
		// init del manager
	}
		
	/**
	 * Devuelve un generador con la secuencia por defecto.
	 */
	public static GUIDDispenser createDispenser() throws GUIDDispenserException {
		return createDispenser("r01f","default");
	}
	/**
	 * Devuelve un generador con la secuencia por defecto.
	 */	
	public static GUIDDispenser createDispenser(String appCode) throws GUIDDispenserException {
		return createDispenser(appCode,"default");
	}
	/**
	 * Devuelve un generador. Si éste ya estaba creado (identificado por su id de secuencia)
	 * devolverá una única instancia del mismo
	 * @param appCode
	 * @param sequenceId
	 * @return GUIDDispenser
	 * @throws GUIDDispenserException
	 */
	public static GUIDDispenser createDispenser(final String appCode, final String sequenceId) throws GUIDDispenserException {
		GUIDDispenser outDispenser = null;
		// The lookup and the building of a missing dispenser share the lock, so one sequence gets
		// a single dispenser.
		synchronized(SingletonHolder.instance.dispensers) {
			// A null sequenceId skips the cache, and the GUIDDispenserDef constructor then throws
			// IllegalArgumentException.
			if ((SingletonHolder.instance.dispensers != null) && (sequenceId != null)) {
				outDispenser = (GUIDDispenser)SingletonHolder.instance.dispensers.get(appCode + "." + sequenceId);
			}
			if (outDispenser == null) {
				R01FLog.to("r01f.guid").finest("El dispenser " + sequenceId + " de la aplicacion " + appCode + " NO estaba creado...se crea ahora!");
				GUIDDispenserDef newDispenserDef = new GUIDDispenserDef(appCode,sequenceId);
				outDispenser = createDispenser(newDispenserDef);
			}
		}
		if (outDispenser == null) throw new GUIDDispenserException("La secuencia '" + sequenceId + "' no se ha inicializado!");
		return outDispenser;
	}
	
	/**
	 * Devuelve un generador.
	 * @param newDispenserDef
	 * @return GUIDDispenser
	 * @throws GUIDDispenserException
	 */
	public static GUIDDispenser createDispenser(final GUIDDispenserDef newDispenserDef) throws GUIDDispenserException {
		if (newDispenserDef == null) throw new GUIDDispenserException("La definicion del dispenser es nula!");
		
		try {
			GUIDDispenser dispenser = null;
			String dispenserClass = newDispenserDef.dispenserClass;				
			// The configured class needs a constructor that takes a single GUIDDispenserDef.
			dispenser = (GUIDDispenser)ReflectionUtils.getObjectInstance(dispenserClass,new Class[] {GUIDDispenserDef.class},new Object[] {newDispenserDef},true);			
			if (dispenser == null) throw new GUIDDispenserException("No se puede crear el el dispenser de guids: " + newDispenserDef.dispenserClass);		
			// Uses the same key format as the lookup, so the next call with this pair reuses this
			// instance.
			String dispenserKey = newDispenserDef.appCode + "." + newDispenserDef.sequenceName;
			synchronized(SingletonHolder.instance.dispensers) {
				SingletonHolder.instance.dispensers.put(dispenserKey,dispenser);
			}
			R01FLog.to("r01f.guid").warning("GUIDGenerator >\r\n"+newDispenserDef.composeDebugInfo());
			return dispenser;
		} catch (ReflectionException refEx) {
			throw new GUIDDispenserException("No se puede crear el dispensador de guids " + newDispenserDef.dispenserClass,refEx);
		} catch (ClassCastException ccEx) {
			throw new GUIDDispenserException("La clase " + newDispenserDef.dispenserClass + " no implementa el interfaz " + GUIDDispenser.class.getName());
		}
	}
}
