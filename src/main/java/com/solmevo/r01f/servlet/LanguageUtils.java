package com.solmevo.r01f.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LanguageUtils {
	/**
	 * Used both as the request parameter name and as the session attribute name.
	 */
	public static final String LANGUAGE = "r01fLang";
	
	public static final String LANGUAGE_ES = "es";
	public static final String LANGUAGE_EU = "eu";
	
	public static String getLanguage(HttpServletRequest req,boolean useSession) {
		String outLanguage = null;
		
		
		//----- Obtiene el lenguaje por parámetro
		outLanguage = req.getParameter(LANGUAGE);
		
		//----- Si existe el parámetro: meterlo en session 
		if (outLanguage != null && useSession) 
		{
			// A language given as a parameter is stored in the session, creating one if needed,
			// and then wins over any stored value.
			HttpSession ses = req.getSession(true);
			ses.setAttribute(LANGUAGE,outLanguage);
			return outLanguage;
		} 
		
		else if (outLanguage == null && useSession) 
		{
			//----- Sino, recuperamos el language de la session
			HttpSession ses = req.getSession();
			// req.getSession() creates a session when none exists, so this branch never sees a
			// null session.
			outLanguage = (String)ses.getAttribute(LANGUAGE);
			if (outLanguage != null) return outLanguage;
		} 
		
		// Without the session the parameter alone decides; Spanish is the fallback.
		if (outLanguage != null) return outLanguage;
		return LANGUAGE_ES;
	}

}
