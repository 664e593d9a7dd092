/*
 * Parses command-line arguments of the form name=value against declared parameters, each with a
 * type that limits which characters its value may hold. Definitions go into a map keyed by name
 * through addParamDef. parseParams joins the arguments into one string in which every argument
 * carries a marker prefix, then matches each definition's regular expression against that string.
 * Calls must run in the order define, parse, query: getParam and areValid throw
 * IllegalStateException until parseParams has run.
 */
package com.solmevo.r01f.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainParamsParser {
	
	/**
	 * Marker placed before every argument and inside every internal name, so that the end of a
	 * value can be found where the next marker starts.
	 */
	static String PARAM_NAME_SEED = "r01fMainParser";

	/**
	 * A code outside these four still gets the general expression in Param, but usage text shows
	 * it as type unknown.
	 */
	public static int PARAM_TYPE_GENERAL = 0;
	public static int PARAM_TYPE_ALFANUMERIC = 1;
	public static int PARAM_TYPE_NUMERIC = 2;
	public static int PARAM_TYPE_BOOLEAN = 3;
	
	/**
	 * Stays null until the first addParamDef; a second definition under the same name replaces the
	 * first.
	 */
	Map _params = null;
	
	/**
	 * Never cleared, so a definition added after parsing keeps a null value until parseParams runs
	 * again.
	 */
	boolean _paramsParsed = false;
	
	public MainParamsParser() {}

	public void addParamDef(String pName,
							 String pDescription,
							 int pType,
							 boolean pMandatory) {

		if (_params==null)
			_params = new HashMap();
		
		_params.put(pName,new Param(pName,pDescription,pType,pMandatory));
}

	public void removeParamDef(String pName) {
		if (_params==null)
			return;
		
		_params.remove(pName);
	}
	
	/**
	 * Returns null both for an undeclared name and for a parameter whose argument was absent or
	 * did not fit its type's expression.
	 */
	public String getParam(String pName) {
		if (_paramsParsed == false)
			throw new IllegalStateException("ERROR: No se ha llamado a parseParams(args)!!!");
		
		if (_params==null)
			return null;
		
		if (_params.get(pName) == null)
			return null;
		
		Param param = (Param)_params.get(pName);
		return param.value;
	}
	
	/**
	 * Returns a new map from each declared name to its value, null where nothing matched, and
	 * stores the same value on each Param; returns null when there are no definitions and no
	 * arguments.
	 */
	public Map parseParams(String args []) throws IllegalArgumentException {
		
		if (_params==null && args==null) {
			_paramsParsed = true;
			return null;
		}
					
		// An empty array with definitions is accepted and yields all-null values.
		if ((_params==null && args!=null) ||
			(_params!=null && args==null))
			throw new IllegalArgumentException("Llamada ilegal para el parseo de parametros de entrada del Main!!!!");
		
		// Each argument is prefixed with the seed so parameter boundaries can be found by the regexps
		String argsString = " " ;
		// For {"-a=1", "-b=x y"} the result is " r01fMainParser-a=1 r01fMainParser-b=x y ", so
		// every argument has whitespace on both sides, which the \s anchors in the expressions
		// need.
		for(int i=0;i<args.length;i++) {

			argsString += PARAM_NAME_SEED + args[i];		
			argsString += " ";
		}
		
		Map outArgs = new HashMap();
		
		String paramValue = null;
		Param currParam = null;
		Iterator it = _params.values().iterator();
		while (it.hasNext()) {
			currParam = (Param)it.next();
			
			paramValue = _parseParam(currParam.regExpr,argsString);
			outArgs.put(currParam.name,paramValue);
			
			currParam.value = paramValue;
		}
		
		_paramsParsed = true;
		
		return outArgs;
	}
	
	/**
	 * Fails only when a mandatory parameter has no value; optional ones and an empty definition
	 * set pass.
	 */
	public boolean areValid() {
		if (_paramsParsed == false)
			throw new IllegalStateException("ERROR: No se ha llamado a parseParams(args)!!!");
		
		if (_params==null)
			return true;
		
		Param currParam = null;
		Iterator it = _params.values().iterator();
		while (it.hasNext()) {
			currParam = (Param)it.next();
			
			if (currParam.value==null && currParam.mandatory==true)	{
				return false;			
			}
		}
		return true;
	}
	
	/**
	 * Builds one tab-indented CRLF line per definition, such as "\t-p=[Port] (numeric mandatory)",
	 * omitting the bracket when the description is null; line order follows HashMap iteration.
	 */
	public String getParamsUsageMessage() {	
		if (_params==null)
			return "";	
		
		StringBuffer sb = new StringBuffer("");
		
		Param currParam = null;
		Iterator it = _params.values().iterator();
		while (it.hasNext()) {
			currParam = (Param)it.next();
			
			String strType = "type unknown";
			if (currParam.type == PARAM_TYPE_ALFANUMERIC) strType = "alfanumeric";
			else if (currParam.type == PARAM_TYPE_NUMERIC) strType = "numeric";
			else if (currParam.type == PARAM_TYPE_GENERAL) strType = "general";
			else if (currParam.type == PARAM_TYPE_BOOLEAN) strType = "boolean";

			sb.append(new StringBuffer("\t")
							.append(currParam.name)
							.append(currParam.description==null ? "" : new StringBuffer("=[").append(currParam.description).append("]").toString())
							.append(" (")
							.append(strType).append(currParam.mandatory==true ? " mandatory" : "")
							.append(")\r\n").toString());
		}
		
		return sb.toString();
	}
	
	public String toString() {
		if (_params != null) {
			
			StringBuffer sb = new StringBuffer("");
			
			Param currParam = null;
			Iterator it = _params.values().iterator();
			while (it.hasNext()) {
				currParam = (Param)it.next();
				sb.append( new StringBuffer(currParam.toString()).append("\r\n").toString());
			}
			return sb.toString();
		}
		
		return "Not defined!!!";
	}
	
	/**
	 * Recompiles on every call and requires a whole-string match; the greedy leading .* makes the
	 * last fitting occurrence of a repeated name win.
	 */
	private String _parseParam(String pattern, String argsString) {
		
		Pattern p = Pattern.compile(pattern,Pattern.CANON_EQ);

		Matcher m = p.matcher(argsString);
		
		String outStr = null;
		
		if(m.matches()){
	
			outStr = m.group(1);

			// Cut the value before the next argument's seed
			int idx = outStr.indexOf(PARAM_NAME_SEED);
			// For " r01fMainParser-a=x y r01fMainParser-b=z " the general group for -a is "x y
			// r01fMainParser-b=z"; the marker is at index 4, and substring(0, 3) also drops the
			// space before it, leaving "x y".
			if (idx>0) 
				outStr = outStr.substring(0,idx-1);
		}		
		return outStr;		
	}
	
	private class Param {
		
		String ALFANUMERIC_PATTERN = "([\\\\_/:.a-zA-Z0-9]*)"; 
		String NUMERIC_PATTERN = "([0-9]*)"; 
		/**
		 * Captures any text, spaces included, that ends before a marker or whitespace; being
		 * greedy, it reaches the last such point, which is why _parseParam cuts at the first
		 * marker.
		 */
		String GENERAL_PATTERN = new StringBuffer("(.*)(?=(").append(MainParamsParser.PARAM_NAME_SEED).append(")|\\s)").toString();
		String BOOLEAN_PATTERN = "(true|false)";
		
		String name = null;
		String internalName = null;
		String description = null;
		boolean mandatory = false;
		int type;
		String regExpr = null;
		String value = null;
		
		public Param(String newName,String newDescription,int newType,boolean newMandatory) {
			
			type = newType;
			
			name = newName;
			internalName = new StringBuffer(MainParamsParser.PARAM_NAME_SEED).append(name).toString();

			// Typed expressions need whitespace right after the value, so "-n=12a" gives no
			// numeric value at all, while "-n=" gives an empty string.
			if (type == PARAM_TYPE_ALFANUMERIC)
				regExpr = new StringBuffer(".*\\s").append(internalName).append("=").append(ALFANUMERIC_PATTERN).append("\\s.*").toString();
			else if (type == MainParamsParser.PARAM_TYPE_NUMERIC)
				regExpr = new StringBuffer(".*\\s").append(internalName).append("=").append(NUMERIC_PATTERN).append("\\s.*").toString();
			else if (type == MainParamsParser.PARAM_TYPE_BOOLEAN)
				regExpr = new StringBuffer(".*\\s").append(internalName).append("=").append(BOOLEAN_PATTERN).append("\\s.*").toString();
			else 
				regExpr = new StringBuffer(".*\\s").append(internalName).append("=").append(GENERAL_PATTERN).append(".*").toString();
			
			description = newDescription;
			
			mandatory = newMandatory;			
		}
		
		public String toString() {
			String strType = "type unknown";
			if (type == MainParamsParser.PARAM_TYPE_ALFANUMERIC) strType = "alfanumeric";
			else if (type == PARAM_TYPE_NUMERIC) strType = "numeric";
			else if (type == PARAM_TYPE_GENERAL) strType = "general";
			else if (type == PARAM_TYPE_BOOLEAN) strType = "boolean";

			return new StringBuffer("Param: ")
					.append(name==null ? "null" : name)
					.append(" = ")
					.append(value==null ? "null" : value)
					.append(" >> ")
					.append(description==null ? "null" : description)
					.toString();
		}
	}
	
	/**
	 * Demonstration with five simulated arguments; the regex-like values come back as plain text
	 * because they are matched, not compiled.
	 */
	public static void main(String[] args) {
		
		try {

			
			for(int i=0;i<1;i++) {
				
				String[] argsSim = new String[5];
				
				argsSim[0] = "-param1=([\\\\_/:.a-zA-Z0-9]*)";
				argsSim[1] = "-param2=hola/b\\:asdf:.ac";
				argsSim[2] = "-param3=123";
				argsSim[3] = "-param4=([\\\\_/:.a-z^^A-Z0-9]*)Main";
				argsSim[4] = "-param5=true";
	
				MainParamsParser mainParams = new MainParamsParser();
				
				mainParams.addParamDef("-param1","Parametro 1",PARAM_TYPE_GENERAL,false);
				mainParams.addParamDef("-param2","Parametro 2",PARAM_TYPE_ALFANUMERIC,false);
				mainParams.addParamDef("-param3","Parametro 3",PARAM_TYPE_NUMERIC,true);
				mainParams.addParamDef("-param4","Parametro 4",PARAM_TYPE_GENERAL,false);
				mainParams.addParamDef("-param5","Parametro 5",PARAM_TYPE_BOOLEAN,true);
				Map outParams = mainParams.parseParams(argsSim);
				
				if (mainParams.areValid()) {
					System.out.println(new StringBuffer("Param1 = '").append(mainParams.getParam("-param1")).append("'").toString());
					System.out.println(new StringBuffer("Param2 = '").append(mainParams.getParam("-param2")).append("'").toString());
					System.out.println(new StringBuffer("Param3 = '").append(mainParams.getParam("-param3")).append("'").toString());
					System.out.println(new StringBuffer("Param4 = '").append(mainParams.getParam("-param4")).append("'").toString());
					System.out.println(new StringBuffer("Param5 = '").append(mainParams.getParam("-param5")).append("'").toString());
					
					System.out.println(" \r\n\r\n");
									
					Iterator it = outParams.entrySet().iterator();
					while (it.hasNext()) {
						
						Map.Entry me = (Map.Entry)it.next();
						System.out.println(new StringBuffer().append(me.getKey()).append("=").append(me.getValue()).toString());						
					}
				}
				else  System.out.println(new StringBuffer("Usage:\r\n").append(mainParams.getParamsUsageMessage()).toString());
			}
			
		} 
		catch (Exception ex) {
			ex.printStackTrace(System.out);
			System.out.println(ex.toString());
		}
	}
}
