package com.solmevo.r01f.rpcdispatcher;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Token contra el reenvio de una llamada: cada llamada valida lleva (parametro RPCToken) el
 * ultimo token generado para la sesion
 */
public class RPCTokenManager {

	static final String TOKEN_NAME = "RPCToken";

	/**
	 * @param request la llamada
	 * @return true si la sesion aun no tiene token o el de la llamada es el de la sesion
	 */
	public static boolean isTokenValid(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		Object sessionToken = session == null ? null : session.getAttribute(TOKEN_NAME);
		// With no session, or no token in it, any call passes. Once a token is set, the parameter
		// must equal it, and a missing parameter fails.
		return sessionToken == null || sessionToken.equals(request.getParameter(TOKEN_NAME));
	}
	/**
	 * Genera un token nuevo para la sesion
	 * @param request la llamada
	 * @return el token, que debe enviar la siguiente llamada
	 */
	public static String generateToken(HttpServletRequest request) {
		// Creates the session if needed and replaces any previous token, so an older one stops
		// matching.
		String token = UUID.randomUUID().toString();
		request.getSession(true).setAttribute(TOKEN_NAME,token);
		return token;
	}
}
