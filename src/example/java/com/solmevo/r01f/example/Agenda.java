package com.solmevo.r01f.example;

import java.util.Date;

/**
 * Example business interface, served by AgendaImpl (bzdType Class) or by the "demo" RPC module
 * (bzdType RPCServlet)
 */
public interface Agenda {
	String saluda(String nombre);
	Integer doble(Integer numero);
	Boolean esPar(String numero);
	Date manana(Date dia);
	Integer suma(Integer[] numeros);
	/**
	 * AgendaImpl changes the Persona it is given and returns that same instance with edad one
	 * higher.
	 */
	Persona cumple(Persona persona);
	String falla(String motivo);
}
