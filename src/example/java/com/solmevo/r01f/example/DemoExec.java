package com.solmevo.r01f.example;

import com.solmevo.r01f.rpcdispatcher.RPCExec;
import com.solmevo.r01f.util.DateUtils;

import java.util.Date;

/**
 * Example RPC module executor: each public method is a function of the module "demo"
 */
public class DemoExec extends RPCExec {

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
	public String pagina() {
		rpcContext.targetPage = "/ok.html";
		return null;
	}
	@Override
	public String service() {
		return "servicio demo";
	}
}
