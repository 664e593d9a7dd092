/*
 * Answers a GET with a plain-text report on the user held in the request attribute set by the
 * authorization filter: the user's name, the grupo attribute, and whether the r01fexUsuario
 * profile is held.
 */
package com.solmevo.r01f.example;

import com.solmevo.r01f.servlet.filter.authorization.R01FAuthCtx;
import com.solmevo.r01f.servlet.filter.authorization.R01FAuthFilterConstants;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example protected page: who the authorization filter let through
 */
public class QuienSoy extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req,HttpServletResponse res) throws IOException {
		// Expects the filter to have run first; without the attribute, authCtx is null and the
		// getUser call throws NullPointerException.
		R01FAuthCtx authCtx = (R01FAuthCtx)req.getAttribute(R01FAuthFilterConstants.AUTHCTX_REQUESTATTR);
		res.setContentType("text/plain");
		res.getWriter().print("usuario: " + authCtx.getUser().getName() + "\ngrupo: " + authCtx.getUser().getAttribute("grupo")
							  + "\nperfil r01fexUsuario: " + authCtx.hasProfile("r01fexUsuario"));
	}
}
