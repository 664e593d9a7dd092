package com.solmevo.r01f.servlet;

import com.solmevo.r01f.file.DirectoryExtractor;
import com.solmevo.r01f.log.R01FLog;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Generador del registro en el fichero web.xml para los todos los JSP de una carpeta de publicaci&oacute;n
 * <ul>
 * 	<li>Mediante un visitor, obtiene los JSP del directorio de publicaci&oacute;n indicado</li> 
 * 	<li>Mediante m&eacute;todos get, retorna el par&aacute;metro servlet para registrar los JSP como servlets tipo JSP</li>
 * </ul>
 */

public class JspRegisterGenerator 
{
	// Separador de ficheros del sistema
	private static String _fileSeparator = System.getProperty("file.separator");
	
	///////////////////////////////////////////////////////////////////////////
	//  METODOS PUBLICOS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * @return servlets registry como un string
	 * @param jspDocRoot Path al directorio raiz de documentos JSP
	 * @param webAppRoot Path al directorio raiz de la aplicaci&oacute;n WEB
	 * @param webAppRootRelativeJspDocRoot Path relativo a la ra&iacute;z de la aplicaci&oacute;n WEB al directorio 
	 * 									   de documentos JSP
	 */	
	public String generateJspRegisterTagsAsString(String jspDocRoot,
									        	  String webAppRoot,
									        	  String webAppRootRelativeJspDocRoot)
	{
		// Servlet definitions go first and mappings after, matching the order web.xml expects for
		// servlet and servlet-mapping elements.
		Map tagsMap = _generateJspRegisterTags(jspDocRoot,
											   webAppRoot,
											   webAppRootRelativeJspDocRoot);
		StringBuffer sb = new StringBuffer("");
		if (tagsMap != null)
		{	
			if (tagsMap.get("servletDefs") != null)
			{
				// HashMap values come out in no fixed order, so the servlet blocks may appear in a
				// different order on each run.
				Iterator it = ((Map)tagsMap.get("servletDefs")).values().iterator();
				while (it.hasNext())
				{
					sb.append((String)it.next());
				}
			}
			if (tagsMap.get("servletMappings") != null)
			{
				Iterator it = ((Map)tagsMap.get("servletMappings")).values().iterator();
				while (it.hasNext())
				{
					sb.append((String)it.next());
				}
			}
			return sb.toString();
		}
		return "";
	}
	/**
	 * Genera el registro
	 * @param jspDocRoot
	 * @param webAppRoot
	 * @param webAppRootRelativeJspDocRoot
	 * @return servlets registry como un map
	 */
	public Map generateJspRegisterTags(String jspDocRoot,
									   String webAppRoot,
									   String webAppRootRelativeJspDocRoot)
	{
		return _generateJspRegisterTags(jspDocRoot,
		                                webAppRoot,
		                                webAppRootRelativeJspDocRoot);	
	}
	
