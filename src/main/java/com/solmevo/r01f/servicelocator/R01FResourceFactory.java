package com.solmevo.r01f.servicelocator;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>Title: L&iuml;nea_Base J2EE</p>
 * <p>Description: Pueste para obtener recursos tipo JDBC, JMVS, JNDI </p>
 */
public class R01FResourceFactory
{
	/**
	 * Lazily created and shared by every caller; creation is not synchronized.
	 */
	private static R01FResourceFactory instance = null;
	private Context initialContext = null;
	
	///////////////////////////////////////////////////////////////////////////
	//  CONSTRUCTOR
	///////////////////////////////////////////////////////////////////////////
	private R01FResourceFactory() throws NamingException
	{
		// The context is built once in the constructor and reused for every lookup.
		this.initialContext = getInitialContext();
	}

	///////////////////////////////////////////////////////////////////////////
	//  FUNCIONES ESTATICAS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * @return la instancia de esta clase.
	 * @throws NamingException
	 */
	public static R01FResourceFactory getInstance() throws NamingException
	{
		if (instance == null)
		{
			instance = new R01FResourceFactory();
		}
		return instance;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//  METODOS PUBLICOS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Busca un recurso por jndi name.
	 * @param name el jndi del recurso.
	 * @return el recurso.
	 * @throws NamingException
	 */
	public Object lookup(String name) throws NamingException
	{
		// Each call goes to JNDI; nothing is cached, unlike the EJB home factory.
		Object resource 	= initialContext.lookup(name);
		return resource;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//  METODOS PRIVADOS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * @return el initial context.
	 * @throws NamingException
	 */
	private static Context getInitialContext() throws NamingException
	{
		try
		{
			Hashtable h = new Hashtable();
			// Factory and provider URL are fixed here, so every lookup goes to this one server
			// whatever the deployment.
			h.put(Context.INITIAL_CONTEXT_FACTORY,"weblogic.jndi.WLInitialContextFactory");
			h.put(Context.PROVIDER_URL,"t3://localhost:8100");
			return new InitialContext(h);
		}
		catch(NamingException ne)
		{
			// Rethrown unchanged so getInstance fails and instance stays null, allowing a later
			// call to try again.
			throw ne;
		}
	}
}
