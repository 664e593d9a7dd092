package com.solmevo.r01f.servlet.download;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet que permite descargarse ficheros desde una aplicacio
 */
public class DownloadServlet extends HttpServlet {
	
	/**
	 * HttpServlet is Serializable, so the servlet declares its own version id.
	 */
	private static final long serialVersionUID = -1348150074328115216L;

///////////////////////////////////////////////////////////////////////////////////////
//	NOMBRES DE LOS PARAMETROS
///////////////////////////////////////////////////////////////////////////////////////
	private static final String APPCODE = "appCode";
	private static final String READERID = "readerID";

///////////////////////////////////////////////////////////////////////////////////////
//	CICLO DE VIDA DEL OBJETO
///////////////////////////////////////////////////////////////////////////////////////
	private ServletConfig _config = null;	
	/**
	 * Inicializacion del servlet
	 */
	public void init(ServletConfig config)
		 throws ServletException {
		// Llamar al "init" original del HttpServlet
		super.init(config);
		// Al recibir el ServletConfig guardarlo en una variable para 
		// posteriormente acceder a los parametros de inicializacion:
		// p.e. <init-param>
		//       <param-name>appCode</param-name>
		//       <param-value>miAplicacion</param-value>
		//     </init-param>
		_config = config;
	}
	
///////////////////////////////////////////////////////////////////////////////////////
//	INTERFAZ PUBLICO
///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Metodo principal
	 */
	public void service(HttpServletRequest request,HttpServletResponse response)
		 throws ServletException {
		// 1.- LOG
		R01FLog.to("r01f.servlet").info("\n\n\n\n>>>>>>>>>>DownloadServlet.................");
		
		// 2.- Obtener el appCode de la aplicacion para luego poder acceder al properties correspondiente
		// El appCode se obtiene desde:
		// 			 - Los parametros de inicializacion del servlet (web.xml)
		// 			 - Como un parametro http de la peticion
		String appCode = _config.getInitParameter(APPCODE);					// Desde el web.xml
		// El appCode de la peticion solo se toma si el web.xml no lo indica
		String readerID = null;

		// 3.- DOWNLOAD
		DownloadContentReader contentReader = null;   // desde donde se leera el contenido
		
		// The appCode from web.xml takes precedence. The request parameter is read only when no
		// init parameter is set.
		try {
			// Obtener los parametros del request y al menos el appCode como parametro y creacion del DownloadContentReader
			// para obtener un inputStream al fichero a descargar
			if (appCode == null) appCode = request.getParameter(APPCODE);
			// Obtener el readerID y con ello el DownloadContentReader para poder obtener un InputStream al contenido a descargarse
			readerID = request.getParameter(READERID);
			// Throws
			if (appCode == null) throw new ServletException(getClass().getName() + ": Configuration error: Either the appCode request parameter is left or it\'s not configured in the web.xml file");
			// The readerID goes inside a quoted XPath literal, which can hold no quote of its own
			if (readerID == null || readerID.indexOf('\'') > -1) throw new ServletException(getClass().getName() + ": Configuration error: The readerID parameter is missing or not valid");
		
			// Obtener el DownloadContentReader
			if (contentReader == null) contentReader = _getContentReaderInstance (appCode,readerID);
			
			// Obtener el content filename y el binary data
			// a) Copiar los parametros de la peticion y pasarlos al DownloadContentReader
			// b) Obtener un InputStream en donde leer el binario del contenido
			// Copiar el contenido del InputStream obtenido en el paso anterior hacia la salida
			Map parameterMap = new HashMap();
			// Only the first value of each parameter is copied, so for a repeated parameter such
			// as oid=a&oid=b the reader sees only "a".
			String currParamName = null;
			String currParamValue = null;
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				currParamName = (String)paramNames.nextElement();
				// A name returned by getParameterNames always has at least one value, so index 0
				// exists.
				currParamValue = request.getParameterValues(currParamName)[0];	// el primero
				parameterMap.put(currParamName,currParamValue);
			}
			// Pasar los parametros de la peticion al DownloadContentReader
			contentReader.setRequestParams(parameterMap);
		
			// This must come after setRequestParams, because the reader takes the resource name
			// from that map.
			String resourceName = contentReader.getResourceName();
			R01FLog.to("r01f.servlet").info(">>>>Descargando fichero: " + resourceName +"\n\n\n");
					
			// Escribir el contenido en la respuesta del servlet
			// (se quitan comillas y saltos de linea para no alterar la cabecera)
			String headerName = resourceName != null ? resourceName.replaceAll("[\"\\r\\n]","") : null;
			// The header is set before the output stream is obtained and written. If resourceName
			// is null, the header holds the literal text "null".
			response.setHeader("Content-Disposition", "attachment;name=\"" + headerName + "\";filename=\"" + headerName + "\"");
			ServletOutputStream out = response.getOutputStream(); 
			// The content stream (with its database connection) is closed once copied, or on failure
			try (InputStream in = contentReader.getBinaryStream()) {
				// 24 KB chunks. For example, a 100 KB blob is copied in five reads: four of 24 KB
				// and one of 4 KB.
				byte[] buffer = new byte[24 * 1024];
				int readed = -1;
				// read returns -1 at end of stream. It can return 0 only for a zero-length buffer,
				// which cannot happen here.
				while ((readed = in.read(buffer)) > 0) {
					out.write(buffer, 0, readed);
				}
			}
		} catch (IOException ioEx) {
			// Configuration, database and client-write failures all end here. Only the message is
			// kept, not the cause.
			throw new ServletException("Error while reading from the content or while writing to the output\n" + ioEx.getMessage());
		}
	}
