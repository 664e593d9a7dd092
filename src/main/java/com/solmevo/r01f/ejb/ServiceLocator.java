package com.solmevo.r01f.ejb;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * return the EJB's Home interface asociated with a JNDI name
 */
public class ServiceLocator {
    
    private static final String LOCAL_INTERFACE_PREFIX = "";
    private static final String REMOTE_INTERFACE_PREFIX = "";
    private static final String DEFAULT_JNDI_CONTEXT_URL = "default";
    
    private Map _ejbHomeReferences; // key := nombre jndi; value := home del EJB
    
	/**
	 * Holder idiom: the single instance is built on the first getInstance call, and class loading
	 * makes that initialisation thread-safe.
	 */
	private static final class LocatorSingletonHolder {
	    static final ServiceLocator instance = new ServiceLocator();
	}
	/**
	 * Contexts are cached by provider url, and the props-less case uses the
	 * DEFAULT_JNDI_CONTEXT_URL key. _jndiFind only reads this map, so a url must be opened here
	 * before any lookup on it.
	 */
	private static final class ContextMapSingletonHolder {
	    static Map contextMap = new Hashtable();
	    static Map contextEnvMap = new Hashtable();	// url -> the settings its cached context was opened with
	    public static Context getContext(String urlContext) {
	        Context c = (Context) contextMap.get(urlContext);
	        // A missing context is only logged, and null is returned to the caller.
	        if (c == null) 
	            R01FLog.to("r01f.ejb").severe(new StringBuffer("El contexto para la url ").append(urlContext)
	            		 .append(" NO se encuentra en la cache de contextos. ¿se ha llamado previamente a getInitialContext?").toString());
	        return c;
	    }
	    public static Context getInitialContext(final Properties props) throws NamingException {
	        if (props != null) {
	            // When props are given, factory and url are required. A missing one throws
	            // NullPointerException here.
	            String factory = props.get("factory").toString();
	            String url = props.get("url").toString();
	            // user and password may be left out (an anonymous context)
	            String user = props.getProperty("user");
	            String password = props.getProperty("password");
                
	            Properties h = new Properties();
	            h.put(Context.INITIAL_CONTEXT_FACTORY, factory); 
	            h.put(Context.PROVIDER_URL, url); 
	            if (user != null) h.put(Context.SECURITY_PRINCIPAL, user);
	            if (password != null) h.put(Context.SECURITY_CREDENTIALS, password);
	            // The cached context serves only the settings (user and password among them) it was opened with
	            if (contextMap.get(url) == null || !h.equals(contextEnvMap.get(url))) {
	                Context outCtx = new InitialContext(h);
	                contextMap.put(url, outCtx);                
	                contextEnvMap.put(url, h);
	            
	                return outCtx;
	            }
	            else
	                return (Context) contextMap.get(url);
	        }
	        else {
	            // The default context is opened once and reused. Its settings are not recorded,
	            // because it takes none.
	            if (contextMap.get(DEFAULT_JNDI_CONTEXT_URL) == null) {
	                Context ic = new InitialContext();
	                contextMap.put(DEFAULT_JNDI_CONTEXT_URL, ic);
	                return ic;
	            }
	            else
	                return (Context) contextMap.get(DEFAULT_JNDI_CONTEXT_URL);
	        }
        }
	}

	/**
	 * One home cache is shared by every provider. Local and remote entries are told apart only by
	 * their key.
	 */
	ServiceLocator() {
		_ejbHomeReferences = new Hashtable();
	}
	public static ServiceLocator getInstance() {
	    return getInstance(null);
	}
	/**
	 * Opening the context here is what lets later lookups by url find it. A NamingException is
	 * only printed and logged, and the singleton is returned anyway.
	 */
	public static ServiceLocator getInstance(final Properties props) {
	    try {
	        ContextMapSingletonHolder.getInitialContext(props);
	    }
	    catch(NamingException namEx) {
	        namEx.printStackTrace(System.out);
	        R01FLog.to("r01f.ejb").severe(new StringBuffer("No se ha podido obtener el contexto inicial del árbol JNDI: ").append(namEx.getMessage()).toString());
	    }
	    return LocatorSingletonHolder.instance;
	}
	
