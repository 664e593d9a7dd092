package com.solmevo.r01f.servicelocator;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.rmi.PortableRemoteObject;

/**
 * Fachada de la factoria para la obtencion de los homes de los EJB's
 */
public class R01FEJBHomeFactory 
{
	//////////////////////////////////////////////////////////////////////////////////////////
	//  ATRIBUTOS
	//////////////////////////////////////////////////////////////////////////////////////////
	public static final String APPLICATION_DEFAULT = "default";
	/**
	 * Factories keyed by application name concatenated with instance name; entries are never
	 * removed, so each pair keeps one factory for the life of the class.
	 */
	private static Hashtable instance; // Singleton factory
	
// --------------------------------------------------------------------------------------------------------
// * Context y mapa de homes
// ---------------------------------------------------------------------------------------------------------	
	private Context initialContext;
	/**
	 * Cache of looked-up homes keyed by the JNDI name as given; a name is looked up at most once
	 * unless the lookup fails and nothing is stored.
	 */
	private Map ejbHomes;
	private String instanceName = "";
	private String instanceApp  = "";
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//  CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////////////////////////	
	private R01FEJBHomeFactory() throws NamingException 
	{
		// Only this constructor opens a context eagerly; the two-argument one leaves it null, so
		// the lookup methods create it on first use.
		initialContext = new InitialContext();
		ejbHomes = Collections.synchronizedMap(new HashMap());
		
		instanceName = APPLICATION_DEFAULT;
		instanceApp  = APPLICATION_DEFAULT;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	//  FUNCIONES ESTATICAS
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene una instancia de esta factoria con la aplicación/instancia por defecto
	 * @return la instancia de la factoria
	 */		
	public static R01FEJBHomeFactory getInstance()
	{
		// Same key as getInstance(APPLICATION_DEFAULT, APPLICATION_DEFAULT), so both calls return
		// the same factory.
		return R01FEJBHomeFactory.getInstance("default","default");
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//  CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////////////////////////	
	private R01FEJBHomeFactory(String application, String name) 
	{
		instanceName = name;
		instanceApp  = application;
		ejbHomes = Collections.synchronizedMap(new HashMap());
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	//  FUNCIONES ESTATICAS
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene una instancia de esta factoria.
	 * Cada instancia de la factoria es singleton por Container
	 * @param application la aplicacion cuyas propiedades se usan en la factoria
	 * @param name el nombre de la instancia de la factoria
	 * @return la instancia de la factoria
	 */	
	public static R01FEJBHomeFactory getInstance(String application, String name)
	{
		//----- Si todavía no hay ninguna instancia de la factoría,
		//      creamos la tabla
		R01FEJBHomeFactory fInstance = null;
		// The check-then-create on the table is not atomic, so two threads arriving together can
		// each build a factory and the later put replaces the earlier.
		if (instance == null)
		{
			instance = new Hashtable();
		}
		//----- Obtenemos la instancia de la factoría para la aplicacion/nombre 
		//      indicados
		if (instance.get(new StringBuffer(String.valueOf(application)).append(name).toString()) == null) 
		{
			// String.valueOf is applied to the application only, so a null application becomes the
			// text "null"; the key is a plain join with no separator, so "ab"+"c" and "a"+"bc"
			// share one factory.
			fInstance = (new R01FEJBHomeFactory(application,name));
			instance.put(new StringBuffer(String.valueOf(application)).append(name).toString(),fInstance);
		}
		else 
		{
			fInstance = (R01FEJBHomeFactory)instance.get(new StringBuffer(String.valueOf(application)).append(name).toString());
		}
		return fInstance;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//  METODOS
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Conexion local con el EJB
	 * @param ejbReference el nombre jndi del EJB
	 * @return el home local del EJB
	 * @throws NamingException
	 */
	public EJBLocalHome lookupByLocalEJBReference(String ejbReference) throws NamingException
	{
		// Local homes are returned as looked up, without PortableRemoteObject.narrow, because
		// local interfaces are plain Java references.
		String ejbReferenceComponent = ejbReference;
		
		// Uses the container's default environment; once set here, a later remote lookup of an EJB
		// without its own settings reuses this context.
		if (initialContext == null) initialContext = new InitialContext();
		
		// En este caso, no hacemos narrow
		Object home = ejbHomes.get(ejbReferenceComponent);
		if (home == null)
		{
			Object obj = initialContext.lookup(new StringBuffer().append(ejbReferenceComponent).toString());
			home = obj;
			ejbHomes.put(ejbReferenceComponent,home);
		}
		// A bound object that is not an EJBLocalHome fails here with ClassCastException, after it
		// has already been cached.
		return (EJBLocalHome)home;
	}

	/**
	 * Conexion remota con el EJB
	 * @param ejbReference el nombre jndi del EJB
	 * @param homeClass la clase del home remoto
	 * @return el home remoto del EJB
	 * @throws NamingException
	 */
	public EJBHome lookupByRemoteEJBReference(final String ejbReference,
											  final Class  homeClass) throws NamingException
	{
		String ejbReferenceComponent = ejbReference;
		
		// The cache is shared with local lookups, so the same name used for a local and a remote
		// home returns whatever was stored first.
		Object home = ejbHomes.get(ejbReferenceComponent);
		if (home == null)
		{ 
			Hashtable env = new Hashtable();

			try 
			{ 	
				// Context factory and provider URL are read from the application's properties under
				// "ejbs/<name>/initial_context_factory" and "ejbs/<name>/provider_url" (those it does
				// not set are left out). An EJB that sets them is looked up in a context of its own;
				// the others share the stored context, created on first use.
				String factory = XMLProperties.getProperty(instanceApp,
												  new StringBuffer("ejbs/").append(ejbReferenceComponent).append("/initial_context_factory").toString());
				if (factory != null) env.put(Context.INITIAL_CONTEXT_FACTORY,factory);

				String url = XMLProperties.getProperty(instanceApp,
										          new StringBuffer("ejbs/").append(ejbReferenceComponent).append("/provider_url").toString());
				if (url != null) env.put(Context.PROVIDER_URL,url);

				Context lookupContext = env.isEmpty() ? initialContext : new InitialContext(env);
				if (lookupContext == null) lookupContext = initialContext = new InitialContext(env);

				Object obj = lookupContext.lookup(new StringBuffer().append(ejbReferenceComponent).toString());

				// Remote homes must be narrowed to homeClass before casting, as RMI-IIOP stubs may
				// not be directly castable.
				home = PortableRemoteObject.narrow(obj,
												   homeClass);

				ejbHomes.put(ejbReferenceComponent,
						     home);

			} 
			catch (NoInitialContextException e) 
			{ 
				// When no initial context can be built, retries with the WebLogic context factory
				// and the "PROVIDER_URL" property of the "r01f" application, replacing the stored
				// context.
				env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");

				env.put(Context.PROVIDER_URL,XMLProperties.getProperty("r01f","PROVIDER_URL"));

				initialContext = new InitialContext(env);

				Object obj = initialContext.lookup(new StringBuffer().append(ejbReferenceComponent).toString());

				home = PortableRemoteObject.narrow(obj, homeClass);

				ejbHomes.put(ejbReferenceComponent,home);
			} 
			catch (ClassCastException e) 
			{ 
				// A home that cannot be narrowed is reported as a naming error; a name that is not
				// found (NamingException) reaches the caller as it is.
				NamingException namEx = new NamingException("El home " + ejbReferenceComponent + " no es un " + homeClass.getName());
				namEx.setRootCause(e);
				throw namEx;
			}
		}

		return (EJBHome)home;
	}
}