///////////////////////////////////////////////////////////////////////////////////////
//	HELPPERS
///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Instancia y configura el DownloadContentReader definido para el readerID
	 */		
	private DownloadContentReader _getContentReaderInstance(final String appCode,final String readerID)
	 		throws ServletException {
		try {
			DownloadContentReader reader = null;
			// Obtener la clase desde la que debe leerse el InputStream al contenido
			String readerClassName = XMLProperties.getString(appCode,"downloadServlet/readers/reader[@id=\'" + readerID + "\']/class");
			Properties readerProperties = XMLProperties.getProperties(appCode,"downloadServlet/readers/reader[@id=\'" + readerID + "\']/config");
			// The config section is optional. An empty Properties still lets appCode be injected
			// below.
			if (readerProperties == null) readerProperties = new Properties();  // Puede ser NULL o admitir NULL
			// Overrides any appCode in the reader config with the one in use.
			// DataBaseDownloadReader requires this key.
			readerProperties.setProperty(APPCODE,appCode);
 			// ** Si readerClassName se queda a NULL no se puede seguir
			if (readerClassName == null) throw new ServletException("DownloadServlet configuration error: downloadServlet/readers/reader[@id=\'" + readerID + "\']/class not found in " + appCode + ".properties file");
			
			// ** instancia y configuracion de la clase que leera el contenido
			R01FLog.to("r01f.servlet").fine(">>> Instanciando clase reader del contenido: \'" + readerClassName + "\'");
			
			// The context class loader is used so that reader classes deployed with the web
			// application can be found.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			Class readerClass = classLoader.loadClass(readerClassName);	// Cargar el Class del DownloadContentReader
			// The class needs an accessible no-argument constructor, otherwise the exceptions
			// below are thrown. A class that does not implement DownloadContentReader fails with
			// an uncaught ClassCastException.
			reader = (DownloadContentReader) readerClass.newInstance();  // Instanciar un DownloadContentReader
			// A new reader instance is created and configured for every request, so no state is
			// shared between downloads.
			reader.setConfig(readerProperties);  // Pasale las propiedades leidas en el properties de la aplicacion
			return reader;
		} catch (ClassNotFoundException cnfEx) {
			throw new ServletException("ClassNotFoundException in DownloadServlet: " + cnfEx.toString(),cnfEx);			
		} catch (IllegalAccessException illAccEx) {
			throw new ServletException("IllegalAccessException in DownloadServlet: " + illAccEx.toString(),illAccEx); 
 		} catch (InstantiationException instEx) {
			throw new ServletException("InstantiationException in DownloadServlet: " + instEx.toString(),instEx); 			
 		}
	}
}