	// -------------------------------------------------------------------------------------------------------------------------------------
	// LOCAL INTERFACE HOME OBTAINING
	// -------------------------------------------------------------------------------------------------------------------------------------
	/**
  	* busca en memoria el interfaz home del EJB
  	* Si no lo encuentra realiza una búsqueda JNDI
  	* @param jndiName el nombre con el que está en el JNDI
  	* @return home buscado
  	*/
	public EJBLocalHome getLocalHome(final String jndiName) {
		
		// If the home interface was previously obtained, use it
		Object home = null;
		if (!_ejbHomeReferences.isEmpty()) {
			// StringBuffer turns a null name into the text "null", so that text is what gets
			// looked up.
			home = _ejbHomeReferences.get(new StringBuffer().append(jndiName).toString());
		}
		
		// If it was not previously obtained, get it from the application server
		if (home == null) {
			R01FLog.to("r01f.ejb").finest(new StringBuffer("\t...se intenta buscar el interfaz home local con el nombre: ").append(jndiName).toString());
			try {
				// Local homes always come from the default context, which getInstance opens.
				home = _jndiFind(new StringBuffer().append(jndiName).toString(),DEFAULT_JNDI_CONTEXT_URL);
			} catch (NamingException namEx) {
			    R01FLog.to("r01f.ejb").warning(new StringBuffer("NO se ha encontrado el interfaz home ").append("LOCAL").append(" del ejb con el nombre jndi: ").append(jndiName).append(": ").append(namEx.getExplanation()).toString());
			}
		}
		
		// cache it
		if (home != null) _ejbHomeReferences.put(jndiName,home);
		else
		    R01FLog.to("r01f.ejb").info(new StringBuffer("NO se ha encontrado el interfaz home del ejb. Se ha buscado el home local con el nombre JNDI: ").append(jndiName).append(" y el home con el nombre JNDI: ").append(jndiName).toString());
        
		// return the EJB home interface
		return (EJBLocalHome) home;
	}
	/**
	 * busca, si es necesario, en la fábrica de EJBs hasta encontrar el interfaz home
	 * @param jndiName nombre JNDI del interfaz home
	 * @param homeClassDef la clase home con la que se desea que trabaje
	 * @return el home local asociado al nombre jndi
	 */
	public EJBLocalHome getLocalHome(final String jndiName,final Class homeClassDef) {
	    EJBLocalHome home = getLocalHome(jndiName);
        if (home != null) {
            try {
                // If narrowing fails, the error is logged and the un-narrowed home is still
                // returned.
                home = (EJBLocalHome) PortableRemoteObject.narrow(home,homeClassDef);
            }
            catch (ClassCastException ccEx) {
                ccEx.printStackTrace(System.out);
 	            R01FLog.to("r01f.ejb").severe(new StringBuffer("Error al hacer un narrow a ").append(homeClassDef.getName()).append(" del home de tipo ").append(home.getClass().getName()).append("> ").append(ccEx.getMessage()).toString());
            }
        }
		if (home == null) R01FLog.to("r01f.ejb").severe(new StringBuffer("NO se ha podido obtener el interfaz home local al ejb jndi:").append(jndiName).append(" haciendo narrow a la clase ").append(homeClassDef.getName()).toString());
		return home;
	}
	/**
	 * obtiene el interfaz home local cargando la clase home a partir de su nombre
	 * @param jndiName nombre JNDI del interfaz home
	 * @param homeClassName nombre de la clase home
	 * @return el home local asociado al nombre jndi
	 * @throws ServiceLocatorException si no se encuentra la clase home
	 */
	public EJBLocalHome getLocalHome(final String jndiName,final String homeClassName) throws ServiceLocatorException {
	    try {
	        return getLocalHome(jndiName,ReflectionUtils.getObjectClassDef(homeClassName));
	    }
	    catch(ClassNotFoundException cnfEx) {
	        throw new ServiceLocatorException(new StringBuffer("No se encuentra la clase del interfaz home ").append(homeClassName).toString(),cnfEx);
	    }
	}
	/**
	 * Comprueba si se puede acceder por un interfaz local home.
	 * No sirve para asegurar la no existencia del interfaz home local con el nombre JNDI indicado
	 * @param jndiName nombre jndi del interfaz home
	 * @return sii puede acceder por el interfaz
	 */
	public boolean checkLocalHomeInterface(final String jndiName) {
		// A cached name returns true without a lookup. Otherwise a successful lookup also caches
		// the home, so the next check is a plain map hit.
		if (!_ejbHomeReferences.isEmpty() && _ejbHomeReferences.containsKey(new StringBuffer().append(jndiName).toString()))
			return true;
		else {
		    Object home = getLocalHome(jndiName);
		    return home != null;
		}
	}
	
	
	// -------------------------------------------------------------------------------------------------------------------------------------
	// REMOTE INTERFACE HOME OBTAINING
	// -------------------------------------------------------------------------------------------------------------------------------------
	/**
  * busca en memoria el interfaz home del EJB
  * Si no lo encuentra realiza una búsqueda JNDI
  * @param jndiName el nombre con el que está en el JNDI
  * @return home buscado
  */
	public EJBHome getRemoteHome(final String jndiName,final String theUrlProvider) {
		
		// If the home interface was previously obtained from this provider, use it (remote homes are
		// kept by provider and name, apart from the local ones)
		String homeKey = new StringBuffer(theUrlProvider).append('#').append(jndiName).toString();
		// Local homes are keyed by the bare name, remote ones by "url#name".
		// getRemoteHome("ejb/X") caches under "default#ejb/X" and getLocalHome("ejb/X") under
		// "ejb/X", so they never collide.
		Object home = null;
		if (_ejbHomeReferences != null && !_ejbHomeReferences.isEmpty()) home = _ejbHomeReferences.get(homeKey);
		
		// If it was not previously obtained, get it from the application server
		if (home == null) {
			R01FLog.to("r01f.ejb").finest(new StringBuffer("\t...el ejb NO esta en local asi que se intenta buscar el interfaz home con el nombre: ").append(jndiName).toString());
			try {
			    home = _jndiFind(new StringBuffer().append(jndiName).toString(),theUrlProvider);
			} catch (NamingException namEx) {
			    R01FLog.to("r01f.ejb").warning(new StringBuffer("NO se ha encontrado el interfaz home del ejb con el nombre jndi: ").append(jndiName).append(": ").append(namEx.getExplanation()).toString());
			}
		
		
			
			// If found, cache it
			if (home != null) _ejbHomeReferences.put(homeKey,home);
			else
			    R01FLog.to("r01f.ejb").severe(new StringBuffer("NO se ha encontrado el interfaz home del ejb. Se ha buscado el home local con el nombre JNDI: ").append(jndiName).append(" y el home con el nombre JNDI: ").append(jndiName).toString());
		}
		// return the EJB home interface
		return (EJBHome) home;
	}
	public EJBHome getRemoteHome(final String jndiName,final String theUrlProvider, final Class homeClassDef) {
	    EJBHome home = getRemoteHome(jndiName,theUrlProvider);
	    // A null homeClassDef skips narrowing and returns the home as found.
	    if (home != null && homeClassDef != null) {
	        try {
	        	home = (EJBHome) PortableRemoteObject.narrow(home,homeClassDef);
            } catch (ClassCastException ccEx) {
 	            ccEx.printStackTrace(System.out);
 	            R01FLog.to("r01f.ejb").severe(new StringBuffer("Error al hacer un narrow a ").append(homeClassDef.getName()).append(" del home de tipo ").append(home.getClass().getName()).append("> ").append(ccEx.getMessage()).toString());
            }            
        }
        if (home== null) R01FLog.to("r01f.ejb").severe(new StringBuffer("NO se ha podido obtener el interfaz home remoto al ejb jndi:").append(jndiName).append(" haciendo narrow a la clase ").append(homeClassDef != null ? homeClassDef.getName() : null).toString());
        return home;
	}
	public EJBHome getRemoteHome(final String jndiName) {
	    return getRemoteHome(jndiName,DEFAULT_JNDI_CONTEXT_URL);
	}
	public EJBHome getRemoteHome(final String jndiName, final Class homeClassDef) {
	    return getRemoteHome(jndiName,DEFAULT_JNDI_CONTEXT_URL,homeClassDef);
	}
	public EJBHome getRemoteHome(final String jndiName, final String theUrlProvider, final String homeClassName) throws ServiceLocatorException {
	    try {
	        return getRemoteHome(jndiName,theUrlProvider,ReflectionUtils.getObjectClassDef(homeClassName));
	    }
	    catch(ClassNotFoundException cnfEx) {
	        throw new ServiceLocatorException(new StringBuffer("No se encuentra la clase del interfaz home ").append(homeClassName).toString(),cnfEx);
	    }
	}
	
