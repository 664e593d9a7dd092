/*
 * STAND-IN for an EJB container and one EJB 2.x session bean deployed in it, which this project
 * does not rebuild: the bean's remote and local homes (create, findByPrimaryKey) and views, bound
 * by deploy() in the default JNDI context, and a Handle that serialises and finds the bean again.
 */
package com.solmevo.r01f.stubs.ejb;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SaludadorEJB {

	public static final String REMOTE_JNDI = "ejb/Saludador";
	public static final String LOCAL_JNDI = "ejb/SaludadorLocal";

	/** The business interface that delegates expose */
	public interface Saludos {
		String saluda(String nombre);
	}
	public interface Remote extends EJBObject {
		String saluda(String nombre) throws RemoteException;
	}
	public interface Home extends EJBHome {
		Remote create() throws RemoteException;
		Remote findByPrimaryKey(String pk) throws RemoteException;
	}
	public interface Local extends EJBLocalObject {
		String saluda(String nombre);
	}
	public interface LocalHome extends EJBLocalHome {
		Local create();
		Local findByPrimaryKey(String pk);
	}

	/** The bean: its primary key and its business method */
	public static class Bean implements Serializable {
		private static final long serialVersionUID = 1L;
		final String pk;
		Bean(String pk) {this.pk = pk;}
		public String saluda(String nombre) {return "Hola " + nombre + " desde " + pk;}
	}

	private static final Map<String,Bean> BEANS = new ConcurrentHashMap<String,Bean>();
	private static final AtomicInteger NEXT_PK = new AtomicInteger();

	/** Binds both homes in the default JNDI context */
	public static void deploy() throws NamingException {
		InitialContext ctx = new InitialContext();
		ctx.rebind(REMOTE_JNDI,new HomeImpl());
		ctx.rebind(LOCAL_JNDI,new LocalHomeImpl());
	}
	static Bean create() {
		Bean bean = new Bean("saludador-" + NEXT_PK.incrementAndGet());
		BEANS.put(bean.pk,bean);
		return bean;
	}

	public static class HomeImpl implements Home {
		public Remote create() {return new RemoteImpl(SaludadorEJB.create());}
		public Remote findByPrimaryKey(String pk) {return BEANS.containsKey(pk) ? new RemoteImpl(BEANS.get(pk)) : null;}
		/**
		 * Does nothing here, unlike a container, where removing by handle removes the bean.
		 */
		public void remove(Handle handle) {}
		public void remove(Object pk) {BEANS.remove(pk);}
		/**
		 * Null here and in getHomeHandle; a container returns the bean's EJBMetaData and
		 * HomeHandle.
		 */
		public EJBMetaData getEJBMetaData() {return null;}
		public HomeHandle getHomeHandle() {return null;}
	}
	public static class LocalHomeImpl implements LocalHome {
		public Local create() {return new LocalImpl(SaludadorEJB.create());}
		public Local findByPrimaryKey(String pk) {return BEANS.containsKey(pk) ? new LocalImpl(BEANS.get(pk)) : null;}
		public void remove(Object pk) {BEANS.remove(pk);}
	}
	public static class RemoteImpl implements Remote {
		final Bean bean;
		RemoteImpl(Bean bean) {this.bean = bean;}
		public String saluda(String nombre) {return bean.saluda(nombre);}
		public EJBHome getEJBHome() {return new HomeImpl();}
		public Object getPrimaryKey() {return bean.pk;}
		public void remove() {BEANS.remove(bean.pk);}
		public Handle getHandle() {return new HandleImpl(bean.pk);}
		public boolean isIdentical(EJBObject other) throws RemoteException {return bean.pk.equals(other.getPrimaryKey());}
	}
	public static class LocalImpl implements Local {
		final Bean bean;
		LocalImpl(Bean bean) {this.bean = bean;}
		public String saluda(String nombre) {return bean.saluda(nombre);}
		public EJBLocalHome getEJBLocalHome() {return new LocalHomeImpl();}
		public Object getPrimaryKey() {return bean.pk;}
		public void remove() {BEANS.remove(bean.pk);}
		public boolean isIdentical(EJBLocalObject other) {return bean.pk.equals(other.getPrimaryKey());}
	}
	/** Serialisable handle: the primary key, found again through the home bound in JNDI */
	public static class HandleImpl implements Handle {
		private static final long serialVersionUID = 1L;
		final String pk;
		HandleImpl(String pk) {this.pk = pk;}
		public EJBObject getEJBObject() throws RemoteException {
			try {
				return ((Home)new InitialContext().lookup(REMOTE_JNDI)).findByPrimaryKey(pk);
			} catch (NamingException namEx) {
				throw new RemoteException("No se encuentra el home " + REMOTE_JNDI,namEx);
			}
		}
	}
}
