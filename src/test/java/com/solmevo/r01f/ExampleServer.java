package com.solmevo.r01f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example web application (src/example/webapp) in Jetty on 127.0.0.1:18080 (the port the test
 * application's business delegates call), started once for all tests, and plain HTTP calls to it.
 */
public class ExampleServer {

	public static final int PORT = 18080;

	private static String baseURL;

	/**
	 * Synchronized and lazy: the first caller starts Jetty once for the whole JVM and later calls
	 * reuse it. It is never stopped here.
	 */
	public static synchronized String url() throws Exception {
		if (baseURL == null) {
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			// Listens on loopback only.
			connector.setHost("127.0.0.1");
			connector.setPort(PORT);
			server.addConnector(connector);
			// JSP support (apache-jsp is started by its ServletContainerInitializer)
			Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
																	   "org.eclipse.jetty.annotations.AnnotationConfiguration");
			WebAppContext webApp = new WebAppContext();
			webApp.setContextPath("/");
			// the example application, and the tests' own pages
			webApp.setBaseResource(new ResourceCollection(new String[] {"src/example/webapp","src/test/webapp"}));
			// the library's classes (its TLD and scripts in META-INF) and the JSP engine are scanned
			webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",".*/target/classes/?|.*/apache-jsp-[^/]*\\.jar$");
			// Classes on the test classpath are found before the webapp's own, so tests and pages
			// share the same library classes.
			webApp.setParentLoaderPriority(true);
			// A failing webapp makes server.start() throw, instead of leaving a running server
			// that answers with errors.
			webApp.setThrowUnavailableOnStartupException(true);
			server.setHandler(webApp);
			server.start();
			// Built from the connector's bound port, which is PORT, so delegates configured for
			// that port reach it.
			baseURL = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return baseURL;
	}

	/** An answer: status, headers' connection and body text */
	public static class Answer {
		public int status;
		public String body;
		public HttpURLConnection connection;
	}

	/** GET (post == null) or form POST of name, value pairs */
	public static Answer call(String path,String cookie,String... post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)new URL(url() + path).openConnection();
		// Redirects are not followed, so tests see the 3xx status and its Location header.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) conn.setRequestProperty("Cookie",cookie);
		// post holds name, value pairs and needs an even count. Names go as given and values are
		// UTF-8 URL-encoded, e.g. ("nombre","Iñaki & Co") gives nombre=I%C3%B1aki+%26+Co.
		if (post.length > 0) {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < post.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(post[i]).append("=").append(URLEncoder.encode(post[i + 1],"UTF-8"));
			}
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		Answer answer = new Answer();
		answer.connection = conn;
		answer.status = conn.getResponseCode();
		// From 400 on, the body comes from the error stream. That stream can be null, and then the
		// body is "".
		InputStream in = answer.status < 400 ? conn.getInputStream() : conn.getErrorStream();
		// String.valueOf turns a missing content type into "null". Only a type naming UTF-8 is
		// decoded as UTF-8; anything else is ISO-8859-1.
		String type = String.valueOf(conn.getContentType()).toUpperCase();
		answer.body = in == null ? "" : new String(in.readAllBytes(),type.contains("UTF-8") ? "UTF-8" : "ISO-8859-1");
		return answer;
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		// ISO-8859-1 maps each byte to one char, so no byte is lost. The stream is closed here.
		return out.toString("ISO-8859-1");
	}
}
