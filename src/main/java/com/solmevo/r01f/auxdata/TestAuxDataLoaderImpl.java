package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.util.StringMap;

import java.util.Map;
import java.util.Properties;

/**
 * Esta clase es una implementacion de prueba de la interfaz que hay que implementar
 * para obtener los datos Auxiliares de una aplicación.
 */
public class TestAuxDataLoaderImpl
  implements AuxDataLoader {

	/**
	 * Devuelve un mapa de prueba con 4 elementos (codigo -> "texto-" + codigo)
	 */
	public Map load(final String appCode,final String dataSetOid,final Properties props) {
		// All arguments are ignored, so every app and data set gets the same four entries, for
		// example "2" mapped to "texto-2".
		int numElements = 4;
		String[][] theArray = new String[numElements][2];
		for (int j=0;j<numElements;j++) 
				theArray[j] = new String[] {Integer.toString(j),"texto-" + Integer.toString(j)};
		return new StringMap(theArray);
	}
}
