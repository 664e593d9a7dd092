/*
 * Builds plain-text debug dumps of a servlet request. The ServletRequest overload writes the
 * encoding, content length, content type, protocol and scheme, and remote and server data, then
 * the request attributes and parameters. The HttpServletRequest overload starts from that text and
 * appends headers, cookies and the session's id and attributes. Each listed entry sits on its own
 * line, indented by four spaces under a dashed section title. Both methods are static and keep no
 * state between calls.
 */
package com.solmevo.r01f.servlet;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** 
 * Utilidades para el debugaje de objetos de tipo Request, sesi&oacute;n, etc
 */
public class RequestDebugInfoFormatter 
{
/////////////////////////////////////////////////////////////////////////////////////////
//  M&Eacute;TODOS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Compone informaci&oacute;n de depuraci&oacute;n de un request
	 * @param request el request
	 * @return la informaci&oacute;n de depuraci&oacute;n 
	 */
	public static String composeDebugInfo(ServletRequest request) 
	{
		StringBuffer debugInfo = new StringBuffer("");
		
		debugInfo.append(new StringBuffer("Character Encoding: ").append(request.getCharacterEncoding()).append("\n").toString());
		// getContentLength gives -1 when the length is unknown, so the line then reads
		// "Content-Length: -1".
		debugInfo.append(new StringBuffer("Content-Length: ").append(request.getContentLength()).append("\n").toString());
		debugInfo.append(new StringBuffer("Content-Type: ").append(request.getContentType()).append("\n").toString());
		// Protocol and scheme are joined with no separator, so a plain request gives
		// "HTTP/1.1http".
		debugInfo.append(new StringBuffer("Protocol/Scheme: ").append(request.getProtocol()).append(request.getScheme()).append("\n").toString());
		debugInfo.append(new StringBuffer("Remote Addr/Host/Server Name: ").append(request.getRemoteAddr()).append(" ").append(request.getRemoteHost()).append(" ").append(request.getServerName()).append("\n").toString());
		debugInfo.append(new StringBuffer("Server Port: ").append(request.getServerPort()).append("\n").toString());
		
		
		//----- Añade los atributos del request a la información de depuración
		debugInfo.append("-----Request Attributes-----\n");
		String auxName=null;
		for (Enumeration en = request.getAttributeNames(); en.hasMoreElements();) 
		{
			auxName = (String) en.nextElement();
			// The value's class name goes in parentheses straight before its text, with no space
			// between them, e.g. "    x: (java.lang.String)abc".
			debugInfo.append(new StringBuffer("    ").append(auxName).append(": (")
												   .append(request.getAttribute(auxName).getClass().getName())
												   .append(")").append(request.getAttribute(auxName).toString())
												   .append("\n").toString());
		}
		debugInfo.append("-----Request Parameters-----\n");
		Map.Entry currEntry = null;
		for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext();) 
		{
			currEntry = (Map.Entry) it.next();
			// Parameter values are String arrays, and Arrays.asList prints every value of a name
			// in brackets, e.g. "    id = [3, 7]".
			debugInfo.append(new StringBuffer("    ").append(currEntry.getKey()).append(" = ")
												   .append(Arrays.asList((String[])currEntry.getValue())).append("\n").toString());
		}

		return debugInfo.toString();
	}
	
	/** 
	 * Compone informaci&oacute;n de depuraci&oacute;n de un request
	 * @param req el request
	 * @return la informaci&oacute;n de depuraci&oacute;n 
	 */
	public static String composeDebugInfo(HttpServletRequest req) 
	{
		// Info básica del request
		StringBuffer debugInfo = new StringBuffer(composeDebugInfo((ServletRequest)req));
		
		// Cabeceras
		debugInfo.append("-----Headers-----\n");
		String currHeaderName = null;
		 // getHeader gives only the first value of a header that is sent more than once, so
		 // repeated values are not shown.
		 for (Enumeration en = req.getHeaderNames(); en.hasMoreElements();) 
		 {
			 currHeaderName = (String) en.nextElement();
			 debugInfo.append(new StringBuffer("    ").append(currHeaderName).append(" = ")
			 										    .append(req.getHeader(currHeaderName)).append("\n").toString());
		 }
		
		// Cookies
		debugInfo.append("-----Cookies-----\n");
		Cookie[] cookies = req.getCookies();
		// getCookies returns null when the request carries no cookies, and the section is then
		// left empty under its title.
		if (cookies != null)
		{
			for (int i=0; i < cookies.length; i++)
			{
				// Each cookie is written as its domain in brackets, then its name and value.
				debugInfo.append(new StringBuffer("    [").append(cookies[i].getDomain()).append("]:")
						.append(cookies[i].getName()).append("= ").append(cookies[i].getValue())
						.append("\n").toString());
			}
		}
			

		
		// Info de sesión
		debugInfo.append("-----Session-----\n");
		// getSession(false) creates no session, so a request without one reports "No hay Session".
		HttpSession ses = req.getSession(false);
		if (ses == null)
		{
			debugInfo.append("    No hay Session\n");
		} else 
		{
			debugInfo.append(new StringBuffer("    Session id: ").append(ses.getId()).append("\n").toString());
			if (ses.getAttributeNames() != null) 
			{
				String currAttrName = null;
				Object currAttrValue = null;
				// Unlike request attributes, session entries put ": " between the class name and
				// the value.
				for (Enumeration en = ses.getAttributeNames();en.hasMoreElements();) 
				{
					currAttrName = (String) en.nextElement();
					currAttrValue = ses.getAttribute(currAttrName);
					// A null value throws here.
					debugInfo.append(new StringBuffer("    ").append(currAttrName).append(": (")
																	    .append(currAttrValue.getClass().getName()).append("): ")
																		.append(currAttrValue.toString()).append("\n").toString());
				}
			}
		}
		
		// The result always ends with the session section, either its id and attributes or the "No
		// hay Session" line.
		return debugInfo.toString();
	}
}
