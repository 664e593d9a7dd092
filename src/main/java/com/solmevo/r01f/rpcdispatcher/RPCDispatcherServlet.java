/*
 * Receives remote procedure calls over HTTP GET or POST, runs them on executor objects built by
 * reflection from a module configuration, and answers with an XML result or a forward or redirect
 * to a page. init loads the configuration from a file path or from an application's properties
 * node, then runs initialize on the default executor and on each module executor, sharing one
 * RPCContext that has no request. Each request passes through processRequest: an optional reload,
 * a session check and an optional resubmit-token check. Then _extractRPCCall builds the call,
 * _getProtocolData gathers the leftover parameters, and _execRPCCall pushes each result or error
 * onto the context's results stack. The top of that stack, or a target page set on the context,
 * picks between _redirectToPage and _returnCallResult. The configuration field is shared by all
 * requests and is replaced whenever a reload runs init again.
 */
package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.servlet.RequestParamParser;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.XMap;
import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;
import com.solmevo.r01f.xml.utils.XMLSerializerHelper;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Servlet que permite recibir llamadas RPC utilizando metodos get o post
 */
public class RPCDispatcherServlet
    extends HttpServlet {

    private static final long serialVersionUID = -285638033625834553L;

    /**
     * Computed once when the class loads, so debug logging follows the level the
     * "r01f.rpcDispatcher" logger had at that moment; any level other than OFF turns on every
     * DEBUG-guarded message in this class.
     */
    private static boolean DEBUG = R01FLog.getLogLevel("r01f.rpcDispatcher").intValue() != Level.OFF.intValue();

    // Objeto que contiene la configuracion del servlet
    RPCDispatcherConfig rpcDispatcherConfig = null;

    /**
     * Initialization of servlet
     * @param config ServletConfig
     * @throws ServletException
     */
    public void init(final ServletConfig config)
                                              throws ServletException {
    	// Stores the config in the superclass, which lets getServletConfig and getServletContext
    	// work later; a reload passes getServletConfig() back into this method.
    	super.init(config);
    	        
    	try {    		
    		// Both parameters are optional on their own, but at least one must be present, as the
    		// check below enforces.
    		String regFilePath = config.getInitParameter("configFilePath");    		
    		String appCode = config.getInitParameter("appCode");
    		// [1] - Validaciones del web.xml O 'configFilePath' O 'appCode'
    		if (regFilePath == null && appCode == null)       throw new ServletException("En el fichero web.xml AL MENOS hay que definir uno de los dos siguientes parametros de inicio: 'appCode' que indica el codigo de aplicación o 'configFilePath'. Estos parametros sirven para obtener la configuración del servlet rpc");
    		// Only a warning: the configFilePath value wins and appCode is used for nothing more
    		// in this method.
    		if (regFilePath != null && appCode != null) R01FLog.to("r01f.rpcDispatcher").warning("En el fichero web.xml se han definido los dos parametros 'appCode' y 'configFilePath' que sirven para localizar la configuracion del rpcServlet. Se utiliza el parametro 'configFilePath' ya que tiene prioridad!!!");
    		// [2] - Obtener el 'configFilePath' a partir del codigo de aplicación
    		// NOTA >> Si se ha indicado el parametro configFilePath, este tiene prioridad frente al appCode
    		//			Si no se ha indicado configFilePath el parametro de configuración es el definido en el properties.xml de la app cuyo codigo sea el indicado en el parametro appCode
    		if (regFilePath == null && appCode != null) regFilePath = XMLProperties.getProperty(appCode,"rpcDispatcherConfig/configFilePath");
    		
    		// leer el fichero de configuracion
	        RPCDispatcherConfigLoader loader = new RPCDispatcherConfigLoader();	        
			// Reached with a path taken either from web.xml or from the appCode property
			// "rpcDispatcherConfig/configFilePath"; a missing file surfaces as the IOException
			// caught below.
			if (regFilePath != null) {	        		        		        			
				rpcDispatcherConfig = loader.load(new FileInputStream(regFilePath));
			} else if (appCode != null) {				
				// With no path from either source, the whole "rpcDispatcherConfig" node of the
				// application's properties is used as the configuration document instead.
				Node rpcConfigNode = XMLProperties.getPropertyNode(appCode,"rpcDispatcherConfig");
				// If the node is also absent, the field keeps its previous value. On first start
				// that value is null, and the call on it in the second try block fails and is
				// reported as an unknown initialization error.
				if (rpcConfigNode != null) {
			        // The node is serialized back to XML text so the same stream-based loader can
			        // parse it as if it came from a file.
			        String rpcConfig = XMLSerializerHelper.getOuterXML(rpcConfigNode,null);
			        rpcDispatcherConfig = loader.load(new ByteArrayInputStream(rpcConfig.getBytes("UTF-8")));	// getOuterXML declares UTF-8			        
				}
			}
		} catch (IOException ioEx) {
			// Each loading failure becomes a ServletException that keeps the cause, so the
			// container refuses to put the servlet into service.
			throw new ServletException("No se encuentra el fichero de propiedades o el fichero de configuracion de modulos:\r\n" + ioEx.toString(), ioEx);
		} catch (SAXException saxEx) {
			throw new ServletException("Error al parsear el fichero de configuración de modulos:\r\n" + saxEx.toString(), saxEx);
		} catch (TransformerException trEx) {
			throw new ServletException("Error al parsear la configuracion desde el fichero de propiedades:\r\n" + trEx.toString(), trEx);
		}
    	
        // The second phase runs only after a configuration was loaded; any executor failure here
        // also aborts init.
        try {
            // *** INICIALIZAR TODOS LOS MODULOS
            RPCContext context = new RPCContext();
            // No call, request or response exists at init time, so initializers get only the
            // servlet context in application.
            context.rpcCall = null;
            context.application = config.getServletContext();
            context.request = null;
            context.response = null;

            // [1] - Ejecutar la inicializaci&oacute;n por defecto (si hay)
            String defaultExecutorClassName = rpcDispatcherConfig.getDefaultExecutorClassName();
            // A default executor is optional; without one, only the per-module initializers run.
            if (defaultExecutorClassName != null) {
            	// Instanciar el executor de manera dinamica
    		    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    		    // The thread context class loader is used so classes packaged with the web
    		    // application can be found; newInstance needs an accessible no-argument
    		    // constructor, and a class that is not an RPCExec fails the cast and lands in the
    		    // generic catch below.
    		    Class defaultExecutor = cl.loadClass(defaultExecutorClassName);
    		    RPCExec init = (RPCExec) defaultExecutor.newInstance();

	            if (init != null) {
	                // The instance gets the context before initialize and is not kept by this
	                // servlet afterwards.
	                if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("Inicializando rpc globalmente " + defaultExecutorClassName);
	                init.setRPCContext(context);
	                init.initialize(context);
	            }
    		}

            // [2] Ejecutar las inicializaciones espec&iacute;ficas de cada modulo
            RPCExec exec = null;
            // Every configured module is visited, but the one named as the default executor module
            // is skipped because it was initialized just above.
            Iterator it = rpcDispatcherConfig.modules.values().iterator();
            while (it.hasNext()) {
                RPCModule mod = (RPCModule) it.next();

                // No ejecutar la inicializacion por defecto dos veces
                if (mod.name.equalsIgnoreCase(rpcDispatcherConfig.getDefaultExecutorModuleName())) continue;

                // Instanciar el executor de manera dinamica
                String executorClassName = rpcDispatcherConfig.getModuleExecutor(mod.name);
                // A module without an executor class name is skipped here; a request for it later
                // gets an RPCException pushed by _execRPCCall.
                if (executorClassName != null) {
                    // Cargar la clase e instanciar la clase cuyo nombre es executorClassName
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    Class executorClass = cl.loadClass(executorClassName);
                    // exec is overwritten for each module, so every module gets its own fresh
                    // instance, used only for this initialize call.
                    exec = (RPCExec) executorClass.newInstance();

                    if (exec != null) {
                        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("Inicializando modulo " + mod.name);
                        exec.setRPCContext(context);
                        exec.initialize(context);
                    }
                }
            }
        } catch (ClassNotFoundException cnfEx) {
            // The specific catches come before the catch-all so each failure keeps a message
            // naming its kind; every one stops initialization with a ServletException.
            throw new ServletException("No se encuentra la clase:\r\n " + cnfEx.getMessage(), cnfEx);
        } catch (InstantiationException insEx) {
            throw new ServletException("No se ha podido instanciar la clase:\r\n" + insEx.getMessage(), insEx);
        } catch (RPCException xmlRPCEx) {
            // RPC failures are also logged in full at severe, because only the short message goes
            // into the ServletException.
            R01FLog.to("r01f.rpcDispatcher").severe(xmlRPCEx.getDetailedMessage());
            throw new ServletException("Error RPC:\r\n" + xmlRPCEx.getMessage(), xmlRPCEx);
        } catch (IllegalAccessException illAccEx) {
            throw new ServletException("Acceso ilegal al metodo initialize:\r\n" + illAccEx.getMessage(), illAccEx);
        } catch(Exception ex) {
        	throw new ServletException("Error desconocido en la inicializacion:\r\n" + ex.getMessage(), ex);
        }

        // Set only when both phases end without an exception; any failure above throws before
        // reaching this line.
        this.getServletContext().setAttribute("RPCDispatcherInitialized","true");
    }

    /** Finalize servlet */
    public void destroy() { /* nada */ }

    /**
     * _Handle GET method_
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
                                                           throws ServletException {
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("\r\n\r\n\r\n\r\n\r\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("> LLAMADA RPC (GET) DESDE: " + request.getRemoteHost() + "(" + request.getRemoteAddr() + ")");
        // GET and POST share the same processing; the surrounding banners are only logged when
        // DEBUG is on.
        processRequest(request, response);
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("< FIN LLAMADA RPC (GET)");
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\r\n\r\n\r\n\r\n\r\n");
    }

    /**
     * _Handle POST method_
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
                                                            throws ServletException {
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("\r\n\r\n\r\n\r\n\r\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("> LLAMADA RPC (POST) DESDE: " + request.getRemoteHost() + "(" + request.getRemoteAddr() + ")");
        // Same path as doGet; the method only changes the log text.
        processRequest(request, response);
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("< FIN LLAMADA RPC (POST)");
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\r\n\r\n\r\n\r\n\r\n");
    }

    /**
     * Descripci&oacute;n del servlet
     * @return String
     */
    public String getServletInfo() {
        return "(c) Example Org 2002 - Servlet RPCDispatcher by Jane Doe";
    }

    /**
     * Ejecuta la llamada RPC
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
                                                   throws ServletException {
        // Used only by the reload and no-session branches; the normal result path writes through a
        // PrintWriter in _returnCallResult.
        ServletOutputStream                                 out = null;

        // Se ha pedido la recarga?
        String reload = request.getParameter("reload");
        // Reload is triggered by reload=true in any letter case and skips normal call processing
        // entirely.
        if (reload != null && reload.equalsIgnoreCase("true")) {
        	// Se ha utilizado la correcta password?
            String password = request.getParameter("password");
            // The checks run in order: missing password, no reloadPassword configured, then
            // mismatch. Each one throws, so no reload happens without an exact, case-sensitive
            // match.
            if (password == null) throw new ServletException("No se puede recargar el servlet RPC sin pasar el parametro password!!!");
            if (rpcDispatcherConfig.reloadPassword == null) throw new ServletException("No se ha especificado el parametro 'reloadPassword' en la configuracion del rpcServlet. No se realiza la recarga!!!");
            if (!password.equals(rpcDispatcherConfig.reloadPassword)) throw new ServletException("La password suministrada para realizar la recarga del servlet RPC NO es correcta!!!");
        	
        	// Forzar la inicializaci&oacute;n
            try {

			if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("\r\n\r\n\r\n>>>>>>>>>>> Forzando inicializacion!!!!\r\n\r\n\r\n");
            // Runs the whole init again with the stored ServletConfig, replacing
            // rpcDispatcherConfig and calling initialize on the executors once more.
            init(this.getServletConfig());
            
                // A short HTML page confirms the reload, since this request produces no RPC
                // result.
                response.setContentType("text/html");
                response.setLocale(new Locale("ISO-8859-1"));
                out = response.getOutputStream();
                out.println("<html><body><h1 style='text-align:center'>Servlet RPC Recargado</h1></body></html>");
        		out.flush();
                out.close();
            } catch (ServletException servEx) {
                // The new exception carries only the message text of the init failure.
                throw new ServletException("Error al forzar la inicializaci\u00f3n del RPCDispatcher:\r\n" + servEx.getMessage());
            } catch (java.io.IOException ioEx) {
                throw new ServletException("Error al escribir la salida del RPCDispatcher:\r\n" + ioEx.toString());
            }

            // A reload request never goes on to execute an RPC call.
            return;
        }

        // Check session
        if (rpcDispatcherConfig.checkSession
            && (request.getSession(false) == null)) {
            // getSession(false) does not create a session, so null here means the caller has no
            // existing one and the call is refused.
            try {
                RPCContext outContext = new RPCContext();

                // A throwaway context is built only to carry the target page into _redirectToPage.
                outContext.targetPage = rpcDispatcherConfig.noSessionPage;

                if (outContext.targetPage == null) {
                    if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("\r\n\r\nLa session de usuario ha caducado. No se ha especificado p\u00e1gina de redireccion cuando caduca la session en el parametro noSessionPage de la configuracion del RPCServlet\r\n\r\n");

                    // Without a configured noSessionPage, a fixed HTML notice is written instead
                    // of redirecting.
                    out = response.getOutputStream();
                    out.print("<html><body><h1 style='text-align:center'>Su sesi\u00f3n de usuario ha caducado...</h1></body></html>");
                } else {
                    if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("\r\n\r\nLa session de usuario ha caducado. Redirigiendo a la p\u00e1gina '" + outContext.targetPage + "'\r\n\r\n");
                    _redirectToPage(request, response, outContext);
                }
            } catch (Exception ex) {
                // Failures while reporting the expired session are only logged, so the client may
                // get an empty or partial response.
                R01FLog.to("r01f.rpcDispatcher").severe("No se ha podido avisar de que la sesion de usuario ha caducado: " + ex.toString());
            }
            // The call itself is never executed without a session when checkSession is on.
            return;
        }

        // Check resubmit
        boolean tokenValid = true;

        // With tokens off, every request counts as valid; with tokens on, RPCTokenManager decides
        // from the request.
        if (rpcDispatcherConfig.usesToken) {
            tokenValid = RPCTokenManager.isTokenValid(request);
        }

        if (tokenValid) {
            if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("El token de la llamada RPC es valido.");
        } else {
            if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("El token de la llamada RPC NO es valido!!!\r\nSe ha intentado ejecutar de nuevo la llamada sin que se haya terminado de ejecutar la anterior (resubmit del formulario)");
        }

        // An invalid token ends the request with nothing written to the response.
        if (!tokenValid) return;

        // A new context per request holds the request, response, parameters and the stack of call
        // results.
        RPCContext context = new RPCContext();

        context.application = this.getServletContext();
        context.request = request;
        context.requestParamParser = new RequestParamParser(request);
        context.response = response;
        // Optional "thread" parameter; it is also excluded from protocol data in every branch of
        // _getProtocolData.
        context.threadName = request.getParameter("thread");

        try {
            // RPCException from parsing is caught below and pushed, so malformed calls reach the
            // same error handling as failed executions.
            RPCCallWrapper   rpcWrap = _extractRPCCall(request);

            // The module can be null, for example when no module was named and the configuration's
            // default module name is null.
            if ((rpcWrap == null) ||
                    (rpcWrap.rpcCall.getModule() == null)) {
                throw new RPCException("La llamada RPC NO es valida o no se ha definido el modulo!!");
            }

            context.rpcCall = rpcWrap.rpcCall;
            // The extraction method code decides which request parameters count as protocol data.
            context.protocolData = _getProtocolData(request, rpcWrap.rpcCallMethod);

            // _getProtocolData returns null when nothing is left over, so an empty XMap is put in
            // its place.
            if (context.protocolData == null) context.protocolData = new XMap();

            if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine(context.printDebugInfo());

            // Realizar la llamada RPC
            _execRPCCall(context);

            if (rpcDispatcherConfig.usesToken) {
                // Executor failures are pushed onto the stack inside _execRPCCall rather than
                // thrown, so the token is renewed even then; only an RPCException thrown before
                // the call skips it.
                context.token = RPCTokenManager.generateToken(request);
            }
        } catch (RPCException rpcEx) {
            // Pushing the exception lets it be handled like any other last result, as a redirect
            // to the error page or as XML of type 16.
            context.previousCallsResults.push(rpcEx);
        }

        // Error?
        if (!context.previousCallsResults.isEmpty()) {

        	// The top of the stack is the last thing pushed, the result or error of the last
        	// function that ran.
        	Object lastCallResult = context.previousCallsResults.peek();
            
        	if (lastCallResult instanceof Throwable || lastCallResult instanceof Exception) {
        		// Ver si el modulo tiene definida una página de error
        		if (context.rpcCall != null 
        		 && context.rpcCall.getModule() != null && rpcDispatcherConfig.modules.get(context.rpcCall.getModule()) != null) {
        			RPCModule module = (RPCModule) rpcDispatcherConfig.modules.get(context.rpcCall.getModule());
        			if (module.errorPage != null) {
        				// si tiene definida una página la redirige
        				request.setAttribute("com.solmevo.r01f.rpcdispatcher.EXCEPTION",
        								     lastCallResult);
        				// The original query string is appended, e.g. errorPage "/err.jsp" with
        				// query "module=a&function=b" gives "/err.jsp?module=a&function=b"; the
        				// exception itself goes in the EXCEPTION request attribute.
        				context.targetPage = module.errorPage+"?"+request.getQueryString();
        			} else if (DEBUG) {
	                    // Without an error page, the error is only logged and then returned as the
	                    // XML result.
	                    R01FLog.to("r01f.rpcDispatcher")
	                           			.finest("Ha ocurrido un error al invocar al RPCDispacherServlet:" + lastCallResult);	                    
            		}
        		}
        	}
        }

        // targetPage may come from the error page above or may have been set on the context while
        // the call ran, since the executor received the same context.
        if (context.targetPage != null) {
        	// Guardar el contexto en el request para la pagina destino
            request.setAttribute("com.solmevo.r01f.rpcdispatcher.CONTEXT",
            					 context);
            // The CONTEXT attribute is stored first so the target page can read the call results
            // from the request.
            _redirectToPage(request, response, context);
        } else {
            // Sin redirigir
            _returnCallResult(response, context);
        }
    }

    /**
     * _Ejecuta una llamada RPC_
     * @param context Contexto de ejecuci&oacute;n
     * @throws RPCException
     */
    private void _execRPCCall(RPCContext context)
                      		  throws RPCException {
    	RPCExec currClass = null;

    	// The executor is resolved by module name each time; the instances from init are not
    	// reused.
    	String executorClassName = this.rpcDispatcherConfig.getModuleExecutor(context.rpcCall.getModule());
        if (executorClassName != null) {
            String currFunctionSignature = null;            
        	try {
        		// Obtener la instancia a la clase ejecutora
        		
        		currClass = (RPCExec)ReflectionUtils.getObjectInstance(executorClassName);
                
                // A null instance is turned into an RPCException, which the catch-all below pushes
                // onto the stack.
                if (currClass == null) {
		            throw new RPCException("No se ha podido instanciar el ejecutor '" +
		            					   executorClassName + "' del modulo '" +
		            					   context.rpcCall.getModule() + "'");
                }
                
                // Lists the executor's method signatures at finest, which helps match a function
                // name and its parameter types.
                if (DEBUG) R01FLog.to("r01f.rpcDispatcher").finest(ReflectionUtils.composeClassMethodsSignatures(currClass.getClass()));
                
                // Establecer el contexto para poderlo acceder
                currClass.setRPCContext(context);
				
			} catch (ReflectionException refEx) {
				// Instantiation failures are pushed rather than thrown, and the method returns at
				// once with no function run.
				RPCException ex = new RPCException("Error al procesar la llamada RPC: Error al instanciar la clase ejecutora del modulo '" + context.rpcCall.getModule() + "': " + refEx.getMessage(), refEx);
				context.previousCallsResults.push(ex);
				return;
			}
            
            try {
	            // A call with no function list runs the executor's service() method instead.
	            Collection functionsToCall = context.rpcCall.getFunctions();
	            if (functionsToCall != null) {
	                // Recorrer el conjunto de metodos a los que hay que llamar y llamarlos uno a uno
	                Iterator it = functionsToCall.iterator();
	                // Functions run in list order on the same executor instance, each pushing its
	                // result, so only the last one decides the response.
	                while (it.hasNext()) {
	                    RPCFunction function = (RPCFunction) it.next();
	
	                    // A missing name throws into the catch-all below, which pushes the error
	                    // and skips the remaining functions.
	                    if (function.getName() == null) throw new RPCException("El nombre del metodo a invocar en el modulo " + context.rpcCall.getModule() + " es nulo");
	                    
	                    currFunctionSignature = ReflectionUtils.composeMethodSignature(currClass.getClass().getName(),function.getName(),
	                    																function.getParameterTypesArray());
	                    
	                    // Llamar al metodo
		                if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("Ejecutando metodo: " + currFunctionSignature);
		                
	                    // The method is looked up by name and the parameter type array, then
	                    // called with the matching value array.
	                    Object result = ReflectionUtils.invokeMethod(currClass,
	                    										function.getName(),
	                    										function.getParameterTypesArray(),
	                    										function.getParameterValuesArray());
	                    // Null results are pushed as an RPCCallResultNull marker so they get type
	                    // code 1 instead of the -1 used for a real null.
	                    if (result != null) {
	                        context.previousCallsResults.push(result);
	                    } else {
	                        // a null result
	                        context.previousCallsResults.push(new RPCCallResultNull());
	                    }
	                }
	            } else {
	                // Llamar al metodo service
	                if (DEBUG) R01FLog.to("r01f.rpcDispatcher").fine("Llamando a metodo service del modulo: " + context.rpcCall.getModule());
	
	                currFunctionSignature = "service()";
	                
	                // The String returned by service() is pushed as-is; a null one makes
	                // _obtainMethodCallResultType return -1 and the body empty.
	                String result = currClass.service();
	                context.previousCallsResults.push(result);
	            }	            
            } catch (Throwable th) {
            	// Any Throwable, including errors thrown by the invoked method, stops the loop and
            	// becomes the top of the results stack.
            	context.previousCallsResults.push(th);
            }
        } else {
            // Reached when the configuration has no executor class for the module, including a
            // module name that is not configured.
            RPCException ex = new RPCException("El modulo '" + context.rpcCall.getModule() +
                                               "' no esta bien definido, falta la clase ejecutora. Revisa el fichero XML de configuracion");
            context.previousCallsResults.push(ex);
        }
    }

    /**
     * Realiza una redireccion a una p&aacute;gina
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param context RPCContext
     * @throws ServletException 
     */
    private void _redirectToPage(HttpServletRequest request,
                                 HttpServletResponse response,
                                 RPCContext context)
           					     throws ServletException {
        // Callers set context.targetPage non-null before calling.
        if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("\r\n\r\nRedirecting... " + context.targetPage + "\r\n\r\n");

        try {

            // Las url absolutas se redirigen, el resto se hace forward
            if (context.targetPage.startsWith("http://") ||
                    context.targetPage.startsWith("https://") ||
                    context.absoluteRedirect) {
                response.sendRedirect(context.targetPage);
            } else {
                // A leading slash followed by another slash after position 1 may name another web
                // application. For "/otherApp/page.jsp" the second slash is at 9, giving context
                // "/otherApp" and page "/page.jsp"; "//x" is excluded because its second slash is
                // at 1.
                if (context.targetPage.startsWith("/") &&
                        (context.targetPage.indexOf('/', 1) > 1)) {
                    // el target no es nulo y ademas
                    // hay una barra al principio y otra entre la mitad, por lo que se intenta hacer redirect a una app
                    String newContextName = context.targetPage.substring(0,
                                                                         context.targetPage.indexOf("/",
                                                                                                    1));
                    String newTargetPage = context.targetPage.substring(context.targetPage.indexOf("/",
                                                                                                   1));
                    // getContext can return null, for example when no such application exists or
                    // cross-context access is not allowed by the container.
                    ServletContext newContext = this.getServletContext()
                                                    .getContext(newContextName);
                    // Sin una aplicacion en ese contexto la pagina esta en una carpeta de esta aplicacion
                    if (newContext == null || !newContextName.equals(newContext.getContextPath())) {
                        newContext = this.getServletContext();
                        newTargetPage = context.targetPage;
                    }
                    RequestDispatcher rd = newContext.getRequestDispatcher(newTargetPage);

                    if (rd != null) {
                        // Forwarding needs an uncommitted response; the IllegalStateException
                        // thrown otherwise is caught below.
                        rd.forward(request, response);
                    } else {
                        throw new ServletException("Error al obtener un request dispatcher al contexto " +
                                                   newContextName);
                    }
                } else {
                    // Obtener un request dispatcher
                    RequestDispatcher rd = request.getRequestDispatcher(context.targetPage);

                    if (rd != null) {
                        rd.forward(request, response);
                    } else {
                        throw new ServletException("Error al obtener un request dispatcher al contexto actual");
                    }
                }
            }
        } catch (java.io.IOException ioEx) {
            // Every failure is rethrown as a ServletException that names the target page and keeps
            // the cause.
            throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", ioEx);
        } catch (IllegalStateException illStEx) {
        	throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", illStEx);
        } catch (ServletException servEx) {
        	throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", servEx);
        } catch (Exception ex) {
    		throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", ex);
        }
    }

    /**
     * Devuelve un resultado XML
     * @param response HttpServletResponse
     * @param context RPCContext
     * @throws ServletException
     */
    private void _returnCallResult(HttpServletResponse response,
                                   RPCContext context)
           						   throws ServletException {
        try {
            StringBuffer sb = new StringBuffer();

            // Cabecera XML
            if (sb.toString().startsWith("<?xml") == false) {
                // The declared ISO-8859-1 encoding matches the character encoding set on the
                // response below.
                sb.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
            }

            // RPCCallResult / resultado [tipo de dato] [valor]
            Object lastCallResult = (context.previousCallsResults.isEmpty()) ? (new RPCCallResultNull())
                                                                             : context.previousCallsResults.peek();
            int lastCallResultType = _obtainMethodCallResultType(lastCallResult);

            String resultStr = _composeMethodCallResultAsString(lastCallResult,
            					lastCallResultType,
                                context.resultObectsToXMLMapFile);

            // With the wrapper, the client gets the type code and the result's class name along
            // with the value.
            if (context.includeRPCCallResultWrapperHeader) {
                sb.append("<rpcCallResult>");
                sb.append("\r\n\t<dataType code='" + lastCallResultType + "'>" +
                          ((lastCallResult == null) ? "null"
                                                    : lastCallResult.getClass()
                                                                    .getName()) + "</dataType>");
                sb.append("\r\n\t<returnValue>");
                // Complex objects (type 2) are already XML from XOManager and go in unescaped;
                // every other value is escaped, with "&" replaced first so "x<y & z" becomes
                // "x&lt;y &amp; z" and no entity is escaped twice.
                sb.append(lastCallResultType == 2 ? resultStr : resultStr.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
                sb.append("\r\n\t</returnValue>");
                sb.append("\r\n</rpcCallResult>\r\n");
            } else {
                // Without the wrapper, the bare value follows the XML declaration.
                sb.append(resultStr);
            }

            if (DEBUG) R01FLog.to("r01f.rpcDispatcher").info("\r\n\r\n>>>Respuesta devuelta:\r\n" + sb.toString());

            response.setContentType("text/xml");
            response.setLocale(new Locale("ISO-8859-1"));
            // The character encoding must be set before getWriter so the writer encodes as
            // ISO-8859-1, matching the declaration.
            response.setCharacterEncoding("ISO-8859-1");

            PrintWriter out = response.getWriter();

            // The body is written once, and then the writer is flushed and closed, which ends the
            // response.
            out.println(sb.toString());
            out.flush();
            out.close();
        } catch (java.io.IOException ioEx) {
            throw new ServletException("Error al devolver el resultado de la llamada", ioEx);
        }
    }

    /**
     * _Obtiene el valor de retorno de la llamada RPC a un metodo_
     * @param lastCallResult &Uacute;ltima llamada
     * @param lastCallResultType Tipo de resultado
     * @param resultObjectsToXMLMapFile Fichero de mapeo objeto-XML
     * @return String Resultado
     */
    private String _composeMethodCallResultAsString(final Object lastCallResult,
                                                    final int lastCallResultType,
                                                    final String resultObjectsToXMLMapFile) throws ServletException {
        // A real null, type -1, gives an empty string.
        if (lastCallResult == null) return "";

        StringBuffer sb = new StringBuffer();

        // Dates (type 14) are written as day/month/year-hour:minute:second:milliseconds using the
        // "dd/MM/yyyy-HH:mm:ss:SSS" pattern.
        if (lastCallResultType == 14) {
            // Fecha
            sb.append(DateUtils.getDateFormated((Date) lastCallResult,
                                                "dd/MM/yyyy-HH:mm:ss:SSS"));
        } else if (lastCallResultType == 2) {
            // Si es un objeto complejo, hay que marshalar ese objeto como XML
            if (resultObjectsToXMLMapFile != null) {
                // The mapping file from the context drives how XOManager turns the object into
                // XML; marshalling errors stop the response with a ServletException.
                try {
                    String resultXML = XOManager.getXML(resultObjectsToXMLMapFile,
                                                        lastCallResult);

                    sb.append(resultXML);
                } catch (XOMarshallerException xoEx) {
					throw new ServletException("Error al pasar a XML el resultado de la llamada", xoEx);
                }
            } else {
                // Without a mapping file, only a warning is logged and the complex object is
                // returned as an empty string.
                R01FLog.to("r01f.rpcDispatcher")
                           .warning("La llamada a funcion ha devuelto un objeto complejo, pero este no se puede devolver como xml ya que en el contexto no se ha pasado el fichero de mapeo. " +
                               "Establecer la propiedad resultObectsToXMLMapFile en el contexto");
            }
        } else {
            // Every other type, exceptions included, is written through toString.
            sb.append(lastCallResult.toString());
        }

        return sb.toString();
    }

    /**
     * _Obtiene el tipo de dato de una llamada RPC_
     * @param lastCallResult &Uacute;ltima llamada RPC
     * @return int Tipo de datos
     */
    private int _obtainMethodCallResultType(final Object lastCallResult) {
        // -1 is kept only for a null argument; every non-null value matches one of the branches
        // below.
        int lastCallResultType = -1;

        if (lastCallResult != null) {
            // Throwable is checked first, so any error or exception becomes 16 regardless of other
            // types it might match.
            if ((lastCallResult instanceof Exception) ||
                    (lastCallResult instanceof Throwable)) {
                lastCallResultType = 16;	// excepcion
            } else if (lastCallResult instanceof Void) {
                lastCallResultType = 0;		// void
            } else if (lastCallResult instanceof String) {
                lastCallResultType = 3;		// string
            } else if (lastCallResult instanceof Integer) {
                lastCallResultType = 4;		// int
            } else if (lastCallResult instanceof Long) {
                lastCallResultType = 6;		// long
            } else if (lastCallResult instanceof Double) {
                lastCallResultType = 8;		// double
            } else if (lastCallResult instanceof Float) {
                lastCallResultType = 10;	// float
            } else if (lastCallResult instanceof Boolean) {
                lastCallResultType = 12;	// boolean
            } else if (lastCallResult instanceof Date) {
                lastCallResultType = 14;	// fecha
            } else if (lastCallResult instanceof RPCCallResultNull) {
                // The marker pushed for null results maps to 1, distinct from the -1 of a real
                // null.
                lastCallResultType = 1;		// nulo
            } else {
                // Anything not matched above is treated as a complex object, which
                // _composeMethodCallResultAsString marshals to XML.
                lastCallResultType = 2;		// objeto complejo
            }
        }

        return lastCallResultType;
    }

    /**
     * _Obtiene una llamada RPC XML_
     * @param request HttpServletRequest
     * @return RPCCallWrapper
     * @throws RPCException
     */
    private RPCCallWrapper _extractRPCCall(HttpServletRequest request)
                                    throws RPCException {
        // The chosen code goes back to processRequest with the call and selects the protocol-data
        // rules in _getProtocolData.
        int    callMethod = 0; // 1=xmlRPC, 2=mod y fn, 3=mod, 4=modulo por defecto
        RPCCall rpcCall = null;

    	String xmlRPC = request.getParameter("xmlRPC");
        
        // Logged at info whether or not DEBUG is on; when the parameter is absent this logs null.
        R01FLog.to("r01f.rpcDispatcher").info(">>>>>>>>>>>>>>>>>>> LLAMADA RPC CALL RECIBIDA: " + xmlRPC + "\n\n");
        if (xmlRPC != null) {
            // Llamada XML-RPC
            try {
                rpcCall = new RPCCall();
                // The parameter text is re-encoded as UTF-8 bytes for the XML parser; a parse
                // failure becomes an RPCException, which processRequest pushes as the result.
                rpcCall.loadFromXML(new ByteArrayInputStream(xmlRPC.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                callMethod = 1;
            } catch (SAXException saxEx) {
            	throw new RPCException("Error al parsear la llamada RPC XML:\r\n " + saxEx.toString());
            }
        } else {
            // Identificar si hay especificacion de modulo / funcion
            String modName = request.getParameter("module");
            String functName = request.getParameter("function");

            // The "module" and "function" parameters together take priority over a module alone.
            if ((modName != null) && (functName != null)) {
                // Crear una llamada RPC a partir del modulo/metodo/parametros
                rpcCall = new RPCCall();
                rpcCall.setModule(modName);

                RPCFunction function = new RPCFunction();

                function.setName(functName);

                // Extraer los parametros del request
                Map parameters = new HashMap();
                // Only parameter names starting with "param", case-sensitively, are collected;
                // each value is the first one that getParameter returns.
                Enumeration en = request.getParameterNames();
                while (en.hasMoreElements()) {
                    String currParamName = (String) en.nextElement();
                    if (currParamName.equalsIgnoreCase("module") ||
                            currParamName.equalsIgnoreCase("function") ||
                            currParamName.equalsIgnoreCase("RPCToken") ||
                            currParamName.equals("thread") ||
                            currParamName.startsWith("param") == false) continue;

                    parameters.put(currParamName,
                               request.getParameter(currParamName));
                }

                // Meter los par&aacute;metros en el control RPC
                if (parameters.size() > 0) {
                    // Only the numbered names "param1" to "paramN" are read, N being the count
                    // collected. With param1, param2 and param5 sent, N is 3, so param5 is
                    // dropped; every value is passed with type RPCConstants.DATATYPES[3].
                    for (int i = 1;i <= parameters.size();i++) {
                        String currParamName = "param" + i;

                        if (parameters.keySet() .contains(currParamName)) {
                            function.putParameter(new RPCParameter(currParamName,
                                                                   RPCConstants.DATATYPES[3],
                                                                   (String) parameters.get(currParamName)));
                        }
                    }
                }

                // Each call built from parameters has exactly this one function.
                rpcCall.addFunction(function);
                callMethod = 2;
            } else if (modName != null) {
                // Crear una llamada RPC a partir del modulo
                rpcCall = new RPCCall();
                rpcCall.setModule(modName);
                callMethod = 3;
            } else {
            	// Crear una llamada RPC al modulo por defecto ya que NO se ha especificado el modulo con el que se quiere trabajar
            	rpcCall = new RPCCall();
            	// With no module named, the configured default module is used, and it may be null,
            	// which processRequest rejects.
            	rpcCall.setModule(this.rpcDispatcherConfig.getDefaultExecutorModuleName());
            	callMethod = 4;	
            } 
        }

        return new RPCCallWrapper(callMethod,rpcCall);
    }

    /**
     * _Devuelve los par&aacute;metros de la cadena de entrada que no van a ser utilizados directamente por el protocolo_
     * @param request HttpResponseRequest
     * @param invokeMethod M&eacute;todo
     * @return Map Par&aacute;metros
     */
    private Map _getProtocolData(HttpServletRequest request, int invokeMethod) {
        // Values come from getParameter, so for repeated parameters only the first value is kept.
        Map outMap = new HashMap();

        if (request.getParameterNames() != null) {
            String  currParamName = null;
            Enumeration en;

            switch (invokeMethod) {
                // xml rpc
                case 1:
                    en = request.getParameterNames();

                    while (en.hasMoreElements()) {
                        currParamName = (String) en.nextElement();

                        // For XML-RPC calls, an xmlRPCProtocolData parameter is parsed into an
                        // XMap and merged in, so its entries sit beside the plain parameters.
                        if (currParamName.equals("xmlRPCProtocolData")) {
                            String protocolData = request.getParameter(currParamName);
                            // An empty xmlRPCProtocolData value is ignored rather than parsed.
                            if (protocolData != null && protocolData.length() > 0) {
                                Map data = new XMap(request.getParameter(currParamName));

                                if (data != null) outMap.putAll(data);
                            }
                        } else if (!currParamName.equals("RPCToken") &&
                               !currParamName.equals("xmlRPC") &&
                               !currParamName.equals("thread")) {
                            outMap.put(currParamName,
                                       request.getParameter(currParamName));
                        }
                    }

                    break;

                // has module & function
                case 2:
                    en = request.getParameterNames();

                    while (en.hasMoreElements()) {
                        currParamName = (String) en.nextElement();

                        // The names already consumed as the call's module, function and param
                        // parameters are left out.
                        if (!currParamName.equals("RPCToken") &&
                                !currParamName.equals("thread") &&
                                !currParamName.equals("module") &&
                                !currParamName.equals("function") &&
                                !currParamName.startsWith("param")) {
                            outMap.put(currParamName,
                                       request.getParameter(currParamName));
                        }
                    }

                    break;

                // has module
                case 3:
                    en = request.getParameterNames();

                    while (en.hasMoreElements()) {
                        currParamName = (String) en.nextElement();

                        // A module-only call keeps every parameter except the token, thread and
                        // module name.
                        if (!currParamName.equals("RPCToken") &&
                                !currParamName.equals("thread") &&
                                !currParamName.equals("module")) {
                            outMap.put(currParamName,
                                       request.getParameter(currParamName));
                        }
                    }

                    break;
                 // ni module ni function ni xmlRPC
                case 4:
                	en = request.getParameterNames();

                	while (en.hasMoreElements()) {
                		currParamName = (String) en.nextElement();

                		// With no call parameters at all, everything except the token and thread
                		// becomes protocol data.
                		if (!currParamName.equals("RPCToken") &&
                							!currParamName.equals("thread")) {
                            outMap.put(currParamName,
                    				   request.getParameter(currParamName));
                        }
                    }

                	break;
            }
        }

        // An empty map is reported as null; processRequest replaces that with an empty XMap.
        return (outMap.size() == 0) ? null : outMap;
    }

    /**
     * Clase wrapper de llamadas RPC
     */
    private class RPCCallWrapper {
        /**
         * The extraction method code, 1 to 4, as set by _extractRPCCall.
         */
        int    rpcCallMethod;
        RPCCall rpcCall;

        /**
         * Pairs the built call with the way it was extracted so processRequest can pass both on.
         */
        RPCCallWrapper(int newCallMethod,
                       RPCCall newRpcCall) {
            this.rpcCall = newRpcCall;
            this.rpcCallMethod = newCallMethod;
        }
    }

    /**
     * Imprime informaci&oacute;n de depuraci&oacute;n RPC como HTML
     * @param response HttpResponse
     * @param currRPC RPCCall
     * @throws IOException
     */
    private void _printRPCDebugInfoAsHtml(HttpServletResponse response, RPCCall currRPC)
            		throws IOException {
		// Writes an HTML summary of a call: one table for the call or its absence, then a second
		// fixed table.
		PrintWriter out = response.getWriter();
		
        response.setContentType("text/html");

        // A null call gives a single-cell table instead of the module and function rows.
        if (currRPC == null) {
	        out.println("<table border='1'>\r\n");
	        out.println("\t<tr>\r\n");
	        out.println("\t\t<td>Documento XML Nulo</td>\r\n");
	        out.println("\t</tr>\r\n");
	        out.println("</table>\r\n");
        } else {
			out.println("<table border='1'>\r\n");
	        out.println("<tr>\r\n");
	        out.println("\t<td colspan='2'>Datos de la llamada RPC</td>\r\n");
	        out.println("</tr>\r\n");
	        out.println("<tr>\r\n");
	        out.println("\t<td>Modulo:</td><td>" + currRPC.getModule() + "</td>\r\n");
	        out.println("</tr>\r\n");
	        out.println("<tr>\r\n");
	        out.println("\t<td colspan='2'>Funciones</td>\r\n");
	        out.println("</tr>\r\n");
	        // Each function is printed through its toString, one row per function.
	        if (currRPC.getFunctions() != null) {
	        	Iterator it = currRPC.getFunctions().iterator();
	        	while (it.hasNext()) {
	        		out.println("<tr>\r\n");
			        out.println("\t<td colspan='2'>" + it.next() + "</td>\r\n");
			        out.println("</tr>\r\n");
	        	}
	        }
	        out.println("</table>\r\n");
        }
        
        out.println("<table border='1'>\r\n");
        out.println("<tr><td>XML de la llamada</td></tr>\r\n");
        out.println("<tr><td></td></tr>\r\n");
        out.println("</table>\r\n");

        // Closing the writer ends the response, so nothing more can be written after this method.
        out.close();
    }
}
