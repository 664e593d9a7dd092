/*
 * Standalone program that opens an HTTPS URL through a handler chosen from java.vendor, installs
 * an SSLTunnelSocketFactory for the static proxy settings, adds a Basic Proxy-Authorization header
 * and prints the response body. Its getURLStreamHandler mirrors the one in HttpsRequest, except
 * that an unmatched vendor without the first handler fails instead of yielding null. Every
 * exception reaching the outer catch of main is printed, not rethrown.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Properties;

import java.util.Base64;

/**
 * Standalone check of proxy tunnelling that casts directly to javax.net.ssl.HttpsURLConnection
 * instead of using reflection.
 */
public class Test2 {
	   /**
	    * Static proxy settings read by main; a non-null proxyHost enables the tunnel branch.
	    */
	   public static String proxyHost = "proxy.example";	   
	   public static String proxyPort = "8080";
	   
	   public static String proxyUser = "<proxy-user>";
	   public static String proxyPW   = "<proxy-password>";

		static String _httpsDefaultClass = "javax.net.ssl.HttpsURLConnection";	
		static String _httpsSunClass = "com.sun.net.ssl.HttpsURLConnection";
		static String _httpsIBMClass = "com.ibm.net.ssl.HttpsURLConnection";
		
		/**
		 * Instantiated reflectively by getURLStreamHandler, so a missing class shows up at run
		 * time, not at compile time.
		 */
		static String _sunURLHandler = "com.sun.net.ssl.internal.www.protocol.https.Handler";
		static String _ibmURLHandler = "com.ibm.net.ssl.internal.www.protocol.https.Handler";	

	   /**
		 * Main.
		 * @param	args		Command line parameters.
		 */
		public static void main(String[] args) {
		
			try {
				System.setProperty("javax.net.debug", "all");		
				String urlst = "https://net.kutxa.net/";
				
				URLStreamHandler streamHandler = null;
				try {
					streamHandler = getURLStreamHandler();			
				} catch (IOException e) {
					e.printStackTrace();
					throw new MalformedURLException(e.getMessage());			
				}	
				// Establecer la URL
				URL urlWrapped = new URL(null,urlst,streamHandler);
				
		    	// The connection's class depends on the handler chosen above and decides which
		    	// branch below installs the tunnel factory.
		    	URLConnection urlc = urlWrapped.openConnection();
		    	System.out.println(urlc.getClass().getName());
	    		if (proxyHost != null){
					// The standard type takes the factory through a direct call. Any other class
					// is asked reflectively for a public setSSLSocketFactory(SSLSocketFactory); if
					// it has none, getMethod throws NoSuchMethodException, which the outer catch
					// prints.
					if (urlc instanceof HttpsURLConnection){
						System.out.println("instanceof javax.net.ssl.HttpsURLConnection !!!!!!!!");
						((HttpsURLConnection)urlc).setSSLSocketFactory(new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW));				
					}else{
						System.out.println("Default!!!!");
						// A vendor's own HTTPS connection class: its setSSLSocketFactory is called by name
						urlc.getClass().getMethod("setSSLSocketFactory",SSLSocketFactory.class).invoke(urlc,new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW));
						System.out.println("Otro");
					}
		    	}
    	
		    	//////////////////////////////////
		    	// Proxy Authorization
		    	/////////////////////////////////
		    	Base64.Encoder encoder = Base64.getEncoder();
		        // Worked example: user "a" and password "b" give "a:b", which encodes to "YTpi",
		        // so the header reads "Basic YTpi"; getBytes uses the platform default charset.
		        String authString = proxyUser + ":" + proxyPW;
		        String authStringEncoded = encoder.encodeToString(authString.getBytes());

		        
		        // Must come before getInputStream, because request properties cannot be changed
		        // once the connection is made.
		        urlc.setRequestProperty("Proxy-Authorization", "Basic " + authStringEncoded);

				urlc.setDoOutput(false);				
				urlc.setDoInput(true);
				urlc.setUseCaches(true);
				
	    		java.io.InputStream is = null;
			    // A failure is logged here and rethrown to the outer catch, which prints its stack
			    // trace.
			    try {
			    	is = urlc.getInputStream();
				} catch(Exception ex) {
					System.out.println("ERROR LECTURAA!!");
					throw ex;
				}
				System.out.println("Empezar a Leer!");
			    BufferedReader in = new BufferedReader(new InputStreamReader(is));	
				String inputLine  = null;
				System.out.println("OK");
				while ((inputLine = in.readLine()) != null) {
					System.out.println(inputLine);
				}
			    if(is != null) is.close();
			    
			} catch (Exception ex) {			    				    	
				System.out.println("Error!");
				ex.printStackTrace();
			}
		}
		
		/**
		 * For an unmatched vendor without the first handler, it dumps system properties to stderr
		 * and throws IOException, which main turns into MalformedURLException.
		 */
		private static URLStreamHandler getURLStreamHandler() throws IOException {
			String szVendor = System.getProperty("java.vendor");
			URLStreamHandler streamHandler = null;
			try {
				if (-1 < szVendor.indexOf("Sun")){
					streamHandler = (URLStreamHandler) Class.forName(_sunURLHandler).newInstance();
					return streamHandler;				
				}else if (-1 < szVendor.indexOf("IBM")){
					streamHandler = (URLStreamHandler) Class.forName(_ibmURLHandler).newInstance();
					return streamHandler;				
				}else{
					try {
						streamHandler = (URLStreamHandler) Class.forName(_sunURLHandler).newInstance();
						return streamHandler;
					} catch (ClassNotFoundException e) {
						Properties prop = System.getProperties();
						prop.list(System.err);
						throw new IOException("JAVA VENDOR UNKNOWN!! :" + szVendor);
					}
				}
			}catch(InstantiationException e){
				throw new IOException(e.getMessage());
			}catch(IllegalAccessException e){
				throw new IOException(e.getMessage());
			}catch(ClassNotFoundException e){
				throw new IOException(e.getMessage());
			}
		}
}
