package com.solmevo.r01f.rpcdispatcher;

/**
 * Parametro de una funcion RPC: nombre, tipo (uno de RPCConstants.DATATYPES) y valor como texto
 */
public class RPCParameter {
	public String name;
	public String typeName;
	public String value;

	/**
	 * The value is kept as text. RPCFunction converts it according to typeName.
	 */
	public RPCParameter(String newName,String newTypeName,String newValue) {
		name = newName;
		typeName = newTypeName;
		value = newValue;
	}
}
