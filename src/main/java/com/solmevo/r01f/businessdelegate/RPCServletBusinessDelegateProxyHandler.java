package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.rpcdispatcher.RPCCall;
import com.solmevo.r01f.rpcdispatcher.RPCCallResultParser;
import com.solmevo.r01f.rpcdispatcher.RPCClient;
import com.solmevo.r01f.rpcdispatcher.RPCFunction;
import com.solmevo.r01f.rpcdispatcher.RPCParameter;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.marshalling.MarshallerArrayContainer;
import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.logging.Level;

import org.xml.sax.SAXException;

/**
 * Manejador de proxy que delega las llamadas a los metodos de un interfaz de negocio
 * en un modulo de un servlet RPC remoto.
 *
 * Los parametros y resultados complejos se pasan a/desde XML utilizando un
 * fichero de mapeo.
 */
class RPCServletBusinessDelegateProxyHandler
  implements InvocationHandler {
/////////////////////////////////////////////////////////////////////////////////////////
//	DECLARACIONES
///////////////////////////////////////////////////////////////////////////////////////// 
  
	// [A]. Otras variables miembro
	private static boolean DEBUG = (R01FLog.getLogLevel("r01f.bzd").intValue() != Level.OFF.intValue());
	
	/**
	 * Sentinel compared against timeout in invoke. Only a different value triggers setTimeOut on
	 * the client.
	 */
	public static long NO_TIME_OUT = -1;
	
    private String rpcServletURL = null;
    private String rpcModule = null;
    private String xoMapFile = null;
    private String proxyHost = null;
    private String proxyPort = null;
    private String usrProxy = null;
    private String pwdProxy = null;
    
    /** Specifies a timeout value */
    private long timeout = NO_TIME_OUT;

    /////////////////////////////////////////////////////////////////////////////////////////

//	  ------------------------------------------------------------------------------------
//	  Constructores
//	  ------------------------------------------------------------------------------------
    public RPCServletBusinessDelegateProxyHandler() {
        // All connection settings stay null and timeout stays NO_TIME_OUT; proxy fields are never
        // set by this constructor.
        rpcServletURL = null;
        rpcModule = null;
        xoMapFile = null;
    }

    /**
     * When the check fails, only a severe log entry is written. No exception is thrown, and all
     * fields keep their null defaults and NO_TIME_OUT.
     */
    public RPCServletBusinessDelegateProxyHandler(String newRPCServletURL, long timeout,
                                                  String newRPCModule, String newXOMapFile) {
        if (newRPCServletURL == null || newRPCModule == null) {
              R01FLog.to("r01f.bzd").severe("Es necesario especificar la url del servlet RPC y el modulo que implementa el interfaz BZD!!!");
        } else {
            rpcServletURL = newRPCServletURL;
            rpcModule = newRPCModule;
            xoMapFile = newXOMapFile;
            this.timeout = timeout;
        }
    }
    
    public RPCServletBusinessDelegateProxyHandler(String newRPCServletURL, long timeout,
                                                  String newRPCModule, String newXOMapFile,
                                                  String newProxyHost, String newProxyPort,
                                                  String newUserProxy, String newPwdProxy) {
        if (newRPCServletURL == null || newRPCModule == null) {
              R01FLog.to("r01f.bzd").severe("Es necesario especificar la url del servlet RPC y el modulo que implementa el interfaz BZD!!!");
        } else {
            rpcServletURL = newRPCServletURL;
            rpcModule = newRPCModule;
            xoMapFile = newXOMapFile;
            proxyHost = newProxyHost;
            proxyPort = newProxyPort;
            usrProxy = newUserProxy;
            pwdProxy = newPwdProxy;
            this.timeout = timeout;
        }
    }
    
//  ------------------------------------------------------------------------------------
//	Metodos de interfaz
//  ------------------------------------------------------------------------------------

    /**
     * Metodo que se ejecuta cuando se llama a uno de los metodos de este proxy.
     * Se encarga de realizar la llamada al servlet RPC con el nombre del metodo que se ha llamado
     * y los parametros correspondientes.
     * Se encarga de recibir el resultado y, si el resultado es una excepcion, la lanza
     * localmente, es decir, lanza la excepcion correspondiente al metodo RPC remoto
     */
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
//  -------------------------------------------------------------------------------------        
// 	[A]	Preparar la llamada al servicio de negocio que implementa los metodos del interfaz
//  -------------------------------------------------------------------------------------
        // (1). Debug
        if (DEBUG)  R01FLog.to("r01f.bzd").info("Invocando el metodo (" + method + ") en modulo " + rpcModule + " del RPCServlet " + rpcServletURL);

        // (2). Informacion de Llamada
        // (2.1). Crear el elemento RPCCall a partir del modulo al que vamos llamar 
        RPCCall rpcCall = new RPCCall(rpcModule);
        // (2.2). Crear una instancia de la funcion RPC remota que vamos a llamar
        RPCFunction function = new RPCFunction(method.getName());

        // (2.3). Comprobar el tipo de argumento y meterlo en el xml de llamada de acuerdo al tipo
        if (args != null) { // Si el metodo llamado no tiene argumentos (args == null), no se comprueban
            for (int i = 0;i < args.length;i++) {
                // Matching uses exact classes, not instanceof. A java.sql.Timestamp therefore does
                // not take the Date branch and is sent as XML. Primitive arguments arrive boxed in
                // args, so the wrapper classes cover them. A null goes as a String without text.
                if (args[i] == null || args[i].getClass().equals(String.class)) {
                    // Parameters are named by position, so the third argument becomes "param2".
                    // The remote side relies on this order.
                    function.putParameter(new RPCParameter("param" + i, "String", args[i] == null ? null : args[i].toString()));
                } else if (args[i].getClass().equals(Integer.class)) {
                    function.putParameter(new RPCParameter("param" + i, "int", args[i].toString()));
                } else if (args[i].getClass().equals(Long.class)) {
                    function.putParameter(new RPCParameter("param" + i, "long", args[i].toString()));
                } else if (args[i].getClass().equals(Double.class)) {
                    function.putParameter(new RPCParameter("param" + i, "double", args[i].toString()));
                } else if (args[i].getClass().equals(Float.class)) {
                    function.putParameter(new RPCParameter("param" + i, "float", args[i].toString()));
                } else if (args[i].getClass().equals(Boolean.class)) {
                    function.putParameter(new RPCParameter("param" + i, "Boolean", args[i].toString()));
                } else if (args[i].getClass().equals(Date.class) ||
                           args[i].getClass().equals(java.sql.Date.class)){
                    // Las fechas se mandan como un String con el formato dd/MM/yyyy-HH:mm:ss:SSS
                    function.putParameter(new RPCParameter("param" + i, "Date",DateUtils.getDateFormated((Date) args[i],"dd/MM/yyyy-HH:mm:ss:SSS")));
                }else if (args[i].getClass().isArray()){
                    // Los arrays se encapsulan en un MarshallerArrayContainer y se pasan a XML
                    try{
			            if (DEBUG) R01FLog.to("r01f.bzd").fine("El parametro es de tipo array... se encapsula el array en un objeto MarshallerArrayContainer y se pasa a XML utilizando el fichero de mapeo "+ xoMapFile);
                        // The items are copied one by one, so arrays of primitives go as well. If
                        // wrapping or marshalling fails, the call is not sent.
                        Object[] items = new Object[Array.getLength(args[i])];
                        for (int j = 0; j < items.length; j++) items[j] = Array.get(args[i],j);
                        MarshallerArrayContainer arrayContainer=new MarshallerArrayContainer(items);
                        String xml=XOManager.getXML(xoMapFile,arrayContainer);
                        function.putParameter(new RPCParameter("param" + i, "XML", xml));
                    }catch(Exception ex){
                        ex.printStackTrace();
                        throw ex;
                    }
                } else {
                    // Cualquier otro tipo se considera complejo:
                    // se pasa el parametro a XML utilizando el fichero de mapeo
                    if (DEBUG) R01FLog.to("r01f.bzd").fine("El parametro es de tipo complejo... se convierte a XML utilizando el fichero de mapeo "+ xoMapFile);

                    // As in the array branch, a marshalling failure propagates and no call is
                    // sent.
                    String xml = XOManager.getXML(xoMapFile, args[i]);
                    function.putParameter(new RPCParameter("param" + i, "XML", xml));
                }
            } // for
        }

        // (2.4). Metemos la funcion y sus parametros a la llamada
        rpcCall.addFunction(function);

        // (3). Debug
        if (DEBUG) R01FLog.to("r01f.bzd").info("\n\nHaciendo llamada al servlet RPC Remoto " + rpcServletURL + "\r\n" + rpcCall.toXML());

//  -------------------------------------------------------------------------------------
//	[B]	Hacer la llamada al servicio de negocio que implementa los metodos del interfaz
//  -------------------------------------------------------------------------------------
        // (1). Crear un cliente RPC para realizar la llamada al servlet RPC remoto
        RPCClient rpcClient = null;
        // The proxy constructor is used when either host or port is set. Both must be null for a
        // direct connection.
        if (this.proxyHost == null &&
        	this.proxyPort == null) {
	        if (DEBUG) R01FLog.to("r01f.bzd").info("\nHaciendo llamada al servlet RPC Remoto " + rpcServletURL + "\r\n" + rpcCall.toXML());
            rpcClient = new RPCClient(rpcServletURL);
        } else {
	        if (DEBUG) R01FLog.to("r01f.bzd").info("\nHaciendo llamada al servlet RPC Remoto " + rpcServletURL + " atraves del PROXY :" + this.proxyHost +":"+this.proxyPort+ "\r\n" + rpcCall.toXML());
            rpcClient = new RPCClient(rpcServletURL, this.proxyHost, this.proxyPort);
        }
        // NO_TIME_OUT (-1) is the sentinel for leaving the client's own timeout untouched. Any
        // other value, including 0, is passed through.
        if (this.timeout != NO_TIME_OUT) {
        	rpcClient.setTimeOut(this.timeout);
        }
        // Proxy credentials are applied only when both user and password are present, regardless
        // of whether a proxy host was given.
        if (this.usrProxy != null &&
        	this.pwdProxy != null) {
        	 rpcClient.setProxyAuthorization(this.usrProxy, this.pwdProxy);
        }
        // (2). Obtenemos el XML con el resultado de la llamada
        String resultXML = null;
        // Transport failures are printed and rethrown unchanged, so the caller sees the original
        // Throwable. It may be wrapped if the interface method does not declare it.
        try {
            InputStream is = rpcClient.sendPostRPCCall(rpcCall);
            resultXML = StringUtils.loadFromStream(is);
        } // try
        catch(Throwable tr) {
            tr.printStackTrace();
            throw tr;
        } // catch

//  -------------------------------------------------------------------------------------
//	[C]	Comprobar el tipo de retorno del metodo
//  -------------------------------------------------------------------------------------
        // Si el metodo devuelve java.lang.Void no hay resultado que devolver
        if (method.getReturnType().equals(Void.class)) return null;
        if(!method.getReturnType().equals(Void.class) && 
           !method.getReturnType().equals(String.class) &&
           !method.getReturnType().equals(Integer.class) &&
           !method.getReturnType().equals(Long.class) &&
           !method.getReturnType().equals(Double.class) &&
           !method.getReturnType().equals(Float.class) &&
           !method.getReturnType().equals(Boolean.class) &&
           !method.getReturnType().equals(Date.class) &&
           !method.getReturnType().equals(java.sql.Date.class)){
           // Sin tratamiento especifico para el resto de tipos de retorno
        }
        // returnValue stays null when the response has no value or carries an unhandled result
        // code.
        Object returnValue = null;

//  -------------------------------------------------------------------------------------
//	[D]	Convertir el resultado devuelto en un objeto de tipo adecuado
//  -------------------------------------------------------------------------------------
        // (1). Comprobar el resultado
        RPCCallResultParser callResult;
        try {
        	// Se antepone la cabecera XML con codificacion ISO-8859-1 si no viene
        	if (!resultXML.startsWith("<?xml version='1.0' encoding='ISO-8859-1'?>")) {
	        	// The prefix check is an exact string comparison, so the parser always receives a
	        	// declaration naming ISO-8859-1.
	        	resultXML = "<?xml version='1.0' encoding='ISO-8859-1'?>" + resultXML;
        	}
            callResult = new RPCCallResultParser(new ByteArrayInputStream(resultXML.getBytes("ISO-8859-1")));
            
            // (2). Debug
            if (DEBUG) R01FLog.to("r01f.bzd").info("Respuesta recibida del RPCServlet:\r\n" + callResult.composeDebugInfo());
        } // try
        catch(SAXException saxEx) {
            // A response that cannot be parsed is not propagated. The caller gets null.
            saxEx.printStackTrace(System.out);
            R01FLog.to("r01f.bzd").warning("No se ha podido parsear el XML de respuesta del servlet RPC. Se devuelve null!!!");
            return null;
        } // catch
        // This branch ends in a throw on every path, so a remote exception never turns into a
        // return value. Any result code not handled by the chain below leaves returnValue null.
        if (callResult.resultTypeCode == 16) {
            // El metodo remoto ha lanzado una excepcion: se lanza localmente
            Throwable rp = null;
            // The name is checked with isThrowableType before any instance is made, so a
            // non-Throwable class named in the response is never instantiated. It is reported as a
            // plain Exception instead.
            if (callResult.resultType != null && !isThrowableType(callResult.resultType)) {
                R01FLog.to("r01f.bzd").warning("El tipo \'" + callResult.resultType + "\' no es una excepcion. Se lanza una excepcion normal!!!");
                // Proxy methods whose interface does not declare Exception get this checked
                // exception wrapped in UndeclaredThrowableException by the proxy machinery.
                throw new Exception((callResult.resultValue != null) ? callResult.resultValue.toString() : "R01F: Unknown Exception");
            } else if (callResult.resultType != null) {
                try {
                    // The remote class must be loadable here and offer a constructor taking one
                    // String. If either is missing, ReflectionException leads to the plain
                    // Exception below.
                    rp= (Throwable) ReflectionUtils.getObjectInstance(callResult.resultType, new Class[]{String.class}, new Object[]{callResult.resultValue != null ? callResult.resultValue.toString() : "R01F: Unknown Exception"}, true);
                } catch (ReflectionException refEx) {
                    refEx.printStackTrace(System.out);
                    R01FLog.to("r01f.bzd").warning("No se ha podido instanciar la excepcion de tipo \'" + callResult.resultType + "\'. Se lanza una excepcion normal!!!");
                    throw new Exception((callResult.resultValue != null) ? callResult.resultValue.toString() : "R01F: Unknown Exception");
                }                
            } else {
                R01FLog.to("r01f.bzd").warning("No se conoce el tipo concreto de excepcion. Se lanza una excepcion normal!!!");
                throw new Exception("R01F: Unknown Exception");
            }
            // rp is only reached after a successful instantiation, because every other path above
            // has already thrown.
            throw rp;
        } else if (callResult.resultValue != null) {
            // (3). Tratamiento de los tipos devueltos
            if (callResult.resultTypeCode == -1) {
                // El tipo de retorno devuelto por el servlet es UNKNOWN
                R01FLog.to("r01f.bzd").warning("El tipo de retorno devuelto por el servlet RPC es UNKNOWN. Si el metodo devuelve un tipo String, se devuelve el valor devuelto, en otro caso se devuelve null!!!");
                // For an unknown result type, only a String-returning method receives the value.
                // Every other return type gets null.
                if (!method.getReturnType().equals(String.class)) {
                    returnValue = null;
                } else {
                    returnValue = callResult.resultValue.toString();
                }
            } else if (callResult.resultTypeCode == 2) {
            	// El tipo del objeto devuelto debe coincidir con el tipo de retorno del metodo
	            if (!callResult.resultType.equals(method.getReturnType().getName())) {
	                throw new Exception ("El tipo de objeto "+method.getReturnType().getName() + " devuelto por el metodo " + method.getName() + " NO coincide con el devuelto por el m\u00e9todo correspondiente en el modulo RPC");
	            } else {
	                try {
                        // The value is an XML fragment without a declaration, so one is prefixed
                        // before unmarshalling with the mapping file.
                        returnValue = XOManager.getObject(xoMapFile, new ByteArrayInputStream(("<?xml version='1.0' encoding='ISO-8859-1'?>" + callResult.resultValue.toString()).getBytes("ISO-8859-1")));                            
	                } catch (XOMarshallerException xoEx) {
	                    xoEx.printStackTrace(System.out);
	                    R01FLog.to("r01f.bzd").warning("No se ha podido pasar a objeto el resultado de la llamada RPC: " + callResult.resultValue.toString() +
	                    							  "\r\n" + xoEx.getMessage() + "\r\nSe devuelve null!!!!!");
	                    // An unmarshalling failure is logged and yields null rather than an
	                    // exception.
	                    returnValue = null;
	                }
		       }
            } else if (callResult.resultTypeCode == 3) {
			   // Si el metodo devuelve un String se devuelve directamente el XML,
			   // en otro caso se pasa el XML a objeto
               if (!method.getReturnType().equals(String.class)){
                   try {
					   returnValue = XOManager.getObject(xoMapFile, new ByteArrayInputStream(("<?xml version='1.0' encoding='ISO-8859-1'?>" + callResult.resultValue.toString()).getBytes("ISO-8859-1")));
		           } catch (XOMarshallerException xoEx) {
		               xoEx.printStackTrace(System.out);
		               R01FLog.to("r01f.bzd").warning("No se ha podido pasar a objeto el resultado de la llamada RPC: " + callResult.resultValue.toString() +
	                    							  "\r\n" + xoEx.getMessage() + "\r\nSe devuelve null!!!!!");
                       returnValue = null;
		           }
		       }else{
		           // For String-returning methods, the raw XML text is handed back without
		           // unmarshalling.
		           returnValue=callResult.resultValue.toString();
		       }
               
            } else if (callResult.resultTypeCode == 4) {
                
                if (!method.getReturnType().equals(Integer.class) && !method.getReturnType().equals(int.class)) {
                    throw new Exception ("El metodo RPC remoto ha devuelto un java.lang.Integer sin embargo, el BZD establece que devuelve un "+method.getReturnType().getName());
                } else {
                    // The value must parse as an integer. "12.5" makes the constructor throw
                    // NumberFormatException.
                    returnValue = new Integer(callResult.resultValue.toString());
                }
            } else if (callResult.resultTypeCode == 6) {
                if (!method.getReturnType().equals(Long.class) && !method.getReturnType().equals(long.class)) {
                    throw new Exception ("El metodo RPC remoto ha devuelto un java.lang.Long sin embargo, el BZD establece que devuelve un "+method.getReturnType().getName());
                } else {
                    returnValue = new Long(callResult.resultValue.toString());
                }               
            } else if (callResult.resultTypeCode == 8) {
                if (!method.getReturnType().equals(Double.class) && !method.getReturnType().equals(double.class)) {
                    throw new Exception ("El metodo RPC remoto ha devuelto un java.lang.Double sin embargo, el BZD establece que devuelve un "+method.getReturnType().getName());
                } else {
                    returnValue = new Double(callResult.resultValue.toString());
                }               
            } else if (callResult.resultTypeCode == 10) {
                if (!method.getReturnType().equals(Float.class) && !method.getReturnType().equals(float.class)) {
                    throw new Exception ("El metodo RPC remoto ha devuelto un java.lang.Float sin embargo, el BZD establece que devuelve un "+method.getReturnType().getName());
                } else {
                    returnValue = new Float(callResult.resultValue.toString());
                }               
            } else if (callResult.resultTypeCode == 12) {
                if (!method.getReturnType().equals(Boolean.class) && !method.getReturnType().equals(boolean.class)) {
                    throw new Exception ("El metodo RPC remoto ha devuelto un java.lang.Boolean sin embargo, el BZD establece que devuelve un "+method.getReturnType().getName());
                } else {
                    String booleanVal = callResult.resultValue.toString();
                    // Case is ignored, so "TRUE" is accepted, but anything else, such as "1",
                    // throws.
                    if (booleanVal.equalsIgnoreCase("true")) returnValue = new Boolean (true);
                    else if (booleanVal.equalsIgnoreCase("false")) returnValue = new Boolean (false);
                    else throw new Exception ("Valor incorrecto para un tipo de retorno boolean: " + booleanVal);
                }               
            } else if (callResult.resultTypeCode == 14) {
                // Tratamiento de las fechas
                if (!method.getReturnType().equals(Date.class) &&
                    !method.getReturnType().equals(java.sql.Date.class)){
                    throw new Exception ("El metodo RPC remoto ha devuelto un java.util.Date sin embargo, el BZD establece que devuelve un "+method.getReturnType().getName());
                } else {
                   // A java.sql.Date method still receives the object DateUtils returns.
                   returnValue = DateUtils.getDateFromFormatedString(callResult.resultValue.toString(),"dd/MM/yyyy-HH:mm:ss:SSS");   
                }                
            }
        }

//  -------------------------------------------------------------------------------------
//	[E]	Devolver el objeto 
//  -------------------------------------------------------------------------------------
        return returnValue;
    } // invoke

    /**
     * Comprueba, sin inicializar la clase, si el nombre de tipo corresponde a una excepcion
     */
    private static boolean isThrowableType(String className) {
        // The context loader is preferred so classes visible only to the calling application can
        // be resolved. The handler's own loader is the fallback when a thread has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = RPCServletBusinessDelegateProxyHandler.class.getClassLoader();
        try {
            // initialize=false keeps static initializers of the named class from running just to
            // test its type.
            Class type = Class.forName(className, false, loader);
            return Throwable.class.isAssignableFrom(type);
        } catch (ClassNotFoundException cnfEx) {
            return false;
        } catch (LinkageError linkErr) {
            return false;
        }
    }
}
