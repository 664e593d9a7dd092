package com.solmevo.r01f.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acceso a los loggers de java.util.logging por su nombre
 */
public class R01FLog {
	/**
	 * Devuelve el logger de nombre dado
	 * @param name nombre del logger
	 * @return el logger
	 */
	public static Logger to(String name) {
		// Same as getLogger.
		return Logger.getLogger(name);
	}
	/**
	 * Devuelve el logger de nombre dado
	 * @param name nombre del logger
	 * @return el logger
	 */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
	/**
	 * Devuelve el nivel efectivo del logger (el suyo o el de su primer padre que lo tenga)
	 * @param name nombre del logger
	 * @return el nivel; nunca null
	 */
	public static Level getLogLevel(String name) {
		// Walks up the parents until one has an explicit level.
		for (Logger logger = Logger.getLogger(name); logger != null; logger = logger.getParent()) {
			if (logger.getLevel() != null) return logger.getLevel();
		}
		// INFO when no logger in the chain sets a level.
		return Level.INFO;
	}
}
