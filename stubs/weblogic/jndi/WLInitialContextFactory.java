/*
 * STAND-IN for the WebLogic server's JNDI context factory (weblogic.jndi.WLInitialContextFactory),
 * which this project does not rebuild. It hands every context on to simple-jndi's shared in-memory
 * JNDI, so the code's own factory name works on this machine; the provider URL is ignored.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {
	@Override
	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		env.put("org.osjava.sj.jndi.shared","true");
		return new MemoryContextFactory().getInitialContext(env);
	}
}
