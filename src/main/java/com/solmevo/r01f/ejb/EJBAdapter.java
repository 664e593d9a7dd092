package com.solmevo.r01f.ejb;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

/**
 * Clase que permite llamar a los diferentes metodos de los interfaces home o los objetos
 * EJB local o remotamente
 */
public class EJBAdapter {
    
	/**
	 * All members are static; the private constructor keeps the class from being instantiated.
	 */
	private EJBAdapter() { }

	/**
	 * crea una EJB local
	 * 
	 * @param localHome home del EJB
	 * @return el EJB creado
	 * @throws Throwable si ocurre algun error en la creacion del EJB
	 */
	public static EJBLocalObject createLocalEJB(final EJBLocalHome localHome) throws Throwable {
		// The null type and value arrays are passed unchanged to ReflectionUtils.invokeMethod.
		// This overload is for a home whose create method takes no arguments.
		return createLocalEJB(localHome, null,null);
	}
	/**
     * crea un EJB local
     * @param localHome EJB home del EJB
     * @param ejbCreateArgsTypes tipos de los argumentos del metodo create
     * @param ejbCreateArgsValues valor de los atributos del EJB
     * @return el EJB creado
     * @throws Throwable si se produce algun error en la creacion del EJB
     */
	public static EJBLocalObject createLocalEJB(final EJBLocalHome localHome, Class[] ejbCreateArgsTypes, Object[] ejbCreateArgsValues) throws Throwable {
		
	    // Checked here so a missing home fails with a clear message rather than inside the
	    // reflective call. The invoke methods below do no such check.
	    if (localHome == null) throw new IllegalArgumentException("El interfaz home local es nulo!");
	    // The cast throws ClassCastException if create returns anything that is not an
	    // EJBLocalObject.
	    return (EJBLocalObject) invokeLocalHomeMethod(localHome, "create",ejbCreateArgsTypes,ejbCreateArgsValues);		
	}
	
    /**
     * crea un EJB remoto
     * @param home EJB home del EJB
     * @return el EJB creado
     * @throws Throwable si se produce algun error en la creacion del EJB
     */
	public static EJBObject createRemoteEJB(final EJBHome home) throws Throwable {
	    return createRemoteEJB(home, null,null);
	}
	
	/**
	 * crea un EJB remoto
	 * @param home EJB home del EJB
	 * @param ejbCreateArgsTypes tipos de los argumentos del metodo create
	 * @param ejbCreateArgsValues valores de los argumentos del metodo create
	 * @return el EJB creado
	 * @throws Throwable si se produce algun error en la creacion del EJB
	 */
	 public static EJBObject createRemoteEJB(final EJBHome home,Class[] ejbCreateArgsTypes,Object[] ejbCreateArgsValues) throws Throwable {
	     
	     if (home == null) throw new IllegalArgumentException("El interfaz home remoto es nulo!");
	     return (EJBObject) invokeRemoteHomeMethod(home, "create",ejbCreateArgsTypes,ejbCreateArgsValues);		
	}
	
	
	/**
	 * busca los EJB locales por he identificador suministrado
	 * @param localHome home del EJB
	 * @param pk identificador unico
	 * @param methodFinder metodo finder a invocar
	 * @return el EJB buscado
	 * @throws Throwable si ocurre algun error al localizar el EJB
	 */
	 public static EJBLocalObject findLocalEJBByPrimaryKey(final EJBLocalHome localHome, final Object pk,final String methodFinder) throws Throwable {
	     if (localHome == null) throw new IllegalArgumentException("El interfaz home local es nulo!");
	     // The argument type is the runtime class of pk, so a key of 5 is looked up as Integer. A
	     // null pk throws NullPointerException before any lookup. The cast needs a finder that
	     // returns a single object.
	     return (EJBLocalObject) invokeLocalHomeMethod(localHome, methodFinder,new Class[]{pk.getClass()},new Object[]{pk});
	 }
	 
	 /**
	   * busca un EJB remoto por he identificador suministrado
	   * @param home home del EJB
	   * @param pk la clave primaria
	   * @param methodFinder el metodo finder a invocar
	   * @return el EJB buscado
	   * @throws Throwable si ocurre algun error al localizar el EJB
	   */
	  public static EJBObject findRemoteEJBByPrimaryKey(final EJBHome home,final Object pk,final String methodFinder) throws Throwable {
	      if (home == null) throw new IllegalArgumentException("El interfaz home remoto es nulo!");
	      // Same rules as the local finder: pk must not be null, the argument type comes from pk's
	      // runtime class, and the finder must return a single EJBObject.
	      return (EJBObject) invokeRemoteHomeMethod(home, methodFinder,new Class[]{pk.getClass()},new Object[]{pk});
	  }
    	
	/**
	 * busca un EJB locales por he identificador suministrado
	 * @param localHome home del EJB
	 * @param pk identificador unico
	 * @return el EJB buscado
	 * @throws Throwable si ocurre algun error al localizar el EJB
	 */
	public static EJBLocalObject findLocalEJBByPrimaryKey(final EJBLocalHome localHome, final Object pk) throws Throwable {
		// Defaults to the standard EJB finder name findByPrimaryKey.
		return findLocalEJBByPrimaryKey(localHome,pk,"findByPrimaryKey");
	}