	// -------------------------------------------------------------------------------------------------------------------------------------
	// Service obtaining
	// -------------------------------------------------------------------------------------------------------------------------------------
	public EJBObject getService(final String id) throws ServiceLocatorException {
		if ( id == null ) 
		    return null;
		try {
			// ISO-8859-1 maps each byte 0 to 255 to one char and back. The string made by getId
			// therefore becomes the same bytes again, so the id must come from getId.
			byte[] bytes = id.getBytes(StandardCharsets.ISO_8859_1);
			InputStream io = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(io);
			Handle handle = (Handle)ois.readObject();
			// RemoteException is an IOException, so a failure reaching the server here also
			// becomes ServiceLocatorException.
			return handle.getEJBObject();
		} 
		catch (IOException ex) {
			throw new ServiceLocatorException(ex);
		} 
		catch (ClassNotFoundException cnfEx) {
			throw new ServiceLocatorException(cnfEx);
		}    
	}
	protected String getId(final EJBObject ejbObject) throws ServiceLocatorException {			
		try {
			Handle handle = ejbObject.getHandle();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(handle);
            // The stream is flushed and closed before the buffer is read; otherwise block data
            // still held by the stream would be missing from the bytes.
            oos.flush();
            oos.close();
            // Uses the same single-byte charset as getService so the round trip is lossless.
            return new String(baos.toByteArray(),StandardCharsets.ISO_8859_1);
		}
		catch(RemoteException remEx) {
			throw new ServiceLocatorException(remEx);
		}
		catch (IOException ioEx) {
			throw new ServiceLocatorException(ioEx);
		}
	}


