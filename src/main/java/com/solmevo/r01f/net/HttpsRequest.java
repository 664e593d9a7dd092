/*
 * Builds HTTPS requests whose URL carries an https URLStreamHandler chosen from the java.vendor
 * property and, when a proxy host is set, tunnels TLS through that proxy. setURL wraps the target
 * URL with the handler from getURLStreamHandler. getConnection opens the connection and, when
 * proxyHost is non-null, installs a new SSLTunnelSocketFactory built from the inherited proxy
 * fields by calling setSSLSocketFactory reflectively on whichever HttpsURLConnection class
 * matches. The proxy fields are read inside getConnection, so they must be set before it runs.
 * _loadStreamHandler changes JVM-wide state and is guarded by the static _streamHandlerSet flag.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

public class HttpsRequest extends BaseNetRequest {
	/**
	 * Static, so it is shared by every instance; once true, _loadStreamHandler skips all of its
	 * setup for the rest of the class's life.
	 */
	static boolean _streamHandlerSet = false;
		
	/**
	 * Class names are resolved with Class.forName at run time, so this class loads even where some
	 * of them are absent; a missing class makes the is...ClassInstance checks return false instead
	 * of failing.
	 */
	static String _httpsDefaultClass = "javax.net.ssl.HttpsURLConnection";	
	static String _httpsSunClass = "com.sun.net.ssl.HttpsURLConnection";
	static String _httpsIBMClass = "com.ibm.net.ssl.HttpsURLConnection";
	
	/**
	 * Handler classes instantiated by getURLStreamHandler; which one is used depends on a
	 * substring match against java.vendor.
	 */
	static String _sunURLHandler = "com.sun.net.ssl.internal.www.protocol.https.Handler";
	static String _ibmURLHandler = "com.ibm.net.ssl.internal.www.protocol.https.Handler";	

	public HttpsRequest(){
		super();
	}
	public HttpsRequest(final String inURLStr) throws MalformedURLException {
		super(inURLStr);
	}
	/**
	 * Routes the string through the overridden setURL so the vendor handler is attached, then
	 * stores the proxy coordinates; a null proxyHost makes getConnection return the plain
	 * connection.
	 */
	public HttpsRequest(final String inURLStr,
					final String proxyHost,final String proxyPort) throws MalformedURLException {
		this.setURL(inURLStr);
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}	 
	
	/**
	 * The URL is built with a null context, so inURLStr must be absolute. Handler lookup failures
	 * are rethrown as MalformedURLException because an override cannot declare a broader checked
	 * exception than setURL.
	 */
	@Override
	public void setURL(final String inURLStr) throws MalformedURLException {
		// Obtener el stream handler de HTTPS
		URLStreamHandler streamHandler = null;
		try {
			streamHandler = this.getURLStreamHandler();			
		} catch (IOException e) {
			e.printStackTrace();
			throw new MalformedURLException(e.getMessage());			
		}	
		// Establecer la URL
		URL urlWrapped = new URL(null,inURLStr,streamHandler);
		this._targetURL = urlWrapped;
	}
	
	/**
	 * With no proxy host the opened connection is returned as is. Otherwise the runtime class of
	 * the connection picks one of three paths: the standard javax.net.ssl type, the second class
	 * name, or anything else. In the last case the URL is rebuilt with the vendor handler and
	 * reopened. The cast means a non-HTTP URL ends in ClassCastException.
	 */
	@Override
	public HttpURLConnection getConnection(final URL url) throws IOException {		
		URLConnection urlc = url.openConnection();

		// 1.- If there is a Proxy set the Proxy Tunnel SSLSocketFactory
		if (this.proxyHost != null){
			// -----------------------------------------------------------
			// ---- URLConnection GENÉRICA
			// -----------------------------------------------------------
			if (isHttpsDefaultClassInstance(urlc.getClass())) {				
				// getMethod needs the exact declared parameter type of setSSLSocketFactory, not
				// the tunnel factory's own class.
				Class[] argType = new Class[] { javax.net.ssl.SSLSocketFactory.class };			
				// Each connection gets its own factory; proxyUser and proxyPW are the inherited
				// fields as they are at this moment.
				Object[] argValue = new Object[] {new SSLTunnelSocketFactory(this.proxyHost,this.proxyPort,this.proxyUser,this.proxyPW)};
				Method setSSLMethod = this.getSSLMethodByClassName(_httpsDefaultClass,argType);
				try {
					// Any reflection failure, including an exception thrown by the setter itself,
					// becomes an IOException that carries only the message, not the cause.
					setSSLMethod.invoke(urlc,argValue);
				} catch (Exception e) {
					throw new IOException("Error al establecer SSLTunnelSocketFactory : " + e.getMessage());
				}							
			}
			// -----------------------------------------------------------
			// ---- Sun URLConnection
			// -----------------------------------------------------------
			else if (isSunClassInstance(urlc.getClass())) {
				Class[] argType = new Class[] { javax.net.ssl.SSLSocketFactory.class };			
				Object[] argValue = new Object[] {new SSLTunnelSocketFactory(this.proxyHost,this.proxyPort,this.proxyUser,this.proxyPW)};
				Method setSSLMethod = this.getSSLMethodByClassName(_httpsSunClass,argType);
				try {
					setSSLMethod.invoke(urlc,argValue);
				} catch (Exception e) {
					// Dumps all system properties to stderr before throwing; the message names
					// both the expected class and the connection's actual class.
					java.util.Properties prop = System.getProperties();
					prop.list(System.err);
					throw new IOException("Error al establecer SSLTunnelSocketFactory : " + _httpsSunClass + " of "+ urlc.getClass().getName() + e.getMessage());
				}				
			} 						
			// -----------------------------------------------------------
			// ---- Custom URLConnection : 
			//		se vuelve a abrir la conexión con el stream handler del vendedor
			// -----------------------------------------------------------
			else{				
				// -- Establecer la URL
				URLStreamHandler streamHandler = this.getURLStreamHandler();
				// Passing url as context and its external form as spec keeps the same address,
				// while openConnection now goes through the vendor handler.
				URL urlWrapped = new URL(url,url.toExternalForm(),streamHandler);
				URLConnection urlConnWrapped = urlWrapped.openConnection();
				
				Class[] argType = new Class[] { javax.net.ssl.SSLSocketFactory.class };			
				Object[] argValue = new Object[] {new SSLTunnelSocketFactory(this.proxyHost,this.proxyPort,this.proxyUser,this.proxyPW)};
				// Here the setter comes from java.vendor rather than from the connection's class,
				// and it is applied to the reopened connection, which is what this branch returns
				// instead of urlc.
				Method setSSLMethod = getCustomSSLMethod(argType);
				try {
					setSSLMethod.invoke(urlConnWrapped,argValue);
				} catch (Exception e) {
					java.util.Properties prop = System.getProperties();
					prop.list(System.err);
					throw new IOException("Error al establecer SSLTunnelSocketFactory : " + e.getMessage());
				}
				return (HttpURLConnection)urlConnWrapped;
			}
		}
		return (HttpURLConnection)urlc;
	}
	
	/**
	 * Process-wide, one-time setup. For the first matched vendor it installs a
	 * URLStreamHandlerFactory, and any Exception only clears the flag. Otherwise, on version 1.2
	 * or later, it merges a handler package into java.protocol.handler.pkgs and registers a JSSE
	 * provider, and there failures are thrown as RuntimeException.
	 */
	private void _loadStreamHandler(){
		if (!_streamHandlerSet){
			// 0.- Check if _streamHandler is set
			_streamHandlerSet = false;
			
			/**
			 * Selección del handler de JSSE (o del de WebLogic si se ejecuta en WebLogic)
			 **/
			String szVendor = System.getProperty("java.vendor");
			String szVersion = System.getProperty("java.version");
			Double dVersion = new Double(szVersion.substring(0,3));
			if (-1 < szVendor.indexOf("Microsoft")){
				try {
					ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
					Class clsFactory = cl.loadClass("com.ms.net.wininet.WininetStreamHandlerFactory");
					if (clsFactory != null){
						URL.setURLStreamHandlerFactory((URLStreamHandlerFactory)clsFactory.newInstance());
					}
					_streamHandlerSet = true;
				}catch(ClassNotFoundException cfe) {
					_streamHandlerSet = false;
				} catch (InstantiationException et) {
					_streamHandlerSet = false;
				} catch (IllegalAccessException et) {
					_streamHandlerSet = false;
				}catch(Exception ex){
					_streamHandlerSet = false;
				}
			}else{
				// 2.- verificar que la versión es >= 1.2
				double dVer = Double.parseDouble(System.getProperty("java.version").substring(0,3));
				if(dVer >= 1.2){				
					String JSSE_HANDLER = "com.sun.net.ssl.internal.www.protocol";	    
					String WLS_HANDLER = "weblogic.net";	    

					// Es un weblogic porque esta definida la propiedad "weblogic.class.path"					
					String handler = (System.getProperty("weblogic.class.path") != null ? WLS_HANDLER : JSSE_HANDLER);
					
					// -- Hacer el cambio en el handler
					Properties sysProps = java.lang.System.getProperties();
					// Merges without duplicates: null becomes the chosen package alone; "a.b"
					// becomes "a.b|" plus the package; a value that already contains it as a
					// substring is kept unchanged.
					String handlerValue = sysProps.getProperty("java.protocol.handler.pkgs");
					if (handlerValue == null){
						handlerValue = handler;
					}else if (handlerValue.indexOf(handler) == -1){ // Añadirlo al final
						handlerValue = handlerValue + "|" + handler;
					}	
					sysProps.put("java.protocol.handler.pkgs", handlerValue);
					// URL consults this property when it first needs a handler for a protocol, so
					// the change only affects protocols not yet resolved in this JVM.
					java.lang.System.setProperties(sysProps);
					
					// Si el Handler era para un weblogic no tenemos que cargar el proveedor de de JSSE ya que incluye su propio proveedor.
					if (handler.equals(WLS_HANDLER)){
						// Returns with the flag still false, so a later call repeats the merge,
						// which the substring check keeps from adding the package twice.
						return;
					}
					
					// --- Carga del proveedor de JSSE
					try {								
						ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
						Class clsFactory = cl.loadClass("com.sun.net.ssl.internal.ssl.Provider");
						// The provider is added only when none is registered under that name, so
						// repeated runs don't stack providers.
						if (clsFactory != null && Security.getProvider("SunJSSE") == null){
							Security.addProvider((java.security.Provider)clsFactory.newInstance());
						}
						_streamHandlerSet = true;
					} catch (ClassNotFoundException cfe) {
						throw new RuntimeException("No se ha podido cargar el Stream Handler de J2EE, verifica que la clase com.sun.net.ssl.internal.ssl.Provider esta accesible en el classpath" + cfe.getMessage());
					} catch (InstantiationException instEx) {
						throw new RuntimeException("No se puede instanciar el Stream Handler SSL de de J2EE: " + instEx.getMessage());
					} catch (IllegalAccessException illAccEx) {
						throw new RuntimeException("Aceso ilegal al Stream Handler SSL de J2EE: " + illAccEx.getMessage());						
					}catch(Exception ex){
						throw new RuntimeException("Error: " + ex.getMessage());
					}
				}
			}		
		}
	}
	/**
	 * isAssignableFrom also accepts subclasses, so a vendor subclass of the standard type takes
	 * the first branch of getConnection.
	 */
	private boolean isHttpsDefaultClassInstance(final Class classInstance){
		try {
			Class httpsDefaultClass = Class.forName(_httpsDefaultClass);
			return httpsDefaultClass.isAssignableFrom(classInstance);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	private boolean isSunClassInstance(final Class classInstance){
		try {
			Class httpsDefaultClass = Class.forName(_httpsSunClass);
			return httpsDefaultClass.isAssignableFrom(classInstance);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}	
	/**
	 * Same check against the third class name.
	 */
	private boolean isIBMClassInstance(final Class classInstance){
		try {
			Class httpsDefaultClass = Class.forName(_httpsIBMClass);
			return httpsDefaultClass.isAssignableFrom(classInstance);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}	
	
	/**
	 * The method is looked up on the named class rather than on the connection's runtime class, so
	 * it can be invoked on any instance of that class or its subclasses; every lookup failure is
	 * printed and rethrown as IOException naming the class.
	 */
	private Method getSSLMethodByClassName(final String className,
										   final Class[] argType) throws IOException {	
		try {		
			Class httpsConnectionClass = Class.forName(className);
			Method setSSLSocketFactory = httpsConnectionClass.getMethod("setSSLSocketFactory",argType);			
			return setSSLSocketFactory;
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new IOException("getSSLMethodByClassNameclassName:" + className + e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new IOException("getSSLMethodByClassNameclassName:" + className + e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IOException("getSSLMethodByClassNameclassName:" + className + e.getMessage());
		}	
	}
	
	/**
	 * Picks the class by a case-sensitive substring match on java.vendor. For other vendors it
	 * tries the second class name and, if that lookup fails, reports the vendor string in the
	 * IOException.
	 */
	private Method getCustomSSLMethod(final Class[] argType) throws IOException{
		String szVendor = System.getProperty("java.vendor");
		URLStreamHandler streamHandler = null;
		try {
			if (-1 < szVendor.indexOf("SUN")){
				return this.getSSLMethodByClassName(_httpsSunClass,argType);
			}else if (-1 < szVendor.indexOf("IBM")){
				return this.getSSLMethodByClassName(_httpsIBMClass,argType);				
			}else{
				try {
					return this.getSSLMethodByClassName(_httpsSunClass,argType);					
				} catch (IOException e) {
					e.printStackTrace();
					java.util.Properties prop = System.getProperties();
					prop.list(System.err);
					throw new IOException("JAVA VENDOR UNKNOWN!! :" + szVendor);
				}
			}
		} catch (IOException e) {
			throw e;
		}

	}
	
	/**
	 * For the two matched vendors a missing or unusable handler class becomes an IOException. For
	 * any other vendor the first handler is tried and a missing class yields null, so new URL
	 * falls back to the JVM's handler.
	 */
	private URLStreamHandler getURLStreamHandler() throws IOException {
		String szVendor = System.getProperty("java.vendor");
		URLStreamHandler streamHandler = null;
		try {
			if (-1 < szVendor.indexOf("Sun")){
				streamHandler = (URLStreamHandler) Class.forName(_sunURLHandler).newInstance();
				return streamHandler;				
			}else if (-1 < szVendor.indexOf("IBM")){
				streamHandler = (URLStreamHandler) Class.forName(_ibmURLHandler).newInstance();
				return streamHandler;				
			}else{
				try {
					streamHandler = (URLStreamHandler) Class.forName(_sunURLHandler).newInstance();
					return streamHandler;
				} catch (ClassNotFoundException e) {
					// Without the legacy handler the URL uses the JVM's own https handler.
					return null;
				}
			}
		}catch(InstantiationException e){
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}catch(IllegalAccessException e){
			throw new IOException(e.getMessage());
		}catch(ClassNotFoundException e){
			throw new IOException(e.getMessage());
		}
	}
	
	
}
