package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.ejb.ServiceLocator;
import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.xmlproperties.XMLExternalProperties;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * BusinessDelegate
 * Factoría base de business delegates, con caché de las propiedades de configuración de los bzd.
 */
public abstract class BaseBusinessDelegateFactory {
	/* prop para logs */
	static boolean DEBUG = R01FLog.getLogLevel("r01f.bzd").intValue() != Level.OFF.intValue();
	
	/** Caché de las propiedades de configuración de los bzd de la aplicación */
	private static Map _CONFIG_CACHE = Collections.synchronizedMap(new HashMap(100));
	/** Caché de las propiedades externas de configuración de bzd, por código de aplicación */
	private static Map _XMLExtProps_CACHE = Collections.synchronizedMap(new WeakHashMap(10));

	/**
	 * Obtenemos la implementación del IBzd.
	 * 
	 * La clase que implementa el interfaz puede ser de diferentes tipos:
	 * <ul>
	 * <li>EJB - un sessionBean</li> 
	 * <li>RPCSERVLET - un servlet RPC</li>
	 * <li>CLASS - una clase Java que hace de delegado remoto</li>
	 * <li>OTHER - una java class Java que implementa el interfaz InvocationHandler y que es el handler de un Proxy class creada con la biblioteca de Java Reflection </li>
	 * </ul>
	 * 
	 * @param appCode el código de la aplicación que se trata de cargar
	 * @param bzdOid el id del bzd | el bzd para el que queremos obtener la implementación
	 * @return la implementación del interfaz del bzd de modo indeferente de si es un ejb o un servlet RPC
	 * @throws BzdConfigException si el bzd no está bien configurado
	 */
	protected Object getBzd(String appCode,final String bzdOid) throws BzdConfigException {
		//-- bzd base class
		String bzdType = _getBzdConfigProperty(appCode,bzdOid,"bzdType","bzdType");
		String bzdClass = _getBzdConfigProperty(appCode,bzdOid,"bzdClass","bzdClass");
		// bzdType and bzdClass are both required for every type. Without either one, nothing else
		// is read.
		if ((bzdType != null) && (bzdClass != null)) {
			// Type names are matched ignoring case, so "ejb", "Ejb" and "EJB" all choose the
			// session bean path.
			if (bzdType.equalsIgnoreCase("Class")) {
				String bzdRemote = _getBzdConfigProperty(appCode,bzdOid,"bzdRemote","bzdRemote");
				// The remote delegate class is required for the Class type, and it is checked
				// before any proxy is created.
				if (bzdRemote == null) throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote en el fichero de properties de las clases cliente"); 
				return createClassBusinessDelegate(bzdClass,bzdRemote);
			} else if (bzdType.equalsIgnoreCase("EJB")) {
				// local connection
				String checkLocalStr = _getBzdConfigProperty(appCode,bzdOid,"checkLocal","bzdRemote/checkLocal");
				if (checkLocalStr == null) R01FLog.to("r01f.bzd").warning("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/checkLocal en el fichero de properties de las clases cliente.\r\nSe utilizará por defecto el interfaz remoto...");
				// Only the exact, case-sensitive string "true" enables the local lookup. "TRUE" or
				// "yes" fall back to the remote interface. This differs from proxy/@required,
				// which ignores case.
				boolean checkLocal = (checkLocalStr == null) ? false : checkLocalStr.equals("true");
				if (checkLocal) {
					// Local connection
					String ejbLocalJndi = _getBzdConfigProperty(appCode,bzdOid,"ejbLocalJndi","bzdRemote/localJndiName");
					String ejbLocalHomeClassName = _getBzdConfigProperty(appCode,bzdOid,"ejbLocalHomeClassName","bzdRemote/homeLocalClass");
					// Both the local JNDI name and the local home class are required once
					// checkLocal is true, even if the local lookup later fails and the remote path
					// is used.
					if ((ejbLocalJndi == null) || (ejbLocalHomeClassName == null)) throw new BzdConfigException("No estan definidos los parametros businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/localJndiName y businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/homeLocalClass en el fichero de properties de las clases cliente");
					// A null result means the local home was not found in JNDI. In that case the
					// remote settings below are used instead, so both local and remote settings
					// must be configured when checkLocal is true.
					Object ejbObj = _obtainEJBLocalInterface(bzdClass,ejbLocalJndi,ejbLocalHomeClassName);
					if (ejbObj != null) {
						return ejbObj;
					} else {
						String ejbRemoteJndi = _getBzdConfigProperty(appCode,bzdOid,"ejbRemoteJndi","bzdRemote/remoteJndiName");
						String ejbRemoteHomeClassName = _getBzdConfigProperty(appCode,bzdOid,"ejbRemoteHomeClassName","bzdRemote/homeRemoteClass");
						// Properties used by the context
						String contextFactory = _getBzdConfigProperty(appCode,bzdOid,"contextFactory","bzdRemote/context/factory");
						String contextURLProvider = _getBzdConfigProperty(appCode,bzdOid,"contextURLProvider","bzdRemote/context/url");
						String contextUser = _getBzdConfigProperty(appCode,bzdOid,"contextUser","bzdRemote/context/user");
						String contextPassword = _getBzdConfigProperty(appCode,bzdOid,"contextPassword","bzdRemote/context/password");
						// The remote JNDI name and home class are checked only on this fallback
						// path, after the local lookup has failed.
						if ((ejbRemoteJndi == null) || (ejbRemoteHomeClassName == null)) throw new BzdConfigException("No estan definidos los parametros businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/remoteJndiName y businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/homeRemoteClass en el fichero de properties de las clases cliente");
						Properties props = null;
						// Context properties are built only when a factory is configured;
						// otherwise null is passed and the handler gets no explicit context
						// settings. When factory is set, url must also be set; user and password may
						// be left out (an anonymous context).
						if (contextFactory != null) {
							props = new Properties();
							props.put("factory",contextFactory);
							props.put("url",contextURLProvider);
							if (contextUser != null) props.put("user",contextUser);
							if (contextPassword != null) props.put("password",contextPassword);
						} // end if
						return _obtainEJBRemoteInterface(bzdClass,ejbRemoteJndi,ejbRemoteHomeClassName,props);
					} // end if
				} else {
					String ejbRemoteJndi = _getBzdConfigProperty(appCode,bzdOid,"ejbRemoteJndi","bzdRemote/remoteJndiName");
					String ejbRemoteHomeClassName = _getBzdConfigProperty(appCode,bzdOid,"ejbRemoteHomeClassName","bzdRemote/homeRemoteClass");
					// Properties used by the context
					String contextFactory = _getBzdConfigProperty(appCode,bzdOid,"contextFactory","bzdRemote/context/factory");
					String contextURLProvider = _getBzdConfigProperty(appCode,bzdOid,"contextURLProvider","bzdRemote/context/url");
					String contextUser = _getBzdConfigProperty(appCode,bzdOid,"contextUser","bzdRemote/context/user");
					String contextPassword = _getBzdConfigProperty(appCode,bzdOid,"contextPassword","bzdRemote/context/password");
					if ((ejbRemoteJndi == null) || (ejbRemoteHomeClassName == null)) throw new BzdConfigException("No estan definidos los parametros businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/remoteJndiName y businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/homeRemoteClass en el fichero de properties de las clases cliente");
					Properties props = null;
					// When factory is set, url must also be present; user and password may be
					// left out (an anonymous context).
					if (contextFactory != null) {
						props = new Properties();
						props.put("factory",contextFactory);
						props.put("url",contextURLProvider);
						if (contextUser != null) props.put("user",contextUser);
						if (contextPassword != null) props.put("password",contextPassword);
					} // end if
					return _obtainEJBRemoteInterface(bzdClass,ejbRemoteJndi,ejbRemoteHomeClassName,props);	
				} // end if
			} else if(bzdType.equalsIgnoreCase("RPCServlet")) {
				String rpcServlet = _getBzdConfigProperty(appCode,bzdOid,"rpcServlet","bzdRemote/rpcServlet");
				String timeOutVariable = _getBzdConfigProperty(appCode,bzdOid,"timeOutVariable","bzdRemote/timeout");	
				String module = _getBzdConfigProperty(appCode,bzdOid,"module","bzdRemote/module");
				String xoMapFile = _getBzdConfigProperty(appCode,bzdOid,"xoMapFile","bzdRemote/xoMapFile");
				long timeOut;
				// A missing timeout means NO_TIME_OUT. A value that is present but not numeric
				// makes Long.parseLong throw NumberFormatException, which is not turned into a
				// BzdConfigException.
				if (timeOutVariable == null) {
					timeOut = RPCServletBusinessDelegateProxyHandler.NO_TIME_OUT;
				} else {
					timeOut = Long.parseLong(timeOutVariable);
				} // end if
				// -- Proxy connection
				String proxyHost = null;
				String proxyPort = null;
				String proxyUsr = null;
				String proxyPwd = null;
				String proxyRequired = _getBzdConfigProperty(appCode,bzdOid,"proxyRequired","bzdRemote/proxy/@required");
				// Proxy host, port and credentials are read only when proxy/@required is "true",
				// ignoring case. Credentials are read only when both proxy and authorization are
				// required.
				if ((proxyRequired != null) && (proxyRequired.equalsIgnoreCase("true"))) {
					proxyHost = _getBzdConfigProperty(appCode,bzdOid,"proxyHost","bzdRemote/proxy/host");
					proxyPort = _getBzdConfigProperty(appCode,bzdOid,"proxyPort","bzdRemote/proxy/port"); 
					String authorizationRequired = _getBzdConfigProperty(appCode,bzdOid,"authorizationRequired","bzdRemote/proxy/authorization/@required");
					if ((authorizationRequired != null) && (authorizationRequired.equalsIgnoreCase("true"))) {
						proxyUsr = _getBzdConfigProperty(appCode,bzdOid,"proxyUsr","bzdRemote/proxy/authorization/usr");
						proxyPwd = _getBzdConfigProperty(appCode,bzdOid,"proxyPwd","bzdRemote/proxy/authorization/pwd");
					} // end if 
				} // end if
				// This check runs after the proxy settings are read, so a missing rpcServlet or
				// module is reported no matter what the proxy configuration is.
				if ((rpcServlet == null) || (module == null)) throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/rpcServlet o el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/module en el fichero de properties de las clases cliente");
				// Sin proxy
				if ((proxyHost == null) && (proxyPort == null)) {
					return createRPCServletBusinessDelegate(bzdClass,rpcServlet,timeOut,module,xoMapFile);
				} else {
					return createRPCServletBusinessDelegate(bzdClass,rpcServlet,timeOut,module,xoMapFile,
														   proxyHost,proxyPort,proxyUsr,proxyPwd);
				} // end if
			} else if (bzdType.equalsIgnoreCase("other")) {
				String handlerClass = _getBzdConfigProperty(appCode,bzdOid,"handlerClass","handlerClass");
				// handlerClass is passed through without a null check here.
				return createOtherBusinessDelegate(bzdClass,handlerClass);
			} else {
				// An unknown bzdType is reported only after bzdType and bzdClass were both found
				// to be present.
				throw new BzdConfigException("Business Delegate NO soportado actualmente. Revisa el parametro clientObjectsConfig/bzdType en el fichero de properties de las clases cliente");
			} // end if
		} else {
			throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdType, businessDelegatesConfig/businessDelegate[@oid='...']/bzdClass  en el fichero de properties de las clases cliente");
		} // end if
	}
	/**
	 * Obtenemos el desarrollo de un businessDelegate implementado con una clase delegada remota
	 * @param bzdClassName la clase que servirá de intefaz del bzd
	 * @param remoteClassName la clase que hace de delegado remoto!!
	 * @return el businessDelegate
	 * @throws BzdConfigException si el bzd no está bien configurado
	 */
	protected Object getClassBzd(final String bzdClassName,final String remoteClassName) throws BzdConfigException {
		Object theBzd = null;
		// Both names must be non-null; otherwise a BzdConfigException is thrown, as it is for a
		// missing class.
		if ((bzdClassName != null) && (remoteClassName != null)) {
			theBzd = createClassBusinessDelegate(bzdClassName,remoteClassName);
		} else {
			throw new BzdConfigException("Error al crear el Bzd. Bien el nombre del interfaz bzd o el nombre de la clase remota es nulo");
		} // end if
		return theBzd;
	}
	/**
	 * Create a Business Delegate based on the paramteres <br/>
	 * @param bzdClassName Client Business Delegate Class Name
	 * @param remoteObjClassName Remote Proxy Object ...
	 * @return business delegate
	 */
	protected Object createClassBusinessDelegate(final String bzdClassName,final String remoteObjClassName) throws BzdConfigException {
		// The handler is created before the interface class is resolved. If resolution fails, the
		// handler is simply discarded.
		InvocationHandler handler = new BusinessDelegateProxyHandler(remoteObjClassName);
		try {
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
        	cnfEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\nError al obtener la definicion del interfaz del objeto " + bzdClassName + "\r\n" + cnfEx.toString() + "\r\n\r\n\r\n");
            throw new BzdConfigException("No se encuentra el interfaz " + bzdClassName + " del Bzd: " + cnfEx.toString());
        } // end if
	}
	/**
	 * Create a Business Delegate based on the parameters <br/>
	 * @param bzdClassName Client Business Delegate Class Name
	 * @param invHandlerClassName : Invocation Handler Class Name
	 * @return the business delegate
	 */
	protected Object createOtherBusinessDelegate(final String bzdClassName,final String invHandlerClassName) throws BzdConfigException {
		try {
			// Class.newInstance needs an accessible no-argument constructor. If the class does not
			// implement InvocationHandler, the cast throws a ClassCastException, which none of the
			// catch blocks below handle.
			InvocationHandler handler = (InvocationHandler)ReflectionUtils.getObjectClassDef(invHandlerClassName).newInstance();
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
        	cnfEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\nError al obtener la definicion del interfaz del objeto " + bzdClassName + "\r\n" + cnfEx.toString() + "\r\n\r\n\r\n");
        } catch(InstantiationException cnfEx) {
        	cnfEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\nError al obtener la definicion del interfaz del objeto " + bzdClassName + "\r\n" + cnfEx.toString() + "\r\n\r\n\r\n");
        } catch(IllegalAccessException cnfEx) {
        	cnfEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\nError al obtener la definicion del interfaz del objeto " + bzdClassName + "\r\n" + cnfEx.toString() + "\r\n\r\n\r\n");
        } // end if
        // All three failures (class not found, instantiation error, illegal access) end up here
        throw new BzdConfigException("No se ha podido crear el Bzd " + bzdClassName + " con el manejador " + invHandlerClassName);
	}
	/**
	 * Obtenemos el desarrollo de un businessDelegate implementado con un session bean
	 * @param bzdClassName la clase que servirá de intefaz del bzd
	 * @param checkLocal si se busca el bzd local
	 * @param ejbJndi el nombre jndi del ejb
	 * @param homeClassName la clase home 
	 * @return el businessDelegate
	 * @throws BzdConfigException si el bzd no está bien configurado
	 */
	protected Object getEJBBzd(final String bzdClassName,final boolean checkLocal,final String ejbJndi,final String homeClassName) throws BzdConfigException {
		Object theBzd = null;
		// The JNDI name and the home class are required for both the local and the remote lookup.
		if ((bzdClassName != null) && (ejbJndi != null) && (homeClassName != null)) {
			if (checkLocal) {
				// Unlike getBzd, there is no remote fallback here. If the local home is not found,
				// this method returns null.
				theBzd = _obtainEJBLocalInterface(bzdClassName,ejbJndi,homeClassName);
			} else {
				// No context properties are passed, so the remote lookup uses whatever context the
				// handler sets up on its own.
				theBzd = _obtainEJBRemoteInterface(bzdClassName,ejbJndi,homeClassName,null);
			} // end if
		} else {
			throw new BzdConfigException("Error al crear el Bzd. Bien el nombre del interfaz bzd o el nombre jndi del ejb o el interfaz home son nulos");
		} // end if
		return theBzd;
	}
	/**
	 * Create a Business Delegate based on the paramteres <br>
	 * @param useLocal : boolean
	 * @param bzdClassName : Client Business Delegate Class Name
	 * @param jndiName : String 
	 * @param props : propiedades del contexto
	 * @return the business delegate
	 */
	protected Object createEJBBusinessDelegate(final boolean useLocal,final String bzdClassName,final String jndiName,final Properties props) {
		InvocationHandler handler = new EJBBusinessDelegateProxyHandler(useLocal,jndiName,props); 
		try {
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
            R01FLog.to("r01f.bzd").severe("Error al obtener la definicion del interfaz del objeto " + bzdClassName);
            return null;
        } // end if
	} 
	/**
	 * Create a Business Delegate based on the paramteres <br>
	 * @param useLocal : boolean
	 * @param bzdClassName : Client Business Delegate Class Name
	 * @param jndiName : String 
	 * @param homeClassName : nombre de la clase home
	 * @param props : propiedades del contexto
	 * @return the business delegate
	 */
	protected Object createEJBBusinessDelegate(final boolean useLocal,final String bzdClassName,final String jndiName,final String homeClassName,final Properties props) {
		InvocationHandler handler = new EJBBusinessDelegateProxyHandler(useLocal,jndiName,homeClassName,props); 
		try {
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
			cnfEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").severe("Error al obtener la definicion del interfaz del objeto " + bzdClassName);
            return null;
        } // end if
	}
	/**
	 * Obtenemos el interfaz remoto del ejb
	 */
	private Object _obtainEJBRemoteInterface(final String bzdClass,final String ejbJndi,final String ejbHomeClassName,final Properties props) {
		return createEJBBusinessDelegate(false,bzdClass,ejbJndi,ejbHomeClassName,props);
	}
	/**
	 * Obtenemos el interfaz local del ejb
	 */
	private Object _obtainEJBLocalInterface(final String bzdClass,final String ejbJndi,final String ejbHomeClassName) {
		ServiceLocator sLocator = ServiceLocator.getInstance(null);	   	   
		// The local home is checked before any proxy is built. A null result tells the caller that
		// no local EJB exists under ejbJndi.
		if (sLocator.checkLocalHomeInterface(ejbJndi)) {
			return createEJBBusinessDelegate(true,bzdClass,ejbJndi,ejbHomeClassName,null);
		} else {
			return null;	// EJB no encontrado
		} // end if
	}
	/**
	 * Create a Business Delegate based on the paramteres <br>
	 * @param useLocal : boolean
	 * @param bzdClassName : Client Business Delegate Class Name
	 * @param jndiName : String 
	 * @param homeClassDef : clase home
	 * @param props : propiedades del contexto
	 * @return the business delegate
	 */
	private static Object _createEJBBusinessDelegate(final boolean useLocal,final String bzdClassName,final String jndiName,final Class homeClassDef,final Properties props) {
		InvocationHandler handler = new EJBBusinessDelegateProxyHandler(useLocal,jndiName,homeClassDef,props); 
		try {
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
            R01FLog.to("r01f.bzd").severe("Error al obtener la definicion del interfaz del objeto " + bzdClassName);
            return null;
        } // end if
	} 
	/**
	 * Obtenemos el desarrollo de un businessDelegate implementado con un servlet RPCServlet
	 * @param bzdClassName la clase que servirá de intefaz del bzd
	 * @param rpcServletURL la url para el servlet RPC
	 * @param timeout
	 * @param rpcModule
	 * @param xoMapFile
	 * @return el businessDelegate
	 * @throws BzdConfigException si el bzd no está bien configurado
	 */
	protected Object getRPCServletBzd(final String bzdClassName,final String rpcServletURL,final long timeout,
							 final String rpcModule,
							 final String xoMapFile) throws BzdConfigException {	
		Object theBzd = null;
		// xoMapFile is the only optional argument; the interface name, servlet URL and module are
		// required.
		if ((bzdClassName != null) && (rpcServletURL != null) && (rpcModule != null)) {
			theBzd = createRPCServletBusinessDelegate(bzdClassName,rpcServletURL,timeout,rpcModule,xoMapFile);
		} else {
			throw new BzdConfigException("Error al crear el Bzd. Bien el nombre del interfaz bzd, la url del RPCServlet o el módulo son nulos");
		} // end if
		return theBzd;
	}  
	/**
	 * Create a Business Delegate based on the paramteres <br/>
	 * @param bzdClassName Client Business Delegate Class Name
	 * @param rpcServletURL RPC Servlet address
	 * @param timeout : tiempo de "time-out" para consultas sobre el modelo WEB
	 * @param rpcModule
	 * @param xoMapFile
	 * @return the business delegate
	 */
	protected Object createRPCServletBusinessDelegate(final String bzdClassName,final String rpcServletURL,final long timeout,
							final String rpcModule,
							final String xoMapFile) {
		InvocationHandler handler = new RPCServletBusinessDelegateProxyHandler(rpcServletURL,timeout,
																			   rpcModule,xoMapFile); 
		try {
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
        	cnfEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\nError al obtener la definicion del interfaz del objeto " + bzdClassName + "\r\n" + cnfEx.toString() + "\r\n\r\n\r\n");
            return null;
        } // end if
	}
	/**
	 * Create a Business Delegate based on the paramteres <br/>
	 * @param bzdClassName Client Business Delegate Class Name
	 * @param rpcServletURL RPC Servlet address
	 * @param timeout : tiempo de "time-out" para consultas sobre el modelo WEB
	 * @param rpcModule
	 * @param xoMapFile
	 * @param proxyHost host del proxy
	 * @param proxyPort puerto de conexión con proxy
	 * @param userProxy usuario del proxy
	 * @param pwdProxy password de conexión con proxy
	 * @return the business delegate
	 */
	protected Object createRPCServletBusinessDelegate(final String bzdClassName,final String rpcServletURL,final long timeout,
							final String rpcModule,
							final String xoMapFile,
							final String proxyHost,final String proxyPort,final String userProxy,final String pwdProxy) {
		InvocationHandler handler = new RPCServletBusinessDelegateProxyHandler(rpcServletURL,timeout,
																			   rpcModule,xoMapFile,
																			   proxyHost,proxyPort,userProxy,pwdProxy); 
		try {
			Class bzdClassDef = ReflectionUtils.getObjectClassDef(bzdClassName);
			return _createProxyInstance(bzdClassDef,handler);
		} catch(ClassNotFoundException cnfEx) {
             cnfEx.printStackTrace(System.out);
             R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\nError al obtener la definicion del interfaz del objeto " + bzdClassName + "\r\n" + cnfEx.toString() + "\r\n\r\n\r\n");
             return null;
        } // end if
	} 
	
