/*
 * Downloads a stored blob through the download servlet of ExampleServer, which reads it from the
 * in-memory H2 database named in the connection URL below. The tests check the Content-Disposition
 * header and the body. They also check that the servlet keeps its configured appCode despite a
 * request parameter, that a download leaves the number of database sessions unchanged, and that a
 * missing reader or record gives HTTP 500.
 */
package com.solmevo.r01f.servlet.download;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.solmevo.r01f.ExampleServer;
import com.solmevo.r01f.ExampleServer.Answer;

public class DownloadServletTest {

	@Test
	public void downloadsTheBlob() throws Exception {
		Answer answer = ExampleServer.call("/download?readerID=db&oid=saludo.txt",null);
		assertEquals(200,answer.status);
		assertEquals("attachment;name=\"saludo.txt\";filename=\"saludo.txt\"",answer.connection.getHeaderField("Content-Disposition"));
		assertEquals("Hola desde la base de datos",answer.body);
		// the servlet's own appCode (web.xml) is kept whatever the request says
		assertEquals("Hola desde la base de datos",ExampleServer.call("/download?appCode=tst&readerID=db&oid=saludo.txt",null).body);
	}

	@Test
	public void eachDownloadClosesItsConnection() throws Exception {
		// One download is done before counting, so any one-time connection setup has already
		// happened and the before and after counts compare like with like.
		ExampleServer.call("/download?readerID=db&oid=saludo.txt",null);
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:r01fex","sa","sa"); Statement stmt = conn.createStatement()) {
			// The count includes this test's own connection, which stays open for both queries, so
			// an equal count means the download closed whatever it opened.
			String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
			ResultSet before = stmt.executeQuery(sessions);
			before.next();
			int open = before.getInt(1);
			ExampleServer.call("/download?readerID=db&oid=saludo.txt",null);
			ResultSet after = stmt.executeQuery(sessions);
			after.next();
			assertEquals(open,after.getInt(1));
		}
	}

	@Test
	public void missingReaderOrRecordFails() throws Exception {
		assertEquals(500,ExampleServer.call("/download?oid=saludo.txt",null).status);
		assertEquals(500,ExampleServer.call("/download?readerID=db&oid=noExiste",null).status);
	}
}
