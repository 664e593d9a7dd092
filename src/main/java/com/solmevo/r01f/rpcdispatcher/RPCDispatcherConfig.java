package com.solmevo.r01f.rpcdispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuracion del RPCDispatcherServlet (ver RPCDispatcherConfigLoader)
 */
public class RPCDispatcherConfig {
	/** Modulos por nombre (RPCModule) */
	public Map modules = new HashMap();
	public String reloadPassword;
	public boolean checkSession;
	public String noSessionPage;
	public boolean usesToken;

	/** Clases ejecutoras por nombre de modulo */
	Map executors = new HashMap();
	/** Modulo al que se llama si no se indica ninguno */
	String defaultModule;

	public String getDefaultExecutorModuleName() {
		return defaultModule;
	}
	public String getDefaultExecutorClassName() {
		// Null when no default module is configured or it has no executor.
		return getModuleExecutor(defaultModule);
	}
	/**
	 * @param moduleName el modulo
	 * @return la clase ejecutora del modulo o null si el modulo no existe
	 */
	public String getModuleExecutor(String moduleName) {
		// A null name gives null without a map lookup.
		return moduleName == null ? null : (String)executors.get(moduleName);
	}
}
