package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.Properties;

/**
 * Propiedades de las conexiones a base de datos de las aplicaciones:
 * database/connection[@name='...'] con driver, url, user y password
 */
public class BDConnectionHelpper {
	/**
	 * @param appCode la aplicacion
	 * @param connName el nombre de la conexion
	 * @return las propiedades de la conexion o null si no esta definida
	 */
	public static Properties obtainConnectionProperties(String appCode,String connName) {
		return XMLProperties.getProperties(appCode,"database/connection[@name='" + connName + "']");
	}
}
