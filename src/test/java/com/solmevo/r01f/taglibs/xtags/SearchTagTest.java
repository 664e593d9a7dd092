/*
 * Tests the search tags through the "busqueda" RPC module of ExampleServer. A first search returns
 * page 1, and the cookie it sets carries the session into later XML calls that page through the
 * same results. The rendered HTML is checked for counts, page and result ranges, navigation links
 * and which rows appear. A filter narrows the rows, an unmatched filter gives a no-results text
 * with no links, a page without row tags fails, and the navigation scripts are checked as served
 * resources.
 */
package com.solmevo.r01f.taglibs.xtags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.solmevo.r01f.ExampleServer;
import com.solmevo.r01f.ExampleServer.Answer;

public class SearchTagTest {

	/**
	 * Builds an rpcCall for module busqueda with the search id as param1 and each extra argument
	 * as an int param numbered from 2. For example, pageCall("buscadorPg","3") gives param1
	 * busqueda01 and param2 3.
	 */
	private static String pageCall(String function,String... params) {
		StringBuilder xml = new StringBuilder("<rpcCall module='busqueda'><function name='").append(function).append("'>")
										 .append("<param name='param1' type='String'>busqueda01</param>");
		for (int i = 0; i < params.length; i++) xml.append("<param name='param").append(i + 2).append("' type='int'>").append(params[i]).append("</param>");
		return xml.append("</function></rpcCall>").toString();
	}

	@Test
	public void searchRendersAndPages() throws Exception {
		// With param2 empty, all 25 rows come back at 10 a page, which makes 3 pages.
		Answer first = ExampleServer.call("/rpc?module=busqueda&function=search&param1=busqueda01&param2=",null);
		assertEquals(first.body,200,first.status);
		// Only the name=value part of the cookie is kept for the paging calls.
		String cookie = first.connection.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(first.body,first.body.contains("Se han encontrado 25 resultados"));
		assertTrue(first.body,first.body.contains("Página 1 de 3"));
		assertTrue(first.body,first.body.contains("Resultados 1 a 10"));
		assertTrue(first.body,first.body.contains("var oSrchBuscador = new SearchNav(oRpcForm,'busqueda','busqueda01');"));
		assertTrue(first.body,first.body.contains("<a href='JavaScript:oSrchBuscador.pg(2)'"));
		assertTrue(first.body,first.body.contains("<a href='JavaScript:oSrchBuscador.pg(3)'"));
		assertTrue(first.body,first.body.contains("href=\"https://es.wikipedia.org/wiki/Abadino\""));
		assertTrue(first.body,first.body.contains("Bermeo"));
		// A row of the second page must be absent, showing that only ten rows are rendered on page
		// 1.
		assertFalse(first.body,first.body.contains("Bilbao"));

		// No page number is given, and the next-page function is expected to move from page 1 to
		// page 2.
		Answer next = ExampleServer.call("/rpc",cookie,"xmlRPC",pageCall("buscadorNextPg"));
		assertTrue(next.body,next.body.contains("Resultados 11 a 20"));
		assertTrue(next.body,next.body.contains("Bilbao"));
		assertFalse(next.body,next.body.contains("Bermeo"));

		Answer last = ExampleServer.call("/rpc",cookie,"xmlRPC",pageCall("buscadorPg","3"));
		assertTrue(last.body,last.body.contains("Página 3 de 3"));
		assertTrue(last.body,last.body.contains("Resultados 21 a 25"));
		assertTrue(last.body,last.body.contains("Zalla"));
		// At 10 a page, 25 rows leave 5 on page 3, and counting the row marker by split gives 5.
		assertEquals(5,last.body.split("SearchResultNumber").length - 1);

		Answer filtered = ExampleServer.call("/rpc?module=busqueda&function=search&param1=busqueda01&param2=bil",null);
		assertTrue(filtered.body,filtered.body.contains("Se han encontrado 1 resultados para:"));
		// The filter value is echoed in the heading in this form.
		assertTrue(filtered.body,filtered.body.contains("pueblo LIKE bil"));
		assertTrue(filtered.body,filtered.body.contains("Bilbao"));
	}

	@Test
	public void searchWithNoMatchSaysSo() throws Exception {
		Answer none = ExampleServer.call("/rpc?module=busqueda&function=search&param1=busqueda01&param2=zz",null);
		assertEquals(none.body,200,none.status);
		assertTrue(none.body,none.body.contains("No se han encontrado resultados"));
		assertFalse(none.body,none.body.contains("SearchResultNumber"));
		// Having no pg( calls means no page links are rendered when there are no results.
		assertFalse(none.body,none.body.contains("oSrchBuscador.pg("));
	}

	@Test
	public void searchWithoutRowsFails() throws Exception {
		Answer answer = ExampleServer.call("/sinFilas.jsp",null);
		assertEquals(500,answer.status);
		// The message is HTML-escaped in the error page, hence &apos;.
		assertTrue(answer.body,answer.body.contains("No se han definido filas (tag &apos;searchRow&apos;) en el tag &apos;search&apos;"));
	}

	@Test
	public void scriptsAreServed() throws Exception {
		Answer script = ExampleServer.call("/r01f/scripts/searchNav.js",null);
		assertEquals(200,script.status);
		assertTrue(script.body,script.body.contains("function SearchNav(oRpcForm, rpcExecName, searchID)"));
		Answer xTag = ExampleServer.call("/r01f/scripts/xTag.js",null);
		assertTrue(xTag.body,xTag.body.contains("function XTag(container)") && xTag.body.contains("function getNodeListFromDivs("));
	}
}