	/**
	 * Registra los directorios de JSP's
	 * @param jspDocRoot Path al directorio raiz de documentos JSP
	 * @param webAppRoot Path al directorio raiz de la aplicaci&oacute;n WEB
	 * @param webAppRelativeJspDocRoot Path relativo a la ra&iacute;z de la aplicaci&oacute;n WEB al directorio 
	 * 		  de documentos JSP
	 */	
	private Map _generateJspRegisterTags(String jspDocRoot,
										 String webAppRoot,
										 String webAppRelativeJspDocRoot)
	{
		// The result always holds both "servletDefs" and "servletMappings" maps, empty when no JSP
		// is found.
		Map outMap = new HashMap();
		Map servletDefs = new HashMap();
		Map servletMappings = new HashMap();
		
		outMap.put("servletDefs",
				   servletDefs);
		outMap.put("servletMappings",
				   servletMappings);

		// Roots lose only a trailing separator, while the relative folder loses both ends, because
		// the helpers join them as root + separator + folder + separator.
		jspDocRoot = _rTrimFinalFileSeparator(jspDocRoot);
		webAppRoot = _rTrimFinalFileSeparator(webAppRoot);
		webAppRelativeJspDocRoot = _trimFinalFileSeparator(webAppRelativeJspDocRoot);
		
		R01FLog.getLogger("r01f.util").finest(new StringBuffer("Raiz de los documentos JSP: ").append(jspDocRoot).toString());
		R01FLog.getLogger("r01f.util").finest(new StringBuffer("Raiz del WEBAPP: ").append(webAppRoot).toString());
		R01FLog.getLogger("r01f.util").finest(new StringBuffer("Raiz relativa al WEBAPP de los JSP: ").append(webAppRelativeJspDocRoot).toString());

		// 1.- Obtiene un Visitor para obtener todos los .jsp bajo un directorio
		//     ------------------------------------------------------------------------------
		FileFilter jspFilter = new FileFilter()
										{
											public boolean accept(File file) 
											{
												// Matching is case sensitive, so ".JSP" files are
												// skipped.
												return file.getName().endsWith(".jsp");
											}
										};
		DirectoryExtractor dw = new DirectoryExtractor(jspDocRoot);
		
		Collection files = dw.getFilesAndDirectories(jspFilter);
		// An empty or missing folder still returns the two empty maps, never null.
		if ((files == null) || (files.isEmpty())) return outMap;

		// 2.- Recorre los JSPs obtenidos componiendo el servlet registry
		//     ------------------------------------------------------------------------------
		for (Iterator it = files.iterator();it.hasNext();)
		{
			File currJspFile = (File)it.next();
			// The trimmed name is discarded, so file names are used as they are.
			currJspFile.getName().trim();
			
			// Get servlet's name and context path
			String currJspServletName = _getServletName(currJspFile,
														webAppRoot,
														webAppRelativeJspDocRoot);
			// Example: with root "d:\a", folder "html" and file "d:\a\html\x\p.jsp", this gives
			// "/html/x/p.jsp": web.xml takes "/" whatever the system's separator.
			String currJspWebAppRelativePath = new StringBuffer(_fileSeparator)
													.append(_getRelativeJspPath(currJspFile,
															                    webAppRoot,
															                    webAppRelativeJspDocRoot,
															                    true)).toString().replace(_fileSeparator.charAt(0),'/');
			// Keyed by context-relative path, so two files mapping to the same path keep only the
			// last one.
			String currJspContextRelativePath = _getRelativeJspPath(currJspFile,
																	webAppRoot,
																	webAppRelativeJspDocRoot,
																	false).replace(_fileSeparator.charAt(0),'/');
			
			// Get servlet and servlet mapping definition
			// Servlet def
			StringBuffer sbServletDef = new StringBuffer("");
			sbServletDef.append("<servlet>\r\n");
			sbServletDef.append(new StringBuffer("\t<servlet-name>").append(currJspServletName).append("</servlet-name>\r\n").toString());
			sbServletDef.append(new StringBuffer("\t<jsp-file>").append(currJspWebAppRelativePath).append("</jsp-file>\r\n").toString());		
			sbServletDef.append("</servlet>\r\n");
			
			servletDefs.put(currJspContextRelativePath,
							sbServletDef.toString());
			
			// Servlet mapping
			StringBuffer sbServletMapping = new StringBuffer("");
			sbServletMapping.append("<servlet-mapping>\r\n");
			sbServletMapping.append(new StringBuffer("\t<servlet-name>").append(currJspServletName).append("</servlet-name>\r\n").toString());
			sbServletMapping.append(new StringBuffer("\t<url-pattern>/").append(currJspContextRelativePath).append("</url-pattern>\r\n").toString());
			sbServletMapping.append("</servlet-mapping>\r\n");
			
			servletMappings.put(currJspContextRelativePath,
							    sbServletMapping.toString());
		}
		return outMap;
	}
	
