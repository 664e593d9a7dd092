/*
 * Forwards each call on a business delegate proxy to the method of the same name and parameter
 * types on a single EJB. The EJB is created on the first call: its home is looked up through the
 * ServiceLocator, then a local or remote EJB is created according to _useLocal and kept for later
 * calls. Because invoke is synchronized, concurrent first calls create only one EJB, and all calls
 * use it one at a time.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.ejb.EJBAdapter;
import com.solmevo.r01f.ejb.ServiceLocator;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

/**
 * Business delegate de tipo EJB: cada llamada al interfaz se hace al mismo metodo de un EJB
 * creado desde su home (local o remoto), que se busca en JNDI con el ServiceLocator
 */
class EJBBusinessDelegateProxyHandler implements InvocationHandler {

	private final boolean _useLocal;
	private final String _jndiName;
	private final Properties _contextProps;
	private String _homeClassName;
	private Class _homeClass;
	private Object _ejb;

	EJBBusinessDelegateProxyHandler(boolean useLocal,String jndiName,Properties contextProps) {
		_useLocal = useLocal;
		_jndiName = jndiName;
		_contextProps = contextProps;
	}
	EJBBusinessDelegateProxyHandler(boolean useLocal,String jndiName,String homeClassName,Properties contextProps) {
		this(useLocal,jndiName,contextProps);
		_homeClassName = homeClassName;
	}
	EJBBusinessDelegateProxyHandler(boolean useLocal,String jndiName,Class homeClass,Properties contextProps) {
		this(useLocal,jndiName,contextProps);
		_homeClass = homeClass;
	}
	@Override
	public synchronized Object invoke(Object proxy,Method method,Object[] args) throws Throwable {
		if (_ejb == null) {
			// A Class given to the constructor takes precedence, and the name is resolved only
			// once because _homeClass then stays set. With neither, null is passed to the lookup.
			if (_homeClass == null && _homeClassName != null) _homeClass = ReflectionUtils.getObjectClassDef(_homeClassName);
			Object home = ServiceLocator.getInstance(_contextProps).obtainHome(_useLocal,_jndiName,_homeClass,_contextProps);
			// The cast must match _useLocal, so a remote home given to a local delegate fails here
			// with ClassCastException.
			_ejb = _useLocal ? (Object)EJBAdapter.createLocalEJB((EJBLocalHome)home) : EJBAdapter.createRemoteEJB((EJBHome)home);
		}
		// The same final flag chooses the invocation path, so _ejb is always of the kind this
		// branch casts to.
		if (_useLocal) return EJBAdapter.invokeLocalMethod((EJBLocalObject)_ejb,method.getName(),method.getParameterTypes(),args);
		return EJBAdapter.invokeRemoteMethod((EJBObject)_ejb,method.getName(),method.getParameterTypes(),args);
	}
}
