package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Business delegate de tipo Class: cada llamada al interfaz se hace al mismo metodo de una
 * instancia de la clase que lo implementa
 */
class BusinessDelegateProxyHandler implements InvocationHandler {

	private final String _implClassName;
	private Object _impl;

	BusinessDelegateProxyHandler(String implClassName) {
		_implClassName = implClassName;
	}
	@Override
	public synchronized Object invoke(Object proxy,Method method,Object[] args) throws Throwable {
		// The instance is created on the first call, not in the constructor. A bad class name
		// therefore fails only when the interface is first used. Because the method is
		// synchronized, each handler gets exactly one instance.
		if (_impl == null) _impl = ReflectionUtils.getObjectInstance(_implClassName);
		// The implementation is looked up by the interface method's name and parameter types.
		return ReflectionUtils.invokeMethod(_impl,method.getName(),method.getParameterTypes(),args);
	}
}