	/**
	 * Crea una instancia proxy
	 * @param bzdClassDef la clase de definición del interfaz
	 * @param handler
	 * @return el proxy instanciado
	 */
	private static Object _createProxyInstance(final Class bzdClassDef,final InvocationHandler handler) {
		// Proxy.newProxyInstance accepts only interfaces. A bzdClass that names a concrete class
		// makes it throw IllegalArgumentException. The proxy is defined in the interface's own
		// class loader.
		return Proxy.newProxyInstance(bzdClassDef.getClassLoader(),new Class[] { bzdClassDef},
									  handler);
	}
	/**
	 * Devuelve el valor de una propiedad de un businessDelegate, buscandolo según el atributo storage de businessDelegatesConfig:
	 * <ul>
	 * 		<li>en el fichero de propiedades de la propia aplicación (storage="properties" o sin establecer)</li>
	 * 		<li>en un fichero de propiedades externo específico indicado en el atributo storage</li>
	 * </ul>
	 * 
	 * El fichero xml tiene la estructura:
	 * <xmp>
	   <businessDelegatesConfig storage="businessDelegates.properties">
			<businessDelegate oid="clienteArea">
				<bzdType>EJB</bzdType>
				<bzdClass>com.solmevo.r01.businessdelegates.TestBzd</bzdClass>					
				<bzdRemote>
					<checkLocal>true</checkLocal>
					<localJndiName>java:comp/env/ejb/TestEJB</localJndiName>
					<homeLocalClass>interfaces.TestEJBLocalHome</homeLocalClass>
					<remoteJndiName>ejb/TestEjb</remoteJndiName>
					<homeRemoteClass>interfaces.TestEJBRemoteHome</homeRemoteClass>
					<context>
						<factory>org.jnp.interfaces.NamingContextFactory</factory>
						<url>"jnp://localhost:1099"</url>
						<user>usuario</user>
						<password>password</password>
					</context>
				</bzdRemote>
			</businessDelegate>
		</businessDelegatesConfig>
	 * </xmp>
	 * @param appCode el código de la aplicación
	 * @param bzdOid el oid <b>único</b> (relaciona el manejador del businesDelegate con cada una de las propiedades de la configuración del mismo)
	 * @param propertyName el nombre de la propiedad, para crear el id de caché, será algo como <appCode>.<bzdOid>.<propertyName>
	 * @param propXPath el path a la propiedad dentro del businessDelegate en el xml
	 * @return el valor de la propiedad
	 */
	private String _getBzdConfigProperty(String appCode,final String bzdOid,final String propertyName,final String propXPath) {
	 	// String.valueOf turns a null appCode into "null". For example, a null appCode with oid
	 	// "x" and property "bzdType" gives the key "null.x.bzdType".
	 	String propOid = new StringBuffer(String.valueOf(appCode)).append(".")
	 											  .append(bzdOid)
	 											  .append(".").append(propertyName).toString();
		// A null from the cache means "not cached yet". Only non-null values are ever stored, so
		// an absent property is looked up again on every call.
		String outProperty = (String)_CONFIG_CACHE.get(propOid);
		if (outProperty == null) { // no está en cache
			String propXPathToUse = new StringBuffer("businessDelegatesConfig/businessDelegate[@oid='")
												  .append(bzdOid)
												  .append("']/")
												  .append(propXPath)
												  .toString();
	        // The storage setting shares _CONFIG_CACHE with the property values, under the key
	        // "<appCode>.storage". With appCode "app", the key is "app.storage", while property
	        // keys look like "app.<bzdOid>.<propertyName>".
	        String storage = (String) _CONFIG_CACHE.get(new StringBuffer(String.valueOf(appCode)).append(".storage").toString());
	        if (storage == null) {
	        	// obtenemos el atributo storage de la etiqueta businessDelegatesConfig:
	            storage = XMLProperties.get(appCode,"businessDelegatesConfig[@storage]/@storage");
	            _CONFIG_CACHE.put(new StringBuffer(String.valueOf(appCode)).append(".storage").toString(),storage);
	        } // end if
	        if (storage == null) {
	            storage = "properties";
	            // This overwrites the null stored just above. From now on the cached storage is
	            // "properties", so this warning is logged only on the first lookup for each
	            // appCode.
	            _CONFIG_CACHE.put(new StringBuffer(String.valueOf(appCode)).append(".storage").toString(),storage);
	            R01FLog.to("r01f.bzd").warning("NO se ha establecido el valor del atributo businessDelegatesConfig[@storage] que establece desde donde se cargan las propiedades de bzd (fichero props de la aplicación / fichero props externo independiente para config de bzd)\r\nSe utiliza el fichero properties de la aplicación por defecto!!!");
	        } // end if
	         
	        // Only the exact, case-sensitive value "properties" reads the application's own
	        // properties. Any other value is used as the name of an external properties file.
	        if (storage.equals("properties")) {
	        	// obtenemos el valor del xpath de la propiedad de las properties propias de la aplicación
	            outProperty = XMLProperties.get(appCode,propXPathToUse);
	        } else {
	        	// obtenemos el valor del xpath de la propiedad de unas propiedades independientes de la aplicación
	            // External properties are cached by appCode in a WeakHashMap. An entry can be
	            // dropped once its appCode key is no longer strongly referenced elsewhere, and the
	            // file is then loaded again on the next lookup.
	            XMLExternalProperties props = (XMLExternalProperties) _XMLExtProps_CACHE.get(appCode);
	            if (props == null) {
	                props = new XMLExternalProperties(storage);
	                _XMLExtProps_CACHE.put(appCode,props);
	            } // end if
	            String theProp = props.get(appCode,propXPathToUse);
	            if (theProp != null) outProperty = theProp;
	        } // end if
	        // Missing properties are not cached, so later calls repeat the XML lookup instead of
	        // returning a remembered absence.
	        if (outProperty != null) _CONFIG_CACHE.put(propOid,outProperty);
		} // end if
		return outProperty;
	}

}
