package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Funcion de una llamada RPC con sus parametros en orden. Tipos de los parametros: String, int,
 * Integer, long, Long, double, Double, float, Float, Boolean, boolean, Date
 * (dd/MM/yyyy-HH:mm:ss:SSS) y XML (el texto XML, que la funcion recibe como String)
 */
public class RPCFunction {

	private String _name;
	/**
	 * Insertion order is the argument order. The types and values arrays are built by index from
	 * it.
	 */
	private final List _params = new ArrayList();

	public RPCFunction() {
	}
	public RPCFunction(String name) {
		_name = name;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public void putParameter(RPCParameter param) {
		_params.add(param);
	}
	List getParameters() {
		return _params;
	}
	/**
	 * @return las clases de los parametros, en orden
	 */
	public Class[] getParameterTypesArray() {
		Class[] types = new Class[_params.size()];
		for (int i = 0; i < types.length; i++) {
			// typeName must not be null.
			String type = ((RPCParameter)_params.get(i)).typeName;
			// Names are case-sensitive. Any other name, including String and XML, falls back to
			// String.class.
			if (type.equals("int")) types[i] = Integer.TYPE;
			else if (type.equals("Integer")) types[i] = Integer.class;
			else if (type.equals("long")) types[i] = Long.TYPE;
			else if (type.equals("Long")) types[i] = Long.class;
			else if (type.equals("double")) types[i] = Double.TYPE;
			else if (type.equals("Double")) types[i] = Double.class;
			else if (type.equals("float")) types[i] = Float.TYPE;
			else if (type.equals("Float")) types[i] = Float.class;
			else if (type.equals("boolean")) types[i] = Boolean.TYPE;
			else if (type.equals("Boolean")) types[i] = Boolean.class;
			else if (type.equals("Date")) types[i] = Date.class;
			else types[i] = String.class;
		}
		return types;
	}
	/**
	 * @return los valores de los parametros convertidos a su tipo, en orden
	 */
	public Object[] getParameterValuesArray() {
		// Types come from getParameterTypesArray, so each value is converted to the class reported
		// there.
		Class[] types = getParameterTypesArray();
		Object[] values = new Object[types.length];
		for (int i = 0; i < values.length; i++) {
			String value = ((RPCParameter)_params.get(i)).value;
			// A null value stays null in the array, also for primitive types.
			if (value == null) continue;
			// Numbers are trimmed before parsing, and malformed text throws NumberFormatException.
			// Boolean.valueOf never throws: anything but "true" in any case is false. Date text is
			// not trimmed and must match day/month/year-hour:min:sec:millis.
			if (types[i] == Integer.TYPE || types[i] == Integer.class) values[i] = Integer.valueOf(value.trim());
			else if (types[i] == Long.TYPE || types[i] == Long.class) values[i] = Long.valueOf(value.trim());
			else if (types[i] == Double.TYPE || types[i] == Double.class) values[i] = Double.valueOf(value.trim());
			else if (types[i] == Float.TYPE || types[i] == Float.class) values[i] = Float.valueOf(value.trim());
			else if (types[i] == Boolean.TYPE || types[i] == Boolean.class) values[i] = Boolean.valueOf(value.trim());
			else if (types[i] == Date.class) values[i] = DateUtils.getDateFromFormatedString(value,"dd/MM/yyyy-HH:mm:ss:SSS");
			else values[i] = value;
		}
		return values;
	}
	@Override
	public String toString() {
		return _name + " (" + _params.size() + " parametros)";
	}
}
