package com.solmevo.r01f.servlet.filter.authorization;

import java.util.Properties;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Proveedor de autorizacion: obtiene el contexto de autorizacion del usuario y autoriza los
 * recursos de los targets. El R01FAuthFilter lo crea con la clase y las propiedades de la
 * configuracion (R01FAuthCfg).
 */
public abstract class R01FBaseAuthProvider {

	/** Propiedades del proveedor (authorization/provider de la aplicacion) */
	protected Properties props = new Properties();
	/** La peticion para la que se crea el proveedor (null si no se creo para una) */
	protected HttpServletRequest request;

	/**
	 * R01FAuthFilter creates providers through the request constructor, so subclasses need one
	 * taking HttpServletRequest.
	 */
	public R01FBaseAuthProvider() {
	}
	/**
	 * The filter stops the chain after redirectToLogin, so that method must complete the response.
	 */
	public R01FBaseAuthProvider(HttpServletRequest theReq) {
		request = theReq;
	}
	/**
	 * @param authCfg la configuracion de autorizacion
	 * @return el contexto de autorizacion del usuario, o null si no hay usuario autenticado
	 */
	public abstract R01FAuthCtx getContext(R01FAuthCfg authCfg);
	/**
	 * @param authCtx el contexto del usuario
	 * @param targetCfg el target
	 * @return los recursos del target con sus autorizaciones, o null si no se pueden obtener
	 */
	public abstract R01FTargetCtx authorize(R01FAuthCtx authCtx,R01FTargetCfg targetCfg);
	/**
	 * Responde con la pagina de login
	 * @param res la respuesta
	 * @param returnURL la URL a la que volver tras el login
	 */
	public abstract void redirectToLogin(ServletResponse res,String returnURL);
}
