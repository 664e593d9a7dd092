/*
 * Contract for classes that load an auxiliary data set as a Map.
 */
package com.solmevo.r01f.auxdata;

import java.util.Map;
import java.util.Properties;

public  interface AuxDataLoader {
	public Map load(String appCode, String dataSetOid, Properties props)
	throws AuxDataLoaderException;
}
