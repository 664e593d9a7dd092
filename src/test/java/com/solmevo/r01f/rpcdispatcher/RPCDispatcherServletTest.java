/*
 * Drives the RPC dispatcher servlet over HTTP through ExampleServer. It calls functions of a
 * "demo" module both by query parameters and by an XML call built with RPCCall, RPCFunction and
 * RPCParameter. Each answer is checked for status 200, a dataType code and the start of its
 * returnValue element. Failures are expected to come back as code 16 inside a normal answer, and
 * reload with a password and forwarding to a target page are tested too.
 */
package com.solmevo.r01f.rpcdispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.solmevo.r01f.ExampleServer;
import com.solmevo.r01f.ExampleServer.Answer;

public class RPCDispatcherServletTest {

	/**
	 * The checks match substrings only, so value need only be a prefix of the returned text. The
	 * body is passed as the failure message so the full XML shows when an assertion fails.
	 */
	private static void assertResult(Answer answer,int code,String value) {
		assertEquals(answer.body,200,answer.status);
		assertTrue(answer.body,answer.body.contains("<dataType code='" + code + "'>"));
		assertTrue(answer.body,answer.body.contains("<returnValue>" + value));
	}

	@Test
	public void callsModuleFunctions() throws Exception {
		Answer answer = ExampleServer.call("/rpc?module=demo&function=saluda&param1=Ana",null);
		assertResult(answer,3,"Hola Ana");
		assertTrue(answer.connection.getContentType().startsWith("text/xml"));
		assertResult(ExampleServer.call("/rpc?module=demo&function=esPar&param1=4",null),12,"true");
		// Without a function, and in the next call without even a module, the servlet still
		// answers with the demo text, so a default module and function apply.
		assertResult(ExampleServer.call("/rpc?module=demo",null),3,"servicio demo");
		assertResult(ExampleServer.call("/rpc",null),3,"servicio demo");
	}

	@Test
	public void failuresAnswerCode16() throws Exception {
		assertResult(ExampleServer.call("/rpc?module=demo&function=falla&param1=prueba",null),16,
					 "java.lang.IllegalStateException: Fallo pedido: prueba");
		// An unknown module still gets status 200 and code 16; the empty value only asserts that
		// the returnValue element is there.
		assertResult(ExampleServer.call("/rpc?module=nadie&function=saluda&param1=x",null),16,"");
	}

	@Test
	public void xmlCallReachesTheTypedMethod() throws Exception {
		RPCCall call = new RPCCall("demo");
		RPCFunction function = new RPCFunction("describe");
		function.putParameter(new RPCParameter("param1","int","3"));
		// The date is parsed with one pattern and formatted into the dd/MM/yyyy-HH:mm:ss:SSS form
		// the parameter carries; the expected answer shows it reaches the method as 05/03/2020
		// 15:30.
		function.putParameter(new RPCParameter("param2","Date",
				new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss:SSS").format(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("05/03/2020 15:30"))));
		call.addFunction(function);
		// The serialized call is passed under the name "xmlRPC" instead of being spelled out as
		// module and function query parameters.
		assertResult(ExampleServer.call("/rpc",null,"xmlRPC",call.toXML()),3,"3 veces el 05/03/2020 15:30");
	}

	@Test
	public void reloadNeedsThePassword() throws Exception {
		Answer wrong = ExampleServer.call("/rpc?reload=true&password=mala",null);
		// A wrong password gives HTTP 500 rather than a code inside an XML answer.
		assertEquals(500,wrong.status);
		Answer right = ExampleServer.call("/rpc?reload=true&password=recarga",null);
		assertEquals(200,right.status);
		assertTrue(right.body,right.body.contains("Servlet RPC Recargado"));
	}

	@Test
	public void targetPageIsForwarded() throws Exception {
		Answer answer = ExampleServer.call("/rpc?module=demo&function=pagina",null);
		assertEquals(200,answer.status);
		assertTrue(answer.body,answer.body.contains("Pagina destino"));
	}
}
