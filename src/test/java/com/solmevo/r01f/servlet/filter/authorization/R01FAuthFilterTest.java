package com.solmevo.r01f.servlet.filter.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solmevo.r01f.ExampleServer;

public class R01FAuthFilterTest {

	private static Server server;
	private static String base;

	/** Echoes who the filter let through */
	public static class Echo extends HttpServlet {
		protected void doGet(HttpServletRequest req,HttpServletResponse res) throws IOException {
			// The attribute is null when no auth context was attached; public paths are expected
			// to print "sin contexto".
			R01FAuthCtx ctx = (R01FAuthCtx)req.getAttribute(R01FAuthFilterConstants.AUTHCTX_REQUESTATTR);
			res.getWriter().print(ctx == null ? "sin contexto"
					: ctx.getUser().getName() + "|" + ctx.getUser().getAttribute("grupo") + "|" + ctx.getUser().getAttribute("DNI")
					  + "|" + ctx.hasProfile("r01fexUsuario") + "|" + (ctx.getTargetAuth("/privado/*") != null));
		}
	}

	private static ServletContextHandler context(String path,String appCode) {
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath(path);
		// Only REQUEST dispatches go through the filter, so forwards and includes inside the
		// server are not filtered again.
		FilterHolder filter = ctx.addFilter(R01FAuthFilter.class,"/*",EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("appCode",appCode);
		ctx.addServlet(Echo.class,"/*");
		return ctx;
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(context("/app","tst"));
		// A second context with its own appCode, used by the test that expects the login page.
		contexts.addHandler(context("/sin","tstsin"));
		server.setHandler(contexts);
		server.start();
		// The base URL has no context path, so each test path starts with /app or /sin.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}
	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String[] get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(base + path).openConnection();
		int status = conn.getResponseCode();
		// The body is read only below 400 because getInputStream throws for error statuses; a 403
		// gives an empty string.
		return new String[] {String.valueOf(status),status < 400 ? ExampleServer.read(conn.getInputStream()) : ""};
	}

	@Test
	public void allowedAndAuthorizedTargetsPass() throws Exception {
		assertEquals("sin contexto",get("/app/publico/x")[1]);
		assertEquals("sin contexto",get("/app/otra")[1]);
		String[] authorized = get("/app/privado/x");
		assertEquals("200",authorized[0]);
		// The fields are joined with | in the order Echo prints them.
		assertEquals("Ana Garcia|GRP1|12345678Z|true|true",authorized[1]);
	}

	@Test
	public void unreadableResourcesAreRefused() throws Exception {
		// Requests under the roto and perdido paths are expected to be refused with 403 rather
		// than passed on.
		assertEquals("403",get("/app/roto/x")[0]);
		assertEquals("403",get("/app/perdido/x")[0]);
	}

	@Test
	public void withoutSessionTheLoginPageAnswers() throws Exception {
		String[] login = get("/sin/privado/x");
		// Redirects are followed by default here, so only the final 200 and the login text are
		// seen.
		assertEquals("200",login[0]);
		assertTrue(login[1],login[1].contains("Página de login"));
	}

	@Test
	public void userBelongsToItsOrganizationTree() {
		// A three-level tree is linked by passing each parent to its child's constructor; the
		// lowest node needs no variable.
		R01FOrgNodeCtx entidad = new R01FOrgNodeCtx("ORG","E","E",null);
		R01FOrgNodeCtx dpto = new R01FOrgNodeCtx("DPTO","D","D",entidad);
		new R01FOrgNodeCtx("UNI","U","U",dpto);
		// belongsTo is expected to be true for a node below the user's node and for one above it,
		// and false for a code that is not in the tree.
		assertTrue(new R01FUserCtx("u","n",null,entidad).belongsTo("UNI"));
		assertTrue(new R01FUserCtx("u","n",null,dpto).belongsTo("ORG"));
		assertFalse(new R01FUserCtx("u","n",null,dpto).belongsTo("OTRA"));
	}

	@Test
	public void targetConfigGivesItsResources() {
		R01FTargetCfg target = new R01FAuthCfg("tst").getTarget("/privado/pagina");
		assertEquals("function",target.getResource("r01fexConsulta").getType());
		assertEquals(null,target.getResource("otro"));
	}

	@Test
	public void authContextAsXML() throws Exception {
		R01FFileAuthProvider provider = new R01FFileAuthProvider();
		// The provider's properties are set directly before getContext; the folder and file name
		// pick the session XML that is read.
		provider.props.setProperty("xmlsDir","/r01fex/xlnets/");
		provider.props.setProperty("sessionFileName","sesion.xml");
		R01FAuthCtx ctx = provider.getContext(new R01FAuthCfg("tst"));
		String xml = ctx.toXML();
		// Only the start of the XML and selected fragments are checked, not the whole document.
		assertTrue(xml,xml.startsWith("<authCtx override=\"false\">"));
		assertTrue(xml,xml.contains("<user oid=\"sesion-0001\">"));
		assertTrue(xml,xml.contains("<name>Ana Garcia</name>"));
		assertTrue(xml,xml.contains("<grupo>GRP1</grupo>"));
		assertTrue(xml,xml.contains("<profile oid=\"r01fexUsuario\">"));
	}
}