	// -------------------------------------------------------------------------------------------------------------------------------------
	// Low-level JNDI context manipulation
	// -------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * realiza busqueda en el context de JNDI mediante el nombre
	 * @param jndiName nombre
	 * @param theUrlProvider url del provider
	 * @return el objeto buscado
	 * @throws NamingException si ocurre algun error en la busqueda
	 */
	private Object _jndiFind(final String jndiName, final String theUrlProvider) throws NamingException {
	    // Uses the context cached for this url, which getInitialContext must already have opened.
	    return ContextMapSingletonHolder.getContext(theUrlProvider).lookup(jndiName);
	}
	

	// -------------------------------------------------------------------------------------------------------------------------------------
	// OTHER
	// -------------------------------------------------------------------------------------------------------------------------------------
	public Object obtainHome(final boolean isLocal, final String jndiName, final Class homeClassDef) throws ServiceLocatorException {
	    return obtainHome(isLocal,jndiName,homeClassDef,null);
	}
	/**
	 * realiza una búsqueda JNDI
	 * @param isLocal si se busca el interfaz home local
	 * @param jndiName nombre en JNDI con el que se ha nombrado al interfaz home del EJB
	 * @param homeClassDef la clase home a la que hacer narrow (puede ser nula)
	 * @param props propiedades del contexto (factory, url, user, password)
	 * @return Object
	 */
	public Object obtainHome(final boolean isLocal, final String jndiName, final Class homeClassDef, final Properties props) 
	throws ServiceLocatorException {
	    R01FLog.to("r01f.ejb").finest(new StringBuffer("...obteniendo el interfaz Home (local: ").append(isLocal).append(")").toString());

	    Object home = null;
		if (homeClassDef == null) {
			// Local lookups ignore props and always use the default context.
			if (isLocal)	home = getInstance(null).getLocalHome(jndiName);				
			else			home = getInstance(props).getRemoteHome(jndiName,props == null ? DEFAULT_JNDI_CONTEXT_URL : props.get("url").toString());
		}
		else {
			if (isLocal)	home = getInstance(null).getLocalHome(jndiName,homeClassDef);				
			else			home = getInstance(props).getRemoteHome(jndiName,props == null ? DEFAULT_JNDI_CONTEXT_URL : props.get("url").toString(),homeClassDef);
		}
		// A null result from any path becomes an exception, so callers of obtainHome never receive
		// null.
		if (home == null) {
			R01FLog.to("r01f.ejb").severe(new StringBuffer("Error al obtener el interfaz home del EJB ").append(jndiName).toString());
			throw new ServiceLocatorException(new StringBuffer("No se ha podido obtener el interfaz home del EJB ").append(jndiName).toString());
		}
		return home;
	}
}
