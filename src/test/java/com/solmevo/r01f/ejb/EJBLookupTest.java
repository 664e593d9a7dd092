/*
 * Exercises EJB access against the SaludadorEJB stub, which deploy() sets up once before any test
 * runs. ServiceLocator must find remote and local homes by JNDI name and return the same instance
 * on repeated lookups. EJBAdapter must create, invoke and find beans, and "tst" delegates must
 * reach the bean through remote, local and anonymous contexts. The WebLogic-named factories are
 * checked for plain resources, named and default contexts, and failure on an unknown name.
 */
package com.solmevo.r01f.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solmevo.r01f.businessdelegate.BaseAPI;
import com.solmevo.r01f.servicelocator.R01FEJBHomeFactory;
import com.solmevo.r01f.servicelocator.R01FResourceFactory;
import com.solmevo.r01f.stubs.ejb.SaludadorEJB;

public class EJBLookupTest {

	static class TstAPI extends BaseAPI {
		static SaludadorEJB.Saludos saludos(String oid) throws Exception {
			return (SaludadorEJB.Saludos)new TstAPI().getBzd("tst",oid);
		}
	}

	@BeforeClass
	public static void deploy() throws Exception {
		SaludadorEJB.deploy();
	}

	@Test
	public void serviceLocatorFindsAndCachesHomes() throws Throwable {
		ServiceLocator locator = ServiceLocator.getInstance();
		// The first lookup passes the home interface, and the later lookup by name alone must
		// return the very same object.
		EJBHome home = locator.getRemoteHome(SaludadorEJB.REMOTE_JNDI,SaludadorEJB.Home.class);
		assertNotNull(home);
		assertSame(home,locator.getRemoteHome(SaludadorEJB.REMOTE_JNDI));
		// The local home is requested with the interface's class name as a String rather than a
		// Class.
		EJBLocalHome localHome = locator.getLocalHome(SaludadorEJB.LOCAL_JNDI,SaludadorEJB.LocalHome.class.getName());
		assertSame(localHome,locator.getLocalHome(SaludadorEJB.LOCAL_JNDI));
		// With false as its first argument, obtainHome must return the same remote home that
		// getRemoteHome gave.
		assertSame(home,locator.obtainHome(false,SaludadorEJB.REMOTE_JNDI,SaludadorEJB.Home.class));

		EJBObject bean = EJBAdapter.createRemoteEJB(home);
		// getId and getService must round-trip a bean to one with the same primary key.
		EJBObject again = locator.getService(locator.getId(bean));
		assertEquals(bean.getPrimaryKey(),again.getPrimaryKey());
	}

	@Test(expected = ServiceLocatorException.class)
	public void unknownNameFails() throws Exception {
		ServiceLocator.getInstance().obtainHome(false,"ejb/NoExiste",SaludadorEJB.Home.class);
	}

	@Test
	public void adapterCreatesFindsAndInvokes() throws Throwable {
		EJBHome home = ServiceLocator.getInstance().getRemoteHome(SaludadorEJB.REMOTE_JNDI,SaludadorEJB.Home.class);
		EJBObject bean = EJBAdapter.createRemoteEJB(home);
		String hola = (String)EJBAdapter.invokeRemoteMethod(bean,"saluda",new Class[] {String.class},new Object[] {"Ana"});
		// The greeting ends with the bean's primary key, which shows that the call reached this
		// instance.
		assertEquals("Hola Ana desde " + bean.getPrimaryKey(),hola);
		EJBObject found = EJBAdapter.findRemoteEJBByPrimaryKey(home,bean.getPrimaryKey());
		assertEquals(bean.getPrimaryKey(),found.getPrimaryKey());
	}

	@Test
	public void ejbDelegatesCallTheBean() throws Exception {
		// Only the prefix is compared because the greeting ends with the primary key of whichever
		// bean was created.
		assertEquals(true,TstAPI.saludos("saludadorRemoto").saluda("Ana").startsWith("Hola Ana desde saludador-"));
		assertEquals(true,TstAPI.saludos("saludadorLocal").saluda("Eneko").startsWith("Hola Eneko desde saludador-"));
		// a context without user and password
		assertEquals(true,TstAPI.saludos("saludadorAnonimo").saluda("Iñaki & Co").startsWith("Hola Iñaki & Co desde saludador-"));
	}

	@Test
	public void weblogicNamedFactoriesLookUp() throws Exception {
		// Binds a plain String so that R01FResourceFactory can be shown to return whatever is
		// bound under the name.
		new InitialContext().rebind("jdbc/recurso","un recurso");
		assertEquals("un recurso",R01FResourceFactory.getInstance().lookup("jdbc/recurso"));
		// A factory for the "tst" application and its "saludos" entry, used for both a remote and
		// a local reference.
		R01FEJBHomeFactory factory = R01FEJBHomeFactory.getInstance("tst","saludos");
		assertNotNull(factory.lookupByRemoteEJBReference(SaludadorEJB.REMOTE_JNDI,SaludadorEJB.Home.class));
		assertNotNull(factory.lookupByLocalEJBReference(SaludadorEJB.LOCAL_JNDI));
		// no ejbs entries in the application's properties: the default context
		assertNotNull(R01FEJBHomeFactory.getInstance().lookupByRemoteEJBReference(SaludadorEJB.REMOTE_JNDI,SaludadorEJB.Home.class));
	}

	@Test(expected = NamingException.class)
	public void weblogicNamedFactoryFailsForAnUnknownName() throws Exception {
		// Unlike ServiceLocator, which raises ServiceLocatorException, this factory lets the
		// NamingException itself through for an unknown name.
		R01FEJBHomeFactory.getInstance().lookupByRemoteEJBReference("ejb/NoExiste",SaludadorEJB.Home.class);
	}
}
