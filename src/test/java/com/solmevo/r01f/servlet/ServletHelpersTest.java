/*
 * Starts an embedded Jetty server with one /app context and small servlets that each wrap one
 * helper: redirect, request dispatcher, language lookup and debug dumps, plus the RPC dispatcher.
 * The get helper makes plain HTTP requests without following redirects and returns the status,
 * body, Location header and session cookie. Tests pass that cookie back in to keep one session
 * across calls. The last test fills a temporary folder with empty JSP files and checks the web.xml
 * fragment JspRegisterGenerator builds for them.
 */
package com.solmevo.r01f.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solmevo.r01f.ExampleServer;
import com.solmevo.r01f.rpcdispatcher.RPCDispatcherServlet;

public class ServletHelpersTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// SESSIONS turns on HTTP sessions, which the language test relies on when it reuses the
		// cookie and which Debug needs for its session attribute.
		ServletContextHandler app = new ServletContextHandler(ServletContextHandler.SESSIONS);
		app.setContextPath("/app");
		app.addServlet(Redirecting.class,"/ir");
		app.addServlet(Dispatching.class,"/rd");
		app.addServlet(Page.class,"/pagina.html");
		// The same page under a subfolder, so the dispatcher test can resolve a path inside a
		// folder of this webapp.
		app.addServlet(Page.class,"/sub/pagina.html");
		// The RPC servlet gets appCode tst as an init parameter, which selects the configuration
		// used by the failing-call test.
		app.addServlet(RPCDispatcherServlet.class,"/rpc").setInitParameter("appCode","tst");
		app.addServlet(Language.class,"/lang");
		app.addServlet(Debug.class,"/debug");
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/app";
	}
	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	public static class Redirecting extends HttpServlet {
		protected void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException {
			// The target comes straight from the "to" parameter; the tests pass an absolute URL, a
			// relative path and a context-rooted path.
			RequestUtils.redirect(getServletConfig(),req,res,req.getParameter("to"));
		}
	}
	public static class Dispatching extends HttpServlet {
		protected void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
			RequestUtils.getRequestDispatcher(getServletContext(),req.getParameter("to")).forward(req,res);
		}
	}
	public static class Page extends HttpServlet {
		protected void doGet(HttpServletRequest req,HttpServletResponse res) throws IOException {
			res.getWriter().print("pagina destino");
		}
	}
	public static class Language extends HttpServlet {
		protected void doGet(HttpServletRequest req,HttpServletResponse res) throws IOException {
			// The session flag is handed to the helper. The tests expect the r01fLang parameter
			// first, then a value kept from an earlier call in the same session, then "es".
			res.getWriter().print(LanguageUtils.getLanguage(req,Boolean.parseBoolean(req.getParameter("session"))));
		}
	}
	public static class Debug extends HttpServlet {
		protected void doGet(HttpServletRequest req,HttpServletResponse res) throws IOException {
			// Setting a session attribute before the dump gives the debug output a session entry
			// to list.
			req.getSession(true).setAttribute("usuario","ana");
			res.getWriter().print(RequestDebugInfoFormatter.composeDebugInfo(req) + RequestUtils.composeRequestParamsDebufInfo(req));
		}
	}

	/**
	 * Returns {status, body, Location, cookie}. The body is read only below 400 because
	 * getInputStream throws for error statuses. The cookie slot holds the name=value part of
	 * Set-Cookie, or the cookie passed in when none is sent, so a chain of calls stays in one
	 * session.
	 */
	private static String[] get(String path,String cookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(base + path).openConnection();
		// Redirects are not followed, so the 302 and its Location can be checked directly.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) conn.setRequestProperty("Cookie",cookie);
		int status = conn.getResponseCode();
		String setCookie = conn.getHeaderField("Set-Cookie");
		return new String[] {String.valueOf(status),status < 400 ? ExampleServer.read(conn.getInputStream()) : "",
							 conn.getHeaderField("Location"),setCookie == null ? cookie : setCookie.split(";")[0]};
	}

	@Test
	public void languageFromParameterSessionOrDefault() throws Exception {
		assertEquals("eu",get("/lang?r01fLang=eu&session=false",null)[1]);
		assertEquals("es",get("/lang?session=false",null)[1]);
		String[] first = get("/lang?r01fLang=eu&session=true",null);
		assertEquals("eu",first[1]);
		// The cookie from the previous call returns the language stored then; the next call
		// without a cookie falls back to "es".
		assertEquals("eu",get("/lang?session=true",first[3])[1]);
		assertEquals("es",get("/lang?session=true",null)[1]);
	}

	@Test
	public void redirectsAndForwards() throws Exception {
		String[] away = get("/ir?to=http://example.invalid/otra",null);
		assertEquals("302",away[0]);
		assertEquals("http://example.invalid/otra",away[2]);
		// Redirects are not followed, so getting the page text here shows that a relative target
		// is served within the server rather than answered with a 302.
		assertEquals("pagina destino",get("/ir?to=pagina.html",null)[1]);
		assertEquals("pagina destino",get("/ir?to=/pagina.html",null)[1]);
		assertEquals("pagina destino",get("/rd?to=pagina.html",null)[1]);
		// a page in a folder of this webapp, not in another webapp
		assertEquals("pagina destino",get("/rd?to=/sub/pagina.html",null)[1]);
		// With appCode tst, a failing RPC function still ends on the page text, so the call is
		// forwarded to a page of this context.
		assertEquals("pagina destino",get("/rpc?module=demo&function=falla&param1=x",null)[1]);
	}

	@Test
	public void debugDumpsListParametersAndSession() throws Exception {
		// The first request sends color twice. The second reuses the session and sends one value,
		// so its dump must show only the current request's values along with the session
		// attribute.
		String[] first = get("/debug?color=rojo&color=azul",null);
		String[] dump = get("/debug?color=verde",first[3]);
		assertTrue(dump[1],dump[1].contains("    color = [verde]"));
		assertTrue(dump[1],dump[1].contains("    usuario: (java.lang.String): ana"));
		assertTrue(dump[1],dump[1].contains("\tcolor=[verde]"));
		assertTrue(first[1],first[1].contains("\tcolor=[rojo, azul]"));
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void registersEveryJsp() throws Exception {
		File root = tmp.getRoot();
		new File(root,"html/a").mkdirs();
		new File(root,"html/b").mkdirs();
		Files.write(new File(root,"html/a/uno.jsp").toPath(),new byte[0]);
		Files.write(new File(root,"html/b/dos.jsp").toPath(),new byte[0]);
		// The expected output shows names relative to the html folder, with jsp-file prefixed by
		// /html/ and url-pattern by /.
		String xml = new JspRegisterGenerator().generateJspRegisterTagsAsString(root.getPath() + "/html/",root.getPath() + "/","/html/");
		// Splitting on a tag and subtracting one counts its occurrences: two files give two
		// servlet elements and two mappings.
		assertEquals(2,xml.split("<servlet>").length - 1);
		assertEquals(2,xml.split("<servlet-mapping>").length - 1);
		// Elements are joined with CRLF and a tab indent, so the expected text includes both.
		assertTrue(xml,xml.contains("<servlet-name>a/uno</servlet-name>\r\n\t<jsp-file>/html/a/uno.jsp</jsp-file>"));
		assertTrue(xml,xml.contains("<servlet-name>b/dos</servlet-name>\r\n\t<url-pattern>/b/dos.jsp</url-pattern>"));
	}
}
