/*
 * Runs HttpsRequest, HttpRequest and HttpClient against a local Jetty server and a Jetty CONNECT
 * proxy. The server has a plain and a TLS connector, and its handler echoes the method, the scheme
 * and the nombre parameter. The proxy demands Basic proxy credentials and records each CONNECT
 * target, so a test can confirm the tunnel was used. start() also installs a default TLS socket
 * factory that trusts the test key store, so HTTPS calls accept the server's certificate.
 */
package com.solmevo.r01f.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.proxy.ConnectHandler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solmevo.r01f.ExampleServer;

public class NetRequestsTest {

	private static Server server;
	private static Server proxy;
	private static int httpPort;
	private static int httpsPort;
	private static int proxyPort;
	/**
	 * Synchronized because proxy threads add to it while the test thread reads it.
	 */
	private static final List<String> connects = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		String keystore = NetRequestsTest.class.getResource("/net/test.p12").toExternalForm();
		server = new Server();
		// No connector is given a port, so each binds a free one, which is read back after start.
		ServerConnector http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keystore);
		ssl.setKeyStorePassword("testpass");
		// The TLS connector serves its certificate from the same PKCS12 file that start() later
		// loads as the client's trust store.
		ServerConnector https = new ServerConnector(server,ssl);
		https.setHost("127.0.0.1");
		server.addConnector(http);
		server.addConnector(https);
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target,Request base,HttpServletRequest req,HttpServletResponse resp) throws IOException {
				// The echo lets tests see which method and scheme reached the server and that the
				// parameter arrived decoded intact.
				resp.getWriter().print(req.getMethod() + " " + req.getScheme() + " " + req.getParameter("nombre"));
				// Marks the request as handled so that Jetty does not treat it as unanswered.
				base.setHandled(true);
			}
		});
		server.start();
		httpPort = http.getLocalPort();
		httpsPort = https.getLocalPort();

		proxy = new Server();
		ServerConnector proxyConnector = new ServerConnector(proxy);
		proxyConnector.setHost("127.0.0.1");
		proxy.addConnector(proxyConnector);
		proxy.setHandler(new ConnectHandler() {
			@Override
			protected boolean handleAuthentication(HttpServletRequest request,HttpServletResponse response,String address) {
				connects.add(address);
				return BaseNetRequest.basicAuthorization("ana","secreto").equals(request.getHeader("Proxy-Authorization"));
			}
		});
		proxy.start();
		proxyPort = proxyConnector.getLocalPort();

		// Loads the server's key store as trust material, so the client accepts the certificate
		// the TLS connector presents.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = NetRequestsTest.class.getResourceAsStream("/net/test.p12")) {
			trusted.load(in,"testpass".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null,tmf.getTrustManagers(),null);
		// This sets the JVM-wide default for HttpsURLConnection, so it applies to every HTTPS
		// connection opened afterwards in the run.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		proxy.stop();
	}

	@Test
	public void httpsThroughTheProxyTunnel() throws Exception {
		// The proxy host and port are passed as strings, and the request reaches the TLS connector
		// through a CONNECT tunnel.
		HttpsRequest req = new HttpsRequest("https://127.0.0.1:" + httpsPort + "/?nombre=tunel","127.0.0.1",String.valueOf(proxyPort));
		req.setProxyAuthorization("ana","secreto");
		req.setTimeout(10000);
		assertEquals("GET https tunel",ExampleServer.read(req.sendUsingGet()));
		// Shows the proxy really carried the tunnel, and on failure the message lists the targets
		// it recorded.
		assertTrue(connects.toString(),connects.contains("127.0.0.1:" + httpsPort));

		Map params = new HashMap();
		// A value with a non-ASCII letter, a space and an ampersand exercises the form encoding
		// and the echo's decoding.
		params.put("nombre","Iñaki & Co");
		HttpClient client = new HttpClient("https://127.0.0.1:" + httpsPort + "/",params);
		client.setProxyHost("127.0.0.1",String.valueOf(proxyPort));
		client.setProxyAuthorization("ana","secreto");
		assertEquals("POST https Iñaki & Co",ExampleServer.read(client.sendPostHttpCall()));
	}

	@Test
	public void wrongProxyCredentialsFail() throws Exception {
		HttpsRequest req = new HttpsRequest("https://127.0.0.1:" + httpsPort + "/","127.0.0.1",String.valueOf(proxyPort));
		// A wrong password makes the proxy refuse the CONNECT, which must surface as an
		// IOException mentioning 407.
		req.setProxyAuthorization("ana","mala");
		req.setTimeout(10000);
		try {
			req.sendUsingGet();
			fail("the proxy let a wrong password through");
		} catch (IOException ioEx) {
			assertTrue(ioEx.toString(),ioEx.getMessage().contains("407"));
		}
	}

	@Test
	public void directRequests() throws Exception {
		// A null proxy host and port make a direct connection with no proxy.
		assertEquals("GET https directo",ExampleServer.read(new HttpsRequest("https://127.0.0.1:" + httpsPort + "/?nombre=directo",null,null).sendUsingGet()));
		assertEquals("GET http plano",ExampleServer.read(new HttpRequest("http://127.0.0.1:" + httpPort + "/?nombre=plano").sendUsingGet()));
		Map params = new HashMap();
		params.put("nombre","Ana María");
		assertEquals("POST http Ana María",ExampleServer.read(new HttpClient("http://127.0.0.1:" + httpPort + "/",params).sendPostHttpCall()));
	}
}
