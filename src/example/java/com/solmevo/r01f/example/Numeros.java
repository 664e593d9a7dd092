package com.solmevo.r01f.example;

/**
 * What the "demo" module reads an array parameter into (tag numeros of /r01fex/bzdMap.xml)
 */
public class Numeros {
	/**
	 * The items stay text, and suma parses each one.
	 */
	public String[] array;
}
