/*
 * Implements the functions of the demo RPC module as public methods that take plain values or XML
 * strings. XML arguments are read into Numeros or Persona objects through the mapping file in MAP.
 * Some functions set fields of the inherited rpcContext to change how the result is returned:
 * cumple names the mapping file for its result, and pagina names a page.
 */
package com.solmevo.r01f.example;

import com.solmevo.r01f.rpcdispatcher.RPCExec;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Example RPC module executor: each public method is a function of the module "demo"
 */
public class DemoExec extends RPCExec {

	static final String MAP = "/r01fex/bzdMap.xml";

	public String saluda(String nombre) {
		return "Hola " + nombre;
	}
	public Boolean esPar(String numero) {
		return Integer.parseInt(numero) % 2 == 0;
	}
	public String falla(String motivo) {
		throw new IllegalStateException("Fallo pedido: " + motivo);
	}
	public String describe(int veces,Date fecha) {
		return veces + " veces el " + DateUtils.getDateFormated(fecha,"dd/MM/yyyy HH:mm");
	}
	public Integer doble(int numero) {
		return numero * 2;
	}
	public Date manana(Date dia) {
		return new Date(dia.getTime() + 24L * 3600 * 1000);
	}
	public Integer suma(String numerosXML) throws XOMarshallerException {
		int total = 0;
		// The XML must map to Numeros, and a non-numeric entry makes parseInt throw
		// NumberFormatException.
		for (String numero : ((Numeros)_read(numerosXML)).array) total += Integer.parseInt(numero);
		return total;
	}
	public Persona cumple(String personaXML) throws XOMarshallerException {
		Persona persona = (Persona)_read(personaXML);
		persona.edad++;
		// Names, for the result objects, the same mapping file that was used to read the argument.
		rpcContext.resultObectsToXMLMapFile = MAP;
		return persona;
	}
	private static Object _read(String xml) throws XOMarshallerException {
		return XOManager.getObject(MAP,new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
	public String pagina() {
		rpcContext.targetPage = "/ok.html";
		// Returns null, so the only output of this function is the page set in
		// rpcContext.targetPage.
		return null;
	}
	@Override
	public String service() {
		return "servicio demo";
	}
}