	/**
	 * Path relativo al JSP
	 * @param file
	 * @param webAppRoot
	 * @param webAppRelativeJspDocRoot
	 * @param webAppRelative Si se debe devolver el path relativo al WEB-APP o al contexto
	 * @return Path relativo al JSP
	 */
	private String _getRelativeJspPath(File   file,
									   String webAppRoot,
									   String webAppRelativeJspDocRoot,
									   boolean webAppRelative)
	{
		String jspRelativePath = "";
		if (webAppRelative)
		{
			jspRelativePath = new StringBuffer(webAppRelativeJspDocRoot).append(_fileSeparator).toString();
		}
		
		// Rebuilds the path one element at a time until it equals root + separator + folder +
		// separator; only what follows that point is kept. If no match is found the first loop
		// uses every token and the result is empty or just the prefix.
		StringTokenizer st = new StringTokenizer(file.getAbsolutePath(),
												 _fileSeparator);
		String currPath = file.getAbsolutePath().startsWith(_fileSeparator) ? _fileSeparator : "";
		while (st.hasMoreTokens())
		{
			currPath = new StringBuffer(currPath).append(st.nextToken()).append(_fileSeparator).toString();
			// StringTokenizer drops empty tokens, so a leading separator starts currPath above.
			if (currPath.equals(new StringBuffer(webAppRoot).append(_fileSeparator).append(webAppRelativeJspDocRoot).append(_fileSeparator).toString()))
			{
				break;
			}
		}
		while (st.hasMoreTokens())
		{
			String currToken = st.nextToken();
			// Only the element ending in ".jsp" is added without a trailing separator; folders get
			// one.
			if (currToken.endsWith(".jsp"))
			{
				jspRelativePath = new StringBuffer(jspRelativePath).append(currToken).toString();
			}
			else
			{
				jspRelativePath = new StringBuffer(jspRelativePath).append(currToken).append(_fileSeparator).toString();
			}
		}
		return jspRelativePath;
	}
	/**
	 * Devuelve el nombre del servlet correspondiente al JSP pasado en el primer par&aacute;metro
	 * NOTA: Por criterio interno en esta clase, el servlet name es path completo del JSP desde el directorio de publicaci&oacute;n
	 * en el WEBAPP
	 * @param file el fichero JSP
	 * @param webAppRoot
	 * @param webAppRelativeJspDocRoot
	 * @return El servlet name
	 */ 
	private String _getServletName(File   file,
									       String webAppRoot,
										   String webAppRelativeJspDocRoot)
	{
		String servletName = "";
		StringTokenizer st = new StringTokenizer(file.getAbsolutePath(),
												 _fileSeparator);
		String currPath = file.getAbsolutePath().startsWith(_fileSeparator) ? _fileSeparator : "";
		while (st.hasMoreTokens())
		{
			currPath = new StringBuffer(currPath).append(st.nextToken()).append(_fileSeparator).toString();
			if (currPath.equals(new StringBuffer(webAppRoot).append(_fileSeparator).append(webAppRelativeJspDocRoot).append(_fileSeparator).toString()))
			{
				break;
			}
		}
		while (st.hasMoreTokens())
		{
			String currToken = st.nextToken();
			if (currToken.endsWith(".jsp"))
			{
				// Folder names and the file name are joined with "/" and ".jsp" removed;
				// "x\p.jsp" becomes "x/p", which no file name can give.
				servletName = new StringBuffer(servletName).append(currToken.substring(0,
																				  currToken.length() - 4)).toString();
			}
			else
			{
				servletName = new StringBuffer(servletName).append(currToken).append("/").toString();
			}
		}
		return servletName;
	}

	/**
	 * Recorta un path de sus barras finales o iniciales
	 ** @param path Path a recortar
	 */
	private String _trimFinalFileSeparator(String path)
	{
		String trimmedPath = path;
		trimmedPath = _rTrimFinalFileSeparator(trimmedPath);
		return _lTrimFinalFileSeparator(trimmedPath);
	}
	/**
	 * Recorta un path de su barra final
	 ** @param path Path a recortar
	 */
	private String _rTrimFinalFileSeparator(String path)
	{
		String trimmedPath = path.trim();
		// Removes at most one separator; "a\\" keeps one.
		if (!trimmedPath.endsWith(_fileSeparator)) return trimmedPath;
		
		int pos = trimmedPath.lastIndexOf(_fileSeparator);
		return trimmedPath.substring(0,pos);	
	}
	/**
	 * Recorta un path de su barra inicial
	 ** @param path Path a recortar
	 */
	private String _lTrimFinalFileSeparator(String path)
	{
		String trimmedPath = path.trim();
		if (!trimmedPath.startsWith(_fileSeparator)) return trimmedPath;
		
		int pos = trimmedPath.indexOf(_fileSeparator);
		// Removes only the first leading separator.
		return trimmedPath.substring(pos + 1);	
	}
	///////////////////////////////////////////////////////////////////////////
	//  MAIN (DEBUG)
	///////////////////////////////////////////////////////////////////////////
	/**
	 * @param argv
	 */
	public static void main(String[] argv)
	{
		try
		{                                          
			JspRegisterGenerator jspReg = new JspRegisterGenerator();
			System.out.println(jspReg.generateJspRegisterTagsAsString("d:\\empresa\\aplic\\p85\\html\\",
																	  "d:\\empresa\\aplic\\p85\\",
																	  "\\html\\"));
		}
		catch (Throwable t)
		{
			System.out.println(t.toString());
			t.printStackTrace(System.out);
		}
		System.exit(0);
	}
}
