/*
 * Guards request URIs configured as restrict targets. For each request it strips the context path,
 * finds the first matching target and builds an authorization provider by reflection. It then
 * takes the user's authorization context from the session, or from the provider if the session has
 * none. Granted targets are cached inside that context, keyed by uri pattern, so later requests
 * skip the provider. Users with no context are sent to login, and users with no profiled resource
 * get 403.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Filtro de autorizacion: con la configuracion (R01FAuthCfg) de la aplicacion de su parametro
 * appCode, deja pasar las peticiones a targets restrict solo si el proveedor da un contexto de
 * usuario y autoriza algun recurso del target; los targets allow y los uri sin target pasan.
 */
public class R01FAuthFilter implements Filter {

	private R01FAuthCfg _authCfg;

	@Override
	public void init(FilterConfig config) {
		// The configuration is read once at init and shared by every request the filter handles.
		_authCfg = new R01FAuthCfg(config.getInitParameter("appCode"));
	}
	@Override
	public void doFilter(ServletRequest req,ServletResponse res,FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest)req;
		// For example, the request URI "/ctx/privado/a.jsp" with context path "/ctx" is matched as
		// "/privado/a.jsp".
		R01FTargetCfg target = _authCfg.getTarget(httpReq.getRequestURI().substring(httpReq.getContextPath().length()));
		if (target == null || target.kind == R01FTargetCfg.ALLOW_KIND) {
			chain.doFilter(req,res);
			return;
		}
		R01FBaseAuthProvider provider;
		try {
			// A new provider is created for each restricted request, and the request is passed to
			// its HttpServletRequest constructor.
			provider = (R01FBaseAuthProvider)ReflectionUtils.getObjectInstance(_authCfg.providerClass,new Class[] {HttpServletRequest.class},
																			   new Object[] {httpReq},false);
		} catch (ReflectionException refEx) {
			throw new ServletException("No se puede crear el proveedor de autorizacion " + _authCfg.providerClass,refEx);
		}
		if (_authCfg.providerProperties != null) provider.props = _authCfg.providerProperties;

		HttpSession session = httpReq.getSession(true);
		R01FAuthCtx authCtx = (R01FAuthCtx)session.getAttribute(R01FAuthFilterConstants.AUTHCTX_SESSIONATTR);
		if (authCtx == null) authCtx = provider.getContext(_authCfg);
		if (authCtx == null) {
			provider.redirectToLogin(res,httpReq.getRequestURL().toString());
			return;
		}
		// A target that was denied is never cached, so the provider is asked again on the next
		// request.
		R01FTargetCtx targetCtx = authCtx.getTargetAuth(target.uriPattern);
		if (targetCtx == null) {
			targetCtx = provider.authorize(authCtx,target);
			if (targetCtx == null || !targetCtx.isValid()) {
				((HttpServletResponse)res).sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			if (authCtx.authorizedTargets == null) authCtx.authorizedTargets = new HashMap();
			authCtx.authorizedTargets.put(target.uriPattern,targetCtx);
		}
		req.setAttribute(R01FAuthFilterConstants.AUTHCTX_REQUESTATTR,authCtx);
		// Writing the context back to the session keeps a context the provider just created and
		// any target added to its cache.
		session.setAttribute(R01FAuthFilterConstants.AUTHCTX_SESSIONATTR,authCtx);
		chain.doFilter(req,res);
	}
	@Override
	public void destroy() {
	}
}
