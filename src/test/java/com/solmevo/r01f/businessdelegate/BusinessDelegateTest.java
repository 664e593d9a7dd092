/*
 * Drives business delegates of the "tst" application through a small BaseAPI subclass. One
 * delegate runs a local implementation, another calls a module over HTTP through the example
 * server's /rpc servlet, and a delegate without a class must raise BzdConfigException. The RPC
 * test checks that strings, numbers, booleans, dates, arrays, null, a mapped object and a remote
 * exception all survive the round trip.
 */
package com.solmevo.r01f.businessdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.solmevo.r01f.ExampleServer;
import com.solmevo.r01f.example.Agenda;
import com.solmevo.r01f.example.Persona;

public class BusinessDelegateTest {

	/** The test application's API */
	static class TstAPI extends BaseAPI {
		/**
		 * getBzd finds the delegate by application code and oid, and the result must implement
		 * Agenda or the cast fails.
		 */
		static Agenda agenda(String oid) throws BzdConfigException {
			return (Agenda)new TstAPI().getBzd("tst",oid);
		}
		static Cuentas cuentas() throws Exception {
			// Builds the RPC-servlet delegate by interface name for the "demo" module against the
			// /rpc path. ExampleServer.url() starts the server on its first call.
			return (Cuentas)new TstAPI().getRPCServletBzd(Cuentas.class.getName(),ExampleServer.url() + "/rpc",10000,"demo","/r01fex/bzdMap.xml");
		}
	}
	/** Functions of the "demo" module with primitive arguments and results */
	public interface Cuentas {
		int doble(int numero);
		Integer suma(int[] numeros);
	}

	@Test
	public void classDelegateCallsTheImplementation() throws Exception {
		assertEquals("Hola Ana (local)",TstAPI.agenda("agendaLocal").saluda("Ana"));
	}

	@Test(expected = BzdConfigException.class)
	public void missingBzdClassFails() throws Exception {
		TstAPI.agenda("sinClase");
	}

	@Test
	public void rpcServletDelegateCallsTheModule() throws Exception {
		// Starts the example server before the RPC delegate is built, because that delegate calls
		// it.
		ExampleServer.url();
		Agenda agenda = TstAPI.agenda("agendaRPC");
		assertEquals("Hola Ana",agenda.saluda("Ana"));
		assertEquals("Hola Iñaki & Co",agenda.saluda("Iñaki & Co"));
		assertEquals(Integer.valueOf(42),agenda.doble(21));
		assertEquals(Boolean.TRUE,agenda.esPar("8"));
		SimpleDateFormat minute = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// The returned date must be exactly one day after the one sent, to the minute.
		assertEquals("06/03/2020 15:30",minute.format(agenda.manana(minute.parse("05/03/2020 15:30"))));
		assertEquals(Integer.valueOf(6),agenda.suma(new Integer[] {1,2,3}));
		assertEquals(42,TstAPI.cuentas().doble(21));
		assertEquals(Integer.valueOf(6),TstAPI.cuentas().suma(new int[] {1,2,3}));
		// A null argument must come back as the greeting without a name.
		assertEquals("Hola",agenda.saluda(null));
		Persona ana = new Persona();
		ana.nombre = "Ana";
		ana.edad = 30;
		Persona mayor = agenda.cumple(ana);
		assertEquals("Ana",mayor.nombre);
		assertEquals(31,mayor.edad);
		try {
			agenda.falla("remoto");
			fail("no exception");
		} catch (IllegalStateException isEx) {
			// The remote exception is rethrown locally, with the remote class name and message as
			// its message.
			assertEquals("java.lang.IllegalStateException: Fallo pedido: remoto",isEx.getMessage());
		}
	}
}
