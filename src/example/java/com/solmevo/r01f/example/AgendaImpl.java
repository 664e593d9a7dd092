/*
 * Answers each Agenda call locally, in the calling thread, with simple arithmetic and string
 * results; cumple changes the Persona it is given, and falla always throws.
 */
package com.solmevo.r01f.example;

import java.util.Date;

/**
 * Local implementation of Agenda (bzdType Class)
 */
public class AgendaImpl implements Agenda {
	public String saluda(String nombre) {
		return "Hola " + nombre + " (local)";
	}
	public Integer doble(Integer numero) {
		return numero * 2;
	}
	public Boolean esPar(String numero) {
		return Integer.parseInt(numero) % 2 == 0;
	}
	public Date manana(Date dia) {
		// Adds exactly 24 hours of elapsed time, 86,400,000 milliseconds, to the given instant.
		return new Date(dia.getTime() + 24L * 3600 * 1000);
	}
	public Integer suma(Integer[] numeros) {
		int total = 0;
		for (Integer numero : numeros) total += numero;
		return total;
	}
	public Persona cumple(Persona persona) {
		// Changes the passed object itself and returns that same object.
		persona.edad++;
		return persona;
	}
	public String falla(String motivo) {
		throw new IllegalStateException("Fallo pedido: " + motivo);
	}
}
