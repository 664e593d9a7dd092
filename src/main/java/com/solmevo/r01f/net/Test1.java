/*
 * Manual driver that lists the system properties, turns on full SSL debug output and sends a GET
 * through an authenticated HTTP proxy, printing the response. Each helper builds an HttpRequest,
 * HttpsRequest or HttpClient, with or without a proxy, and hands the response stream to _doLog,
 * which prints it line by line and closes it. main calls only the proxied HTTP helper; the others
 * run only when invoked directly.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Test1 {
	
	private static String _fileSeparator = System.getProperty("file.separator");

	/**
	 * Main.
	 * @param	argv		Command line parameters.
	 */
	public static void main(String[] argv) {
		try {
			Properties prop = System.getProperties();
			prop.list(System.out);
			// Set before any connection is opened, so the SSL classes see it when they initialise
			// and trace handshakes and records.
			System.setProperty("javax.net.debug", "all");			
			
			String url        = "https://services.example/app/dispatcher";
			
			String proxyHost = "proxy.example";
			String proxyPort = "8080";
			String proxyUser = "<proxy-user>";
			String proxyPwd  = "<proxy-password>";
			
			System.out.println("COMENZAR!!!!");
					 		
            // CON autenticación	
   		    _test_HTTP_Proxy(url,proxyHost,proxyPort,proxyUser,proxyPwd);		    
			
			System.out.println("FIN!!!!");
						
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void _test_HTTP_NOProxy(final String url) throws IOException{		
		HttpRequest req;
		req = new HttpRequest(url);		
		InputStream is = req.sendUsingGet();	
		_doLog(is);
	}
	private static void _test_HTTPS_NOProxy(final String url) throws IOException{		
		HttpsRequest req;
		// Null proxy host and port select the no-tunnel path in HttpsRequest.getConnection.
		req = new HttpsRequest(url,null,null);	
		InputStream is = req.sendUsingGet();		
		_doLog(is);
	}
	private static void _test_HTTP_Proxy(final String url,
							  		  	 final String proxyHost,final String proxyPort,
							  		  	 final String proxyUser,final String proxyPwd) throws IOException{
		HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
		// Authorization is set only when both user and password are non-null.
		if (proxyUser != null && proxyPwd != null){
			req.setProxyAuthorization(proxyUser,proxyPwd);
		}
		req.setTimeout(200000);
		System.out.println("Hacer conexion. !!!!!!!.");			
		InputStream is = req.sendUsingGet();		
		_doLog(is);
	}
	/**
	 * Same sequence as the HTTP variant, but a non-null proxyHost makes HttpsRequest.getConnection
	 * install the tunnel factory; authorization is set after construction and before sendUsingGet
	 * opens the connection.
	 */
	public static void _test_HTTPS_Proxy(final String url,
									     final String proxyHost,final String proxyPort,
									     final String proxyUser,final String proxyPwd) throws IOException{
		System.setProperty("javax.net.debug", "all");	
		HttpsRequest req;		
		req = new HttpsRequest(url,proxyHost,proxyPort);			
		req.setTimeout(20000);
		if (proxyUser != null && proxyPwd != null){
			req.setProxyAuthorization(proxyUser,proxyPwd);
		}
		InputStream is = req.sendUsingGet();		
		_doLog(is);
	}	
	/**
	 * Posts six fixed form parameters; proxy settings come from the "p12j" XML properties. The raw
	 * Map is why unchecked warnings are suppressed.
	 */
	@SuppressWarnings("unchecked")
	public static void _testHTTClient() throws IOException{
		String urlToPost = "https://www.cajalaboral.com/";		
		System.setProperty("javax.net.debug", "all");	
		
		Map parametersToPost = new HashMap();
		parametersToPost.put("PN","AON");			
		parametersToPost.put("PE","1");			
		parametersToPost.put("IDIOMA","02");			
		parametersToPost.put("CANAL","I");			
		parametersToPost.put("DEMO","0");			
		parametersToPost.put("ENTORNO","1");			
		HttpClient httpClient = new HttpClient(urlToPost,parametersToPost);			
		
		String proxyHost = null;
		String proxyPort = null;
		String proxyUsr = null;
		String proxyPwd = null;
		
		// The proxy is set up when its node exists in the "p12j" configuration; the POST is sent
		// either way.
		if (XMLProperties.getPropertyNode("p12j","accesoEntidadFinanciera/proxy") != null){ 			
			String proxyRequired = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/@required");
			System.out.println("proxyRequired ="+ proxyRequired);
			// Compared case-insensitively, so "TRUE" also enables the proxy; any other value
			// leaves host and port null.
			if (proxyRequired.equalsIgnoreCase("true")){
				System.out.println("Proxy required");
				proxyHost = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/host");
				proxyPort = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/port");
				
				System.out.println("proxyHost:" + proxyHost);
				System.out.println("proxyPort:" + proxyPort);
				
				httpClient.setProxyHost(proxyHost, proxyPort);
				// Credentials are read only when the proxy is required and the authorization node
				// exists with required set to "true".
				if (XMLProperties.getPropertyNode("p12j","accesoEntidadFinanciera/proxy/authorization") != null){ 					
					String authorizationRequired = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/authorization/@required");
					if (authorizationRequired.equalsIgnoreCase("true")){
						System.out.println("Set!!!!");
						proxyUsr = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/authorization/usr");
						proxyPwd = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/authorization/pwd");
						httpClient.setProxyAuthorization(proxyUsr, proxyPwd);
					}
				}
			}		
		}		
		// generate the call
		InputStream is = httpClient.sendPostHttpCall();
		_doLog(is);
	}
	/**
	 * Rejects a null stream with IOException. Otherwise it reads with the platform default charset
	 * and closes the reader, and with it the stream, after the last line.
	 */
	private static void _doLog(InputStream is) throws IOException{
		if (is == null) throw new IOException("InputStream null!!!");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));	
		String inputLine  = null;
		System.out.println("Connection OK");
       while ((inputLine = reader.readLine()) != null) {
           System.out.println(inputLine);
       }
       reader.close();
       System.out.println("---Fin---");
	}	
}
