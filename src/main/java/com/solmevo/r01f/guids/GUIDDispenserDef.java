/*
 * Holds the configuration of one GUID sequence: an application code, a sequence name, a unique id,
 * the dispenser class to instantiate and extra properties. The two-argument constructor reads
 * these values from the application's XMLProperties under guidGenerator/sequence[@id=...], and
 * fills in defaults where values are missing. The five-argument constructor stores the values as
 * given. GUIDDispenserManager reads dispenserClass to build the dispenser reflectively, passing
 * this object to it. It keys the result by appCode + "." + sequenceName, and logs
 * composeDebugInfo.
 */
package com.solmevo.r01f.guids;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Objeto que contiene la configuración de un generador de identificadores únicos.
 *
 */
public class GUIDDispenserDef {

	// Atributos del bean
	protected String 		appCode = null;
	/**
	 * Together with appCode this forms the manager's cache key, so "r01f" and "test" give
	 * "r01f.test".
	 */
	protected String 		sequenceName = null;
	
	protected String 		uniqueID = null;
	protected String 		dispenserClass = null;
	protected Properties	properties = null;	
	
	// métodos de establecimiento y recuperacion de los atributos
	public GUIDDispenserDef() {
		// Default application code. The two-argument constructor replaces it once validation
		// passes, and the five-argument one replaces it always, even with null.
		appCode = "r01f";
		sequenceName = null;
		uniqueID = null;
		dispenserClass = null;
		properties = null;		
	} 



	public GUIDDispenserDef(final String newAppCode, final String newSequenceName) {
		// this() runs first, so defaults are in place before loading. A null appCode or sequence
		// id makes the load throw IllegalArgumentException.
		this();
		_loadConfig(newAppCode,newSequenceName);
	}
	/**
	 * Applies no defaults or null checks, so properties can stay null; composeDebugInfo handles
	 * that case.
	 */
	public GUIDDispenserDef(final String newAppCode, final String newSequenceName, final String newUniqueID, final String newGeneratorClass, final Properties newProps) {
		this();
		appCode = newAppCode;
		sequenceName = newSequenceName;
		
		uniqueID = newUniqueID;
		dispenserClass = newGeneratorClass;
		properties = newProps;
	} 

	/**
	 * Genera información de la contiene el objeto (para debug del error)
	 * @return String
	 */
	public String composeDebugInfo() {
        // Each field becomes one tab-indented line ending in CRLF, and null is printed as "null".
        // For example, appCode r01f gives "\tappCode: r01f\r\n". Each property follows with two
        // tabs as "key: value".
        StringBuffer sb = new StringBuffer("");
        sb.append("\tappCode: " + (appCode != null?appCode:"null") + "\r\n");
        sb.append("\tsequenceName: " + (sequenceName != null?sequenceName:"null") + "\r\n");

        sb.append("\tuniqueId: " + (uniqueID != null?uniqueID:"null") + "\r\n");
        sb.append("\tdispenserClass: " + (dispenserClass != null?dispenserClass:"null") + "\r\n");
        if (properties != null) {
        	Map.Entry me = null;
        	Iterator it = properties.entrySet().iterator();
        	while (it.hasNext()) {
        		me = (Map.Entry)it.next();        		
        		sb.append("\t\t" + me.getKey() + ": " + me.getValue() + "\r\n");
        	}
        }        
        return sb.toString();	
	}
	private void _loadConfig(final String theAppCode,final String theSequenceId) {
		R01FLog.to("r01f.guid").finest("Cargando la configuracion del GUID > appCode: " + theAppCode + " sequenceId: " + theSequenceId);		
		//-- Validación
		// no se puede cargar la config del guid si no hay un código de app o secuencia
		if (theAppCode == null || theSequenceId == null) throw new IllegalArgumentException("No se puede cargar la configuracion del GUID ya que el codigo de aplicacion o el identificador de secuencia es null");
		//
		appCode = theAppCode;
		sequenceName = theSequenceId;
		// The sequence id is spliced into the path, so for sequence "test" this reads
		// guidGenerator/sequence[@id='test']/uniqueId.
		uniqueID = XMLProperties.getString(theAppCode,"guidGenerator/sequence[@id='" + theSequenceId + "']/uniqueId");
		if (uniqueID == null) {
			R01FLog.to("r01f.guid").warning("No se ha definido la propiedad guidGenerator/sequence[@id='" + theSequenceId + "']/uniqueId en el fichero de properties de la aplicacion " + theAppCode + ". Se toma un valor '0-unknown'");			
			// A missing uniqueId is not an error: the value falls back to "0-unknown" after a
			// warning.
			uniqueID = "0-unknown";
		}
		dispenserClass = XMLProperties.getString(theAppCode,"guidGenerator/sequence[@id='" + theSequenceId + "']/dispenserClass");
		if (dispenserClass == null) {
			R01FLog.to("r01f.guid").warning("No se ha definido la propiedad guidGenerator/sequence[@id='" + theSequenceId + "']/dispenserClass en el fichero de properties de la aplicacion " + theAppCode + ". Se toma un valor 'com.solmevo.r01f.guids.GUIDGenerator'");			
			// Fallback class GUIDGenerator, which has a constructor taking this definition.
			dispenserClass = "com.solmevo.r01f.guids.GUIDGenerator";
		}
		properties = XMLProperties.getProperties(theAppCode,"guidGenerator/sequence[@id='" + theSequenceId + "']/properties");
		// An empty set replaces null, so callers can call getProperty without a null check.
		if (properties == null) properties = new Properties();
	}
	
	// Testeador
	public static void main(String args[]) {	
		try {
			long t1 = System.currentTimeMillis();

			int testTimes = 1;
			for (int times=0; times < testTimes; times++) {
				// Each pass performs a full configuration load.
				new GUIDDispenserDef("r01f","test");
			}
			long t2 = System.currentTimeMillis();			
			
			// Integer division truncates the seconds, so 1500 ms prints "1sg - 1500msg".
			System.out.println("\r\n\r\nTime Elapsed: " + (t2 - t1)/1000 + "sg" + " - " + (t2-t1) + "msg");

		} catch (Exception ex) { ex.printStackTrace();}		
				
	}
	
}
