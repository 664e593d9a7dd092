/*
 * Models one search condition: a name, a display description, an operator code and zero or more
 * values, and renders it as text. The operator code indexes _operatorDefs to get its text, and
 * each value is held in an inner pair of code and value text. getValue builds a condition-like
 * string from the description, the operator and the quoted values. getDescription and toString
 * share _composeDescription, which starts from the name and differs only in whether it shows the
 * description and the raw code:value pairs. AbstractSearchPersist.printParametersDebugInfo and
 * SearchParameters.toString print parameters through toString.
 */
package com.solmevo.r01f.rpcdispatcher.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchParameter{
	/**
	 * Define las constantes para definir el tipo de operador de cada una de las condiciones de busqueda
	 * (su texto esta en _operatorDefs):
	 *  
	 * OPERATOR_EQ   → "="
	 * OPERATOR_NEQ  → "<>"
	 * OPERATOR_GT   → ">"
	 * OPERATOR_GTE  → ">="
	 * OPERATOR_LT   → "<"
	 * OPERATOR_LTE  → "<="
	 * OPERATOR_LIKE → "LIKE" 
	 * OPERATOR_BETWEEN → "BETWEEN"
	 */
	public static final int OPERATOR_EQ = 0 ;
	public static final int OPERATOR_NEQ = 1 ;
	public static final int OPERATOR_GT =	2 ;
	public static final int OPERATOR_GTE =3 ;
	public static final int OPERATOR_LT = 4 ;
	public static final int OPERATOR_LTE= 5 ;
	public static final int OPERATOR_LIKE=6 ;
	public static final int OPERATOR_BETWEEN=7;
	/**
	 * OPERATOR_ANY → "ANY"
	 */
	public static final int OPERATOR_ANY=8;
	/**
	 * OPERATOR_ALL → "ALL"
	 */
	public static final int OPERATOR_ALL=9;
	/**
	 * Positions match the OPERATOR_ constants, and every renderer reads _operator as an index
	 * here, so only codes 0 to 9 have text.
	 */
	private static final String[] _operatorDefs={ "=","<>",">",">=","<","<=","LIKE","BETWEEN","ANY","ALL"  };
	private String _name=null;
	private String _description=null;
	private int _operator = OPERATOR_EQ;
	/**
	 * Stays null until a constructor receives at least one non-null value; each renderer checks
	 * for null and then prints no values.
	 */
	private List _value=null;
	
	private class SearchParameterValue {
		private String _code;
		private String _value;
		public SearchParameterValue() {
			super();
		}
		public SearchParameterValue(String newValue) {
			this();
			this._value = newValue;
		}
		public SearchParameterValue(String newCod,String newValue) {
			this();
			this._code = newCod;
			this._value = newValue;
		}
		/**
		 * Code wins when non-empty, then value when non-empty, else null; e.g. code "A1" with
		 * value "Alpha" gives "A1", code "" with value "x" gives "x".
		 */
		public String getValue() {
			if(_code!=null && _code.length()>0) {
				return _code;
			} else if(_value!=null && _value.length()>0) {
				return _value;
			} else {
				return null;
			}
		}
		/**
		 * Prefers the value text, checked only for null, so an empty value still wins over a code;
		 * with neither it gives the empty string rather than null.
		 */
		public String getDescription() {
			if(_value!=null) {
				return _value;
			} else if(_code!=null) {
				return _code;
			} else {
				return "";
			}
		}
		/**
		 * Nulls print as empty, so a pair holding only value "x" gives ":x" and an empty pair
		 * gives ":".
		 */
		public String toString () {
			return new StringBuffer(_code==null?"":_code).append(":")
							 .append(_value==null?"":_value).toString();
		}
	}
	public SearchParameter() {
		super();
	}
	/**
	 * A null or empty name throws; a null description falls back to the name, so _description is
	 * never null after this constructor.
	 */
	public SearchParameter(String newParameterName, String newParameterDescription) {
		this();
		if(newParameterName==null || 
				  newParameterName.length()<=0) {
				throw new IllegalArgumentException("Error en el constructor del objeto SearchParameter: Uno de los parametros de entrada no es valido");
		}
		
		this._name = newParameterName;
		this._description = newParameterDescription;
		if(this._description==null) this._description = newParameterName;
	}
	public SearchParameter(String newParameterName, String newParameterDescription, int newOperator) {
		this(newParameterName,newParameterDescription);
		this._operator = newOperator;
	}
	/**
	 * A null value leaves _value null instead of adding an entry.
	 */
	public SearchParameter(String newParameterName, String newParameterDescription, int newOperator, String newValue) {
		this(newParameterName,newParameterDescription,newOperator);
		if(newValue==null) return;
		if(_value==null) {
			_value = new ArrayList();
		}
		_value.add(new SearchParameterValue(newValue));
	}
	/**
	 * newValue becomes the inner code and newValueDescription its value text, so getValue quotes
	 * newValue while getDescription shows the description.
	 */
	public SearchParameter(String newParameterName, String newParameterDescription, int newOperator, String newValue, String newValueDescription) {
		this(newParameterName,newParameterDescription,newOperator);
		if(newValue==null) return;
		if(_value==null) {
			_value = new ArrayList();
		}
		_value.add(new SearchParameterValue(newValue,newValueDescription));
	}
	
	/**
	 * A null or empty array adds nothing; null elements are still added, and getValue then appends
	 * them as 'null' through StringBuffer.append.
	 */
	public SearchParameter (String newParameterName, String newParameterDescription, int newOperator, String[] newValues) {
		this(newParameterName,newParameterDescription,newOperator);
		if(newValues==null ||
		   newValues.length==0) return;
		if(_value==null) {
			_value = new ArrayList();
		}
		for(int i=0; i<newValues.length; i++) {
			_value.add(new SearchParameterValue(newValues[i]));	
		}		
	}
	/**
	 * The length check runs only after the values check, so null or empty values pass with any
	 * descriptions array; otherwise a null or differently sized descriptions array throws.
	 */
	public SearchParameter(String newParameterName, String newParameterDescription, int newOperator, String[] newValues, String[] newValuesDescriptions) {
		this(newParameterName,newParameterDescription,newOperator);
		if(newValues==null ||
		   newValues.length==0) return;
		if(newValuesDescriptions==null ||
		   newValues.length!=newValuesDescriptions.length) {
			throw new IllegalArgumentException("Error al establecer el parametro de busqueda: Se intenta crear un parametro de busqueda multiple complejo (valor:descripcion) pero la lista de valoresv no tiene el mismo tama\u00f1o que la lista de descripciones del valor");
		}
		if(_value==null) {
			_value = new ArrayList();
		}
		for(int i=0; i<newValues.length; i++) {
			_value.add(new SearchParameterValue(newValues[i],newValuesDescriptions[i]));	
		}		
	}
	/**
	 * Trace: description "Code", operator OPERATOR_EQ, values "A" and "B" give "Code = 'A','B'";
	 * with no values the result ends in "Code = " with its trailing space.
	 */
	public String getValue () {
		StringBuffer sb = new StringBuffer("");
		if(_description!=null) sb.append(_description);
		sb.append(new StringBuffer(" ").append(_operatorDefs[_operator]).append(" ").toString());
		if(_value!=null) {
			SearchParameterValue currValue = null; 
			for(Iterator i = _value.iterator();i.hasNext();) {
				currValue = (SearchParameterValue)i.next();
				sb.append(new StringBuffer("'").append(currValue.getValue()).append("'").toString());
				if(i.hasNext()) sb.append(",");
			}
		}
		return sb.toString();
	}
	public String getDescription () {
		return _composeDescription(false);
	}
	public String toString() {
		return _composeDescription(true);
	}
	/**
	 * With true, name "cod", description "Code", OPERATOR_LIKE and one value with code "A1" and
	 * text "Alpha" give "cod [Code] LIKE A1:Alpha"; with false the same gives "cod LIKE Alpha".
	 * After the default constructor, name and description are null, so the text starts with " = ".
	 */
	private String _composeDescription(boolean showParamDescription) {
		StringBuffer sb = new StringBuffer("");
		if(_name!=null) sb.append(_name);
		if(showParamDescription && _description!=null) sb.append(new StringBuffer(" [").append(_description).append("]").toString());
		sb.append(new StringBuffer(" ").append(_operatorDefs[_operator]).append(" ").toString());
		if(_value!=null) {
			SearchParameterValue currValue = null; 
			for(Iterator i = _value.iterator();i.hasNext();) {
				currValue = (SearchParameterValue)i.next();
				if(showParamDescription) {
					sb.append(currValue.toString());
				} else {
					sb.append(currValue.getDescription());
				}
				if(i.hasNext()) sb.append(",");
			}
		}
		return sb.toString();
	}
}
