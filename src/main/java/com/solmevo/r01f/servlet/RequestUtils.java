package com.solmevo.r01f.servlet;

import com.solmevo.r01f.log.R01FLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestUtils
{
	///////////////////////////////////////////////////////////////////////////
	//  MÉTODOS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene un RequestDispatcher para un contexto y un path determinados.
	 * Este m&eacute;todo no debe de usarse para redirigir por cliente, para ello se usa el m&eacute;todo redirect
	 * @param ctx el ServletContext en el que se va a obtener el request dispatcher.
	 * @param path el path para el que se quiere obtener el request dispatcher.
	 * @return el request dispatcher
	 */
	public static RequestDispatcher getRequestDispatcher(ServletContext ctx,String path) 
	{
		//----- Comprobaciones de entrada
		if (ctx == null || path == null) 
		{
			//----- No se puede redirigir con servletContext/path null
			R01FLog.to("r01f.util").warning(new StringBuffer("NO se puede obtener un request dispatcher: servletContext ").append((ctx==null?null:"no null"))
																				  .append(" path ").append((path==null?null:"no null"))
																				  .append(". SE RETORNA UN REQUEST DISPACHER NULL!!!!").toString());
			return null;
		}
		RequestDispatcher outRD = null;
		
		String pathNormalized = URLUtils.normalize(path);

		// The test uses the original path, so whether a leading slash or backslash was present
		// decides between the current context and another one.
		if (!path.startsWith("/") && !path.startsWith("\\")) 
		{
			//----- Redirección relativa dentro del mismo webapp
			outRD =  ctx.getRequestDispatcher(new StringBuffer("/").append(pathNormalized).toString());
		} 
		else
		{
			//----- Redirección absoluta al contexto indicado en el path
			String contextPath = URLUtils.getContextPath(pathNormalized);
			String file = URLUtils.getFileName(pathNormalized);
			ServletContext newContext = ctx.getContext(contextPath);
			// Without a webapp at that context (getContext gives null, or the webapp the path falls
			// in) the path is a folder of this webapp.
			if (newContext == null || !contextPath.equals(newContext.getContextPath())) outRD = ctx.getRequestDispatcher(pathNormalized);
			else outRD =  newContext.getRequestDispatcher(new StringBuffer("/").append(file).toString());
		}
		return outRD;
	}
	/**
	 * Realiza una redirección por web Container
	 * @param config el ServletConfig para aplicar de forma transparente las diversas maneras de redirección 
	 *        (por cliente, relativa al mismo webapp, absoluta a otros webapps, etc)
	 * @param req el request recibido en un Servlet.
	 * @param res el response a la request de un Servlet.
	 * @param path el path a redirigir 
	 * @throws javax.servlet.ServletException si se produce un error al redirigir
	 */
	public static void redirect(ServletConfig config,
								HttpServletRequest req,HttpServletResponse res,
							    String path) throws ServletException 
	{
		//----- Comprobaciones de entrada
		if (req == null || path == null) 
		{
			//----- No se puede redirigir con request/path null
			R01FLog.to("r01f.util").warning(new StringBuffer("NO se puede redirigir: request ").append((req==null?null:"no null"))
																					 .append(" path ").append((path==null?null:"no null")).toString());
			throw new ServletException( new StringBuffer("NO se puede redirigir: request ").append((req==null?null:"no null"))
																							.append(" path ").append((path==null?null:"no null")).toString());
		}
		String pathNormalized = URLUtils.normalize(path);
		
		try
		{
			/*** Redirección por cliente 
				 Hay que comprobar que era un redirect del tipo http://nombre/path/fichero.extension */
			
			if (pathNormalized.startsWith("http://") 
			    || pathNormalized.startsWith("https://")) 
			{
				/*** Redirección absoluta de cliente */
				
				//----- Comprobar que la response no es null
				if (res == null) 
				{
					R01FLog.to("r01f.servlet").warning("NO se puede redirigir por cliente ya que la response es nula");
					throw new ServletException("NO se puede redirigir por cliente ya que la response es nula");
				} 
				
				//----- Redirigir
				R01FLog.to("r01f.servlet").info(new StringBuffer("Redireción absoluta via cliente al path ").append(pathNormalized).toString());
				res.sendRedirect(pathNormalized);
				
			} 
			else if (pathNormalized.startsWith("/") && pathNormalized.indexOf('/',1) > 1) 
			{
				/*** Redirección por path relativo al servidor */
				
				String contextPath = URLUtils.getContextPath(pathNormalized);
				
				//----- Obtener el request dispatcher
				ServletContext newContext = config.getServletContext().getContext(contextPath);
				// getContext may also give the webapp the path falls in (the root one) rather than one at that context
				if (newContext == null || !contextPath.equals(newContext.getContextPath()))
				{
					//----- Este caso se puede dar si la redirección se realiza de forma *absoluta* (mediante un path http) 
					//      dentro del mismo contexto (mediante el nombre del contexto como path inicial)
					R01FLog.to("r01f.servlet").warning(new StringBuffer("No se ha podido obtener el contexto del war ")
																  .append(contextPath)
																  .append(" solicitado en la ruta ")
																  .append(pathNormalized)
																  .append(". ¿puede ser que no sea un war y sea una redirección local?").toString());
					
					//--- Redirección relativa al contexto actual
					R01FLog.to("r01f.servlet").info(new StringBuffer("Redireción relativa en el mismo war al path ").append(pathNormalized).toString());
					// No matching context: falls back to forwarding within the current webapp with
					// the full normalized path.
					RequestDispatcher rd = req.getRequestDispatcher(pathNormalized);
					if (rd == null) 
					{
						throw new ServletException("Error al obtener un request dispatcher al contexto actual");
					}
					rd.forward(req,res);
				}
				else
				{					
					//----- Redireccionar  
					String redirectPath = URLUtils.getPathWithoutContext(pathNormalized);
					R01FLog.to("r01f.servlet").info(new StringBuffer("Redireción relativa en otro war al path ").append(redirectPath).toString());
					RequestDispatcher rd = newContext.getRequestDispatcher(redirectPath); 
					if (rd == null) 
					{
						throw new ServletException(new StringBuffer("Error al obtener un request dispatcher al contexto ").append(contextPath).toString());
					}
					rd.forward(req,res);
				}				
			}
			else
			{
				//----- Redirección relativa dentro del mismo webapp (page.jsp, /index.jsp)
				RequestDispatcher rd = req.getRequestDispatcher(pathNormalized);
				if (rd == null) 
				{
					throw new ServletException("Error al obtener un request dispatcher al contexto actual");
				}
				rd.forward(req,res);
			}
		}
		catch(IOException ioEx)
		{
			throw new ServletException(new StringBuffer("Error al redirigir a la pagina '").append(pathNormalized).append("'").toString(),ioEx);
		}
		catch(IllegalStateException illStEx)
		{
			throw new ServletException(new StringBuffer("Error al redirigir a la pagina '").append(pathNormalized).append("'").toString(),illStEx);
		}
		catch(ServletException servEx)
		{
			// Servlet exceptions from inside the try, including the null-response ones, are
			// wrapped again, so the original is found as the cause.
			throw new ServletException(new StringBuffer("Error al redirigir a la pagina '").append(pathNormalized).append("'").toString(),servEx);
		}		
		catch(Exception ex)
		{
			throw new ServletException(new StringBuffer("Error al redirigir a la pagina '").append(pathNormalized).append("'").toString(),ex);
		}	
	}

	/**
	 * Dice si un sevlet context es raiz o no
	 * @param servletContext el contexto a comprobar
	 * @return true si es el contexto raiz
	 */
	private static boolean _isRootContext(ServletContext servletContext)
	{
		// Identity comparison: true only when the container returns the very same object for "/".
		if (servletContext != servletContext.getContext("/")) return false;
		return true;
	}
	
	/**
	 * Método rápido para obtener una salida de depuración en función de un HttpServletRequest
	 * Se utiliza principalmente para imprimir salidas debug en logs
	 */
	public static String composeRequestParamsDebufInfo(HttpServletRequest req) 
	{
		//----- Se genera un StringBuffer con la info de los parametros, a modo de texto
		StringBuffer sb = new StringBuffer("RequestParameters:\r\n");
		if (req == null) 
		{
			sb.append("\trequest null!");
			return sb.toString();
		}
		Map parameters = req.getParameterMap();
		if (parameters == null) 
		{
			sb.append("\tparameters null!!");
			return sb.toString();
		}
		Map.Entry me = null;
		for (Iterator it = parameters.entrySet().iterator();it.hasNext();)
		{
			me = (Map.Entry)it.next();
			// Parameter values are String arrays; all of them are printed.
			sb.append(new StringBuffer("\t").append(me.getKey()).append("=").append(Arrays.asList((String[])me.getValue())).append("\r\n").toString());
		}
		return sb.toString();
	}
	
}
