package com.solmevo.r01f.servlet.download;

import static org.junit.Assert.assertEquals;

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
	}

	@Test
	public void missingReaderOrRecordFails() throws Exception {
		assertEquals(500,ExampleServer.call("/download?oid=saludo.txt",null).status);
		assertEquals(500,ExampleServer.call("/download?readerID=db&oid=noExiste",null).status);
	}
}