	/**
	  * busca un EJB remotos por he identificador suministrado
	  * @param home home del EJB
	  * @param pk la clave primaria
	  * @return el EJB buscado
	  * @throws Throwable si ocurre algun error al localizar el EJB
	  */
	 public static EJBObject findRemoteEJBByPrimaryKey(final EJBHome home, final Object pk) throws Throwable {
	    return findRemoteEJBByPrimaryKey(home,pk,"findByPrimaryKey");
	 }
	 
	/**
	 * invoca un metodo del local home
	 * @param localHome home local del EJB
	 * @param methodName nombre del metodo a invocar
	 * @param argsTypes tipos de los argumentos del metodo
	 * @param argsValues valor de los atributos del metodo
	 * @return el valor obtenido
	 * @throws Throwable si ocurre algun error al invocar el metodo del interfaz home del EJB
	 */
	public static Object invokeLocalHomeMethod(final EJBLocalHome localHome,final String methodName,final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		try {
		    // Logged before the call, so the trace shows which home method was attempted even when
		    // it throws.
		    R01FLog.to("r01f.ejb").finest( new StringBuffer("...invocando al metodo ").append(methodName).append(" en el interfaz home local del ejb").toString());
		    Object out = ReflectionUtils.invokeMethod(localHome, methodName,argsTypes,argsValues);
			return out;
		}
		catch (ReflectionException refEx) {
			// Only ReflectionException is rewrapped, adding the method name and interface kind and
			// keeping the original as cause. Any other Throwable passes through unchanged.
			throw new ReflectionException(new StringBuffer("Error al llamar al metodo ").append(methodName).append(" en el interfaz home local del ejb: ").append(refEx.toString()).toString(),refEx);
		}
	}
	
	/**
	 * invoca un metodo del remote home
	 * @param home home del EJB
	 * @param methodName nombre del metodo a invocar
	 * @param argsTypes tipos de los argumentos del metodo
	 * @param argsValues valor de los atributos del metodo
	 * @return el valor obtenido
	 * @throws Throwable si ocurre algun error al invocar el metodo del interfaz home del EJB
	 */
	public static Object invokeRemoteHomeMethod(final EJBHome home, final String methodName,final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		try {
		    R01FLog.to("r01f.ejb").finest( new StringBuffer("...invocando al metodo ").append(methodName).append(" en el interfaz home remoto ejb").toString());
		    return ReflectionUtils.invokeMethod(home, methodName,argsTypes,argsValues);
		}
		catch (ReflectionException refEx) {
			throw new ReflectionException(new StringBuffer("Error al llamar al metodo ").append(methodName).append(" en el interfaz home remoto del ejb: ").append(refEx.toString()).toString(),refEx);
		}
	}
	
	
	/**
	 * invoca un metodo del local object
	 * @param localObj objeto local del EJB
	 * @param methodName nombre del metodo a invocar
	 * @param argsTypes tipos de los argumentos del metodo
	 * @param argsValues valor de los atributos del metodo
	 * @return el valor obtenido
	 * @throws Throwable si ocurre algun error al invocar el metodo del interfaz local del EJB
	 */
	public static Object invokeLocalMethod(final EJBLocalObject localObj,final String methodName,final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		try {
		    R01FLog.to("r01f.ejb").finest( new StringBuffer("...invocando al metodo ").append(methodName).append(" en el interfaz local del ejb").toString());
		    return ReflectionUtils.invokeMethod(localObj, methodName,argsTypes,argsValues);
		}
		catch (ReflectionException refEx) {
			throw new ReflectionException(new StringBuffer("Error al llamar al metodo ").append(methodName).append(" en el interfaz local del ejb: ").append(refEx.toString()).toString(),refEx);
		}
	}
	
	
	/**
	 * invoca un metodo del remote object
	 * @param remoteObj objeto remoto del EJB
	 * @param methodName nombre del metodo a invocar
	 * @param argsTypes tipos de los argumentos del metodo
	 * @param argsValues valor de los atributos del metodo
	 * @return el valor obtenido
	 * @throws Throwable si ocurre algun error al invocar el metodo del interfaz remoto del EJB
	 */
	public static Object invokeRemoteMethod(final EJBObject remoteObj, final String methodName,final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		try {
		    R01FLog.to("r01f.ejb").finest( new StringBuffer("...invocando al metodo ").append(methodName).append(" en el interfaz remoto del ejb").toString());
		    return ReflectionUtils.invokeMethod(remoteObj, methodName,argsTypes,argsValues);
		}
		catch (ReflectionException refEx) {
			throw new ReflectionException(new StringBuffer("Error al llamar al metodo ").append(methodName).append(" en el interfaz remoto del ejb: ").append(refEx.toString()).toString(),refEx);
		}
	}
}
