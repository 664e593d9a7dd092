package com.solmevo.r01f.jvt;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.CollectionConverterException;
import com.solmevo.r01f.util.CollectionUtils;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.marshalling.ClassMap;
import com.solmevo.r01f.xml.marshalling.MemberMap;
import com.solmevo.r01f.xml.marshalling.XOMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import lombok.NoArgsConstructor;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Esta clase calcula la diferencia entre dos jerarquias de objetos en función de un mapa de clases.
 * Dados dos objetos que tienen una forma/estructura similar, obtiene el plan de ejecución con las
 * operaciones necesarias para transformar el objeto S1 (antiguo/fuente) en el objeto S2 (nuevo/final).
 * El resultado es el plan o secuencia de operaciones a realizar, una lista de instancias
 * de la clase PlanTableOperation, que contiene la operación a realizar y sus argumentos: un
 * objeto padre (si existe, el padre del objeto que se está procesando) y un objeto hijo (el
 * objeto que se está procesando).
 * <pre class='brush:java'>
 *    +-------------+
 *    | Objeto Padre|
 *    +-------------+
 *       | uno a
 *       | muchos
 *    +--V----------+
 *    | Tipo Hijo   |
 *    +-------------+
 *       | uno a
 *       | muchos
 *       |
 *    +--V------------+
 *    | Hijo Concreto |
 *    +---------------+
 * </pre>
 * El cálculo de diferencias se realiza de la siguiente forma:
 *  - Si no existe el objeto nuevo, la operación es el borrado del objeto antiguo (OPERATION_DELETE)
 *  - Recursivamente para cada uno de los miembros dependientes del objeto (objetos o colecciones) que
 *    no sean estáticos, transient, ni de tipo primitivo o inmutable, se procesan los objetos dependientes:
 *     - Los arrays, listas y mapas se convierten a mapas indexados por el oid de los objetos contenidos
 *       y se procesan los objetos nuevos, borrados y existentes.
 *     - Para cada objeto dependiente, según la relación con el padre (ninguna, agregación o composición):
 *        1.- Si existen ambos objetos y el oid ha cambiado se borra/desenlaza el antiguo y se
 *            inserta/enlaza el nuevo.
 *        2.- Si no existe objeto antiguo el objeto es nuevo: inserción, link o addComposition
 *        3.- Si no existe objeto nuevo el objeto se ha borrado: borrado, unlink o deleteComposition
 *        Si existen ambos objetos y su estado difiere se añade la actualización del estado
 *        (OPERATION_UPDATE_STATE) salvo que la última operación sea un borrado.
 *        Salvo en las relaciones de agregación, se procesan recursivamente los miembros del objeto.
 *  - Si el estado de los dos objetos raiz difiere, se añade al principio del plan la actualización del estado.
 */
@NoArgsConstructor
public class JVTComparator {
/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTANTES
/////////////////////////////////////////////////////////////////////////////////////////
	// Indica si se debe trazar la ejecución
	private static boolean DEBUG = R01FLog.getLogLevel("r01f.jvt").intValue() != Level.OFF.intValue();
/////////////////////////////////////////////////////////////////////////////////////////
//  INSTANCE VARIABLES
/////////////////////////////////////////////////////////////////////////////////////////
	private XOMap _map = null;			// Mapa de clases (JVT base)
	private LinkedList _theList = null;	// Lista de operaciones
	private int _theListIndex = 0;		// Indice para recorrer la lista
/////////////////////////////////////////////////////////////////////////////////////////
//  OBJECT STATE METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * @param JVTBase El mapa de clases que define la estructura jerárquica de
	 * JVT tal y como está definida en el documento de definición de clases
	 * @param objS1 El objeto jerarquía antiguo/fuente
	 * @param objS2 El objeto jerarquía nueva/final
	 * @throws JVTComparatorException
	 */
	public JVTComparator(final XOMap JVTBase,final Object objS1,final Object objS2) throws JVTComparatorException {
		this();
		doComparision(JVTBase,objS1,objS2);
	}
	/**
	 * Muestra el plan
	 */
	public String composeDebugInfo() {
		StringBuffer sb = new StringBuffer("");
		// The whole plan is listed, and the cursor is left where it was
		int cursor = _theListIndex;
		_theListIndex = 0;
		try {
			PlanTableOperation operation = nextOperation();
			while (operation != null) {
				sb.append(operation.toString());
				if (operation.args != null) {
					if (operation.args.length == 1) {
						// getObjectOid can throw for unmapped classes; the catch below then stops
						// the listing and appends the error message.
						sb.append(new StringBuffer(" OIDs = ").append(operation.args[0] != null ? getObjectOid(operation.args[0]) : "{obj null}").toString());
					} else if (operation.args.length == 2) {
						sb.append(new StringBuffer(" OIDs = ").append(operation.args[0] != null ? getObjectOid(operation.args[0]) : "{obj null}").append(",")
														  .append(operation.args[1] != null ? getObjectOid(operation.args[1]) : "{obj null}").toString());
					}
				}
				sb.append("\r\n");
				// next
				operation = nextOperation();
			}
		} catch(JVTComparatorException jvtEx) {
			jvtEx.printStackTrace(System.out);
			sb.append(jvtEx.getMessage());
		}
		_theListIndex = cursor;
		return sb.toString();
	}
	/**
	 * Muestra el plan
	 */
	public static String composeDebugInfo(final List planList) {
		if (planList == null) return "No ops";
		//
		StringBuffer sb = new StringBuffer("Operations:\r\n");
		PlanTableOperation po = null;
		Iterator it = planList.iterator();
		while(it.hasNext()) {
			po = (PlanTableOperation)it.next();
			sb.append(new StringBuffer("\t").append(po.toString()).toString());
			sb.append("\r\n");
		}
		//
		return sb.toString();
	}
	/**
	 * Reinicia la lista de operaciones
	 */
	public void reset() {
		// reset drops the plan itself, not just the cursor; getPlanTable returns null until
		// doComparision runs again.
		this._theList = null;
		this._theListIndex = 0;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  LOGIC METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Método público para realizar la comparación de dos objetos raiz
	 * @param JVTBase El mapa de clases que define la estructura jerárquica de
	 *			      JVT tal y como está definida en el documento de definición de clases
	 * @param objS1 El objeto jerarquía antiguo/fuente
	 * @param objS2 El objeto jerarquía nueva/final
	 */
	public void doComparision(final XOMap JVTBase,final Object objS1,final Object objS2) throws JVTComparatorException {
		// Guarda el mapa de clases
		this._map = JVTBase;
		if (this._map == null) {
			throw new JVTComparatorException("Error al iniciar la comparacion: El mapa de definicion de clases es nulo!!!");
		}
		// Comparar
		if (objS1 == null && objS2 == null) {
			throw new JVTComparatorException("Los objetos a comparar no pueden ambos ser nulos");
		} else {
			if (DEBUG) R01FLog.to("r01f.jvt").finest("Iniciando la comparacion...");
			// With only objS2 null the whole plan is a single delete of objS1, and no nested
			// members are visited.
			if (objS2 == null) {							// El objeto "hijo" destino no se especifica.
				this._theList = new LinkedList();		// La operación es la eliminación del objeto
				this._theList.add(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE,
														 new Object[]{objS1}));
			} else {								// El estado del objeto debe actualizarse si hay cambios
				// (1) Procesar recursivamente los miembros objetos dependientes
				this._theList = this._processObjMembers(objS1,objS2);
				// (2) Obtener si hay diferencia de estado entre los dos objetos comparados
				// Para ello es necesario interrogar en el documento de mapeo
				if (objS1 != null && objS2 != null) {
					// (a) Obtener el nombre de la clase en la definición del plan
					Class objClassDef = objS1 != null ? objS1.getClass() : objS2.getClass();
					ClassMap classMap = this._map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(objClassDef.getName()));
					// (b) Ver si están en el mismo estado: si difieren añadir al plan la actualización del estado
					MemberMap difMember = this._areInSameState(objS1,objS2,classMap);
					if (difMember != null) {
						if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\t ooooooo actualizando el estado del objeto padre (difieren en el miembro ").append(difMember.name).append(")").toString());
						// The null parent marks the root update; nested updates carry their parent
						// as args[0].
						this._theList.addFirst(new PlanTableOperation(PlanTableOperation.OPERATION_UPDATE_STATE,
																      new Object[]{null,objS2}));
					}
				} else if (objS1 == null) {		// objeto nuevo
					this._theList.addFirst(new PlanTableOperation(PlanTableOperation.OPERATION_INSERT_NEW,
									 							  new Object[]{objS2}));
					return;
				}
			}
		}
	}
	/**
	 * La lista de operaciones obtenida está formada por nodos de
	 * operaciones (instancias de PlanTableOperation). Este método
	 * retorna el siguiente nodo
	 * Este método se usa para recorrer la lista
	 * @return El siguiente nodo de la lista o null si ya no hay más
	 */
	public PlanTableOperation nextOperation() {
		// The cursor is shared with prevOperation; composeDebugInfo leaves it where it was.
		if (this._theList == null || this._theListIndex < 0 || this._theListIndex >= this._theList.size()) return null;
		return (PlanTableOperation)this._theList.get(this._theListIndex++);
	}
	/**
	 * La lista de operaciones obtenida está formada por nodos de
	 * operaciones (instancias de PlanTableOperation). Este método
	 * retorna el nodo anterior
	 * Este método se usa para recorrer la lista
	 * @return El nodo anterior de la lista o null si no hay
	 */
	public PlanTableOperation prevOperation() {
		// _theListIndex points one past the last returned node; prevOperation returns that same
		// node again after a nextOperation.
		if (this._theList == null || this._theListIndex <= 0 || this._theListIndex > this._theList.size()) return null;
		return (PlanTableOperation)this._theList.get(--this._theListIndex);
	}
	/**
	 * Método para recorrer toda la lista de operaciones sin mantener el puntero
	 * Hay que recordar que la lista no es un array
	 * @return El iterador sobre la lista o null si no hay lista
	 */
	public Iterator getPlanTableIterator() {
		if (this._theList != null) {
			return this._theList.iterator();
		}
		return null;
	}
	/**
	 * Obtiene la lista de operaciones
	 * @return La lista de operaciones
	 */
	public List getPlanTable() {
		return this._theList;
	}
	/**
	 * Obtiene el OID del objeto
	 * @param obj el objeto
	 * @return El valor del OID del objeto o null si la clase no define un miembro OID
	 * @throws JVTComparatorException Si el objeto es nulo o su clase no está en el documento de mapeo
	 * @throws JVTComparatorException Si no se puede acceder al miembro OID
	 */
	public Object getObjectOid(Object obj) throws JVTComparatorException {
		if (obj == null) throw new JVTComparatorException("No se puede obtener el valor del miembro oid de un objeto null");
		// (a) Obtener el nombre de la clase en la definición del plan
		String className = ReflectionUtils.getClassNameFromCompleteClassName(obj.getClass().getName());
		ClassMap objClassMap = this._map.getClassFromClassName(className);
		if (objClassMap == null) {
			throw new JVTComparatorException(new StringBuffer("No se ha definido la clase ").append(obj.getClass().getName()).append(" en el documento de mapeo. Revisalo!").toString());
		}
		// (b) Obtener el miembro OID
		MemberMap oidMember = objClassMap.getOIDMember();
		// A class without an OID member is logged and yields null rather than failing.
		if (oidMember == null) {
			R01FLog.to("r01f.jvt").warning(new StringBuffer("No se ha definido ningun miembro OID para la clase ").append(obj.getClass().getName()).append(" en el documento de mapeo. Revisalo!").toString());
			return null;
		}
		// (c) Obtener su valor
		try {
			// Reads the field directly (false), unlike _processObject, which honours the class
			// useAccessors setting.
			return ReflectionUtils.getMemberValue(obj,oidMember.name,false);
		} catch (ReflectionException refEx) {
			throw new JVTComparatorException(new StringBuffer("Error al acceder al miembro ").append(oidMember.name).append(" de la clase ").append(obj.getClass().getName()).append(" para obtener su valor.").toString(),refEx);
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  HELPER METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Este método procesa recursivamente los miembros que sean objetos dependientes
	 * @param objS1 Objeto jerarquía antigua/origen
	 * @param objS2 Objeto jerarquía nueva/destino
	 * @return [LinkedList] El conjunto de operaciones de los miembros de este objeto
	 * @throws JVTComparatorException Si cualquier cosa falla...
	 */
	private LinkedList _processObjMembers(final Object objS1,final Object objS2) throws JVTComparatorException {
		// Entradas erroneas...
		if (objS1 == null && objS2 == null) return null;
		// Obtener la clase de los objetos
		Class objClassDef = objS1 != null ? objS1.getClass() : objS2.getClass();
		// Variables de trabajo
		ClassMap classMap = this._map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(objClassDef.getName()));		// Clase del objeto que se está procesando
		Field[] declaredFields = objClassDef.getDeclaredFields();												// Atributos declarados en el objeto
		Field currField = null;																					// Atributo en curso
		MemberMap currFieldMap = null;
		Object currFieldValue = null;																			// Valor del atributo en curso
		Class currFieldValueClassDef = null;																	// La posible clase del valor del atributo en curso (si es un tipo complejo)
		if (classMap == null) {
			throw new JVTComparatorException(new StringBuffer("La clase ").append(objClassDef.getName()).append(" NO esta en el documento de mapeo. Revisalo!").toString());
		}
		// Iterar sobre todos los atributos/miembros del objeto
		try {
			if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("Procesando los miembros del objeto: ").append(classMap.name).toString());
			LinkedList outPlan = new LinkedList();
			String traza = null;
			for (int f=0; f < declaredFields.length; f++) {
				currField = declaredFields[f];
				currFieldMap = classMap.getMember(currField.getName());
				// Estado del atributo
				traza = new StringBuffer("\tmiembro '").append(currField).append("': ").toString();
				// Static final fields are skipped before the mapping lookup, so they need no
				// MemberMap; other statics still must be mapped or the next check throws.
				if ( ((currField.getModifiers() & Modifier.STATIC) != 0) && ((currField.getModifiers() & Modifier.FINAL) != 0) ) {
					traza += "[static final] > NO se compara!";
					if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
				} else {
					// Every non-constant declared field must have a MemberMap, otherwise the whole
					// comparison fails. Inherited fields are not visited because only
					// getDeclaredFields is used.
					if (currFieldMap == null) {
						throw new JVTComparatorException(new StringBuffer("El miembro ").append(currField.getName()).append(" NO se ha definido en la clase ").append(objClassDef.getName()).append(". Revisa el documento de mapeo").toString());
					}
					if ( ((currField.getModifiers() & Modifier.STATIC) != 0) || (currFieldMap.isTransient == true)) {
						traza += "[est\u00e1tico/transient] > NO se compara!";
						if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
					} else {
						currFieldValueClassDef = currField.getType();
						// Primitive and immutable members produce no plan operations; their
						// changes are detected only by _areInSameState on the owning object.
						if (ReflectionUtils.isFinalInmutable(currFieldValueClassDef)) {
							traza += "[tipo primitivo o inmutable] > NO hacer nada";
							if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
						} else {
							// Leer el valor del miembro del objeto antiguo y el nuevo
							Object jvtS1 = objS1 != null ? ReflectionUtils.getMemberValue(objS1,currFieldMap.name,false) : null;
							Object jvtS2 = objS2 != null ? ReflectionUtils.getMemberValue(objS2,currFieldMap.name,false) : null;
							boolean isArray = ReflectionUtils.isArray(currFieldValueClassDef);
							boolean isMap = ReflectionUtils.isMap(currFieldValueClassDef);
							boolean isList = ReflectionUtils.isList(currFieldValueClassDef);
							// Anything not an array, Map or List is treated as a single nested
							// object and passed to _processObject with objS2 as the parent.
							if (!isArray && !isMap && !isList) {
								traza += new StringBuffer("[tipo complejo: ]").append(currFieldValueClassDef.getName()).toString();
								if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
								// El miembro es un objeto que puede ser nulo o no...
								// (a) Si ambos miembros antiguo y nuevo son no nulos
								// (b) Si el miembro "hijo" en S1 es NULO y en S2 es NO NULO el objeto es nuevo
								// (c) Si el miembro "hijo" en S2 es NULO y en S1 es NO NULO el objeto ha sido borrado
								LinkedList tempPlan = this._processObject(objS2,currField,jvtS1,jvtS2);
								if (tempPlan != null) {
									outPlan.addAll(tempPlan);
								}
							} else {
								traza += new StringBuffer("[tipo complejo: ]").append(isArray ? "Array" : "").append(isMap ? "Map" : "").append(isList ? "List" : "").toString();
								if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
								// El miembro contiene múltiples objetos que pueden estar modificados (array/colección-lista/colección-map)
								LinkedList tempPlan = this._processSet(objS2,currField,jvtS1,jvtS2);
								if (tempPlan != null) {
									outPlan.addAll(tempPlan);
								}
							}
						}
					}
				}
			}
			return outPlan;
		} catch(ReflectionException refEx) {
			refEx.printStackTrace(System.out);
			throw new JVTComparatorException(new StringBuffer("Error al obtener el valor del miembro ").append(currField.getName()).append(" de la clase ").append(objClassDef.getName()).toString(),refEx);
		}
	}
	/**
	 * El miembro contiene múltiples objetos que pueden estar modificados (array/colección-lista/colección-map)
	 * Se procesan uno por uno
	 * @param parentObj El objeto padre
	 * @param parentField El miembro del objeto padre que contiene los objetos
	 * @param objsInS1 Objetos S1 para realizar la comparación
	 * @param objsInS2 Objetos S2 para realizar la comparación
	 * @return LinkedList Conjunto de operaciones
	 */
	private LinkedList _processSet(final Object parentObj,final Field parentField,final Object objsInS1,final Object objsInS2) throws JVTComparatorException {
		// parentObj is dereferenced directly, so this method must only be called with a non-null
		// parent; _processObjMembers passes objS2, which is null when a nested object was deleted.
		Class parentObjClassDef = parentObj.getClass();
		ClassMap parentObjClassMap = this._map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(parentObjClassDef.getName()));
		if (parentObjClassMap == null) {
			throw new JVTComparatorException(new StringBuffer("La clase ").append(parentObjClassDef.getName()).append(" NO esta en el documento de mapeo. Revisalo!").toString());
		}
		MemberMap parentMember = (MemberMap)parentObjClassMap.members.get(parentField.getName());
		if (parentMember == null) {
			throw new JVTComparatorException(new StringBuffer("En la definici\u00f3n de la clase ").append(parentObjClassDef.getName()).append(" NO se encuentra un miembro ").append(parentField.getName()).append(". Revisalo!").toString());
		}
		// Obtener la clase de los objetos contenidos en el miembro del padre
		if (parentMember.dataTypeName == null) {
			throw new JVTComparatorException(new StringBuffer("No se ha definido el tipo de datos contenido en la coleccion ").append(parentField.getName()).append(" del objeto ").append(parentObjClassDef.getName()).append(". Revisa el documento de mapeo").toString());
		}
		ClassMap childObjClassMap = this._map.getClassFromClassName(parentMember.dataTypeName);
		if (childObjClassMap == null) {
			throw new JVTComparatorException(new StringBuffer("La clase ").append(parentMember.dataTypeName).append(" de la coleccion ").append(parentField.getName()).append(" NO esta en el documento de mapeo. Revisalo!").toString());
		}
		// When the child class defines no OID member, oidMemberName is null and the conversion
		// utilities decide how entries are keyed.
		String oidMemberName = childObjClassMap.getOIDMember() != null ? childObjClassMap.getOIDMember().name : null;
		boolean useAccessors = childObjClassMap.useAccessors;
		// Convertir el contenido del padre en un mapa para obtener
		// las operaciones a realizar sobre cada uno de los objetos
		Map objsMapInS1 = null;
		Map objsMapInS2 = null;		// El oid es el nombre del atributo del objeto hijo que el archivo de Mapeo define como tal
		try {
			// El objeto "padre" es un array: Convertir el array a un mapa  para obtener el cambio
			if (parentMember.collection == 0) {
				if (DEBUG) R01FLog.to("r01f.jvt").fine("\t\tarray de objetos... convertir a un mapa");
				objsMapInS1 = CollectionUtils.convertArrayIntoMap(objsInS1,oidMemberName,useAccessors);
				objsMapInS2 = CollectionUtils.convertArrayIntoMap(objsInS2,oidMemberName,useAccessors);
			}
			// El objeto "padre" es una colección/List: Convertir la lista a un mapa
			else if (parentMember.isList()) {
				if (DEBUG) R01FLog.to("r01f.jvt").fine("\t\tlista de objetos... convertir a un mapa");
				objsMapInS1 = CollectionUtils.convertListIntoMap((List)objsInS1,oidMemberName,useAccessors);
				objsMapInS2 = CollectionUtils.convertListIntoMap((List)objsInS2,oidMemberName,useAccessors);
			}
			// El objeto "padre" es un mapa
			else if (parentMember.isMap()) {
				if (DEBUG) R01FLog.to("r01f.jvt").fine("\t\tmapa de objetos...");
				objsMapInS1 = (Map)objsInS1;
				objsMapInS2 = (Map)objsInS2;
			}
		} catch (CollectionConverterException ccEx) {
			throw new JVTComparatorException(new StringBuffer("Error al pasar la coleccion a mapa: ").append(ccEx.getMessage()).toString(),ccEx);
		}
		LinkedList outPlan = new LinkedList();
		// ****************************************************************
		// Ahora que se tienen 2 mapas de objetos es necesario procesar cada objeto individualmente
		// mirando si ha cambiado dicho objeto o no...
		if (DEBUG) R01FLog.to("r01f.jvt").finest("\t\tobtener los cambios en el mapa: objetos a\u00f1adidos, eliminados y existentes");
		// changes[0] holds keys only in S2 (new), changes[1] keys only in S1 (deleted), changes[2]
		// keys in both. Inserts are planned before deletes and deletes before updates, so the plan
		// order follows this sequence.
		Collection[] changes = CollectionUtils.obtainChangesInMap(true,objsMapInS1,objsMapInS2);
		if (changes != null) {
			// [1]	Procesar objetos nuevos
			if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\tprocesando objetos nuevos........").append(changes[0] == null ? 0 : changes[0].size()).toString());
			// The same _processSubSet handles all three key sets; whether an entry becomes an
			// insert, delete or update is decided in _processObject by which of the two looked-up
			// objects is null.
			LinkedList insertOps = this._processSubSet(parentObj,parentField,changes[0],objsMapInS1,objsMapInS2);
			if (insertOps != null) {
				outPlan.addAll(insertOps);
			}
			// [2]	Procesar objetos borrados
			if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\tprocesando objetos borrados......").append(changes[1] == null ? 0 : changes[1].size()).toString());
			LinkedList deleteOps = this._processSubSet(parentObj,parentField,changes[1],objsMapInS1,objsMapInS2);
			if (deleteOps != null) {
				outPlan.addAll(deleteOps);
			}
			// [3]	Procesar existentes
			if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\tprocesando objetos existentes....").append(changes[2] == null ? 0 : changes[2].size()).toString());
			LinkedList updateOps = this._processSubSet(parentObj,parentField,changes[2],objsMapInS1,objsMapInS2);
			if (updateOps != null) {
				outPlan.addAll(updateOps);
			}
		}
		return outPlan;
	}
	/**
	 * Procesa los objetos de los dos mapas correspondientes a las claves indicadas, comparando sus estados y añadiendo
	 * las operaciones a realizar
	 * @param parentObj El objeto "Padre" del objeto "Hijo" que se está procesando
	 * @param parentField El miembro del objeto padre que contiene los objetos
	 * @param keys Las claves de los objetos a procesar
	 * @param objsMapInS1 El mapa original (antiguo) de objetos
	 * @param objsMapInS2 El mapa nuevo de objetos
	 * @return Las operaciones o null si no hay claves
	 * @throws JVTComparatorException Si cualquier cosa falla...
	 */
	private LinkedList _processSubSet(final Object parentObj,final Field parentField,final Collection keys,final Map objsMapInS1,final Map objsMapInS2) throws JVTComparatorException {
		if (keys == null || keys.size() == 0) return null;
		LinkedList outPlan = new LinkedList();
		Object key = null;
		Object objInS1 = null;
		Object objInS2 = null;
		LinkedList currObjOperations = null;
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			key = it.next();
			// objInS1 and objInS2 are not reset per key, so when one map is null the value from
			// the previous key is kept for that side.
			if (objsMapInS1 != null) objInS1 = objsMapInS1.get(key);
			if (objsMapInS2 != null) objInS2 = objsMapInS2.get(key);
			currObjOperations = this._processObject(parentObj,parentField,objInS1,objInS2);
			if (currObjOperations != null) {
				outPlan.addAll(currObjOperations);
			}
		}
		return outPlan;
	}
	/**
	 * Procesa un objeto dependiente.
	 * Los objetos en S1 y S2 deben ser de la misma clase; si no lo son se lanza una excepción
	 * @param parentObj El objeto padre
	 * @param parentField El miembro del objeto padre que contiene el objeto
	 * @param objS1 Objeto S1
	 * @param objS2 Objeto S2
	 * @return Las operaciones que hay que realizar para transformar el objeto S1 en S2
	 */
	private LinkedList _processObject(final Object parentObj,final Field parentField,final Object objS1,final Object objS2) throws JVTComparatorException {
		if (objS1 == null && objS2 == null) return null;
		// Ambos objetos hijos deben ser de la misma clase
		if (objS1 != null && objS2 != null && !objS1.getClass().equals(objS2.getClass())) {
			throw new JVTComparatorException(new StringBuffer("Los objetos a comparar no son de la misma clase!!!: ").append(objS1.getClass().getName()).append("-").append(objS2.getClass().getName()).toString());
		}
		// Obtener la clase de los objetos
		Class objClassDef = objS1 != null ? objS1.getClass() : objS2.getClass();
		ClassMap classMap = this._map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(objClassDef.getName()));
		if (classMap == null) {
			throw new JVTComparatorException(new StringBuffer("La clase ").append(objClassDef.getName()).append(" NO esta en el documento de mapeo. Revisalo!").toString());
		}
		int relationWithParent = -1;						// Dependencia con el objeto padre, por defecto no hay relación definida
		LinkedList outPlan = new LinkedList();
		String traza = null;
		if (parentObj != null) {
			Class parentObjClassDef = parentObj.getClass();
			ClassMap parentObjClassMap = this._map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(parentObjClassDef.getName()));
			if (parentObjClassMap == null) {
				throw new JVTComparatorException(new StringBuffer("La clase ").append(parentObjClassDef.getName()).append(" NO esta en el documento de mapeo. Revisalo!").toString());
			}
			MemberMap parentMember = (MemberMap)parentObjClassMap.members.get(parentField.getName());
			if (parentMember == null) {
				throw new JVTComparatorException(new StringBuffer("En la definici\u00f3n de la clase ").append(parentObjClassDef.getName()).append(" NO se encuentra un miembro ").append(parentField.getName()).append(". Revisalo!").toString());
			}
			relationWithParent = parentMember.relation;
			if (objS1 != null && objS2 != null) {
				// Saber si estos objetos han cambiado (cambio en el valor del oid): El oid está definido en el fichero de mapeo
				String oidMemberName = classMap.getOIDMember() != null ? classMap.getOIDMember().name : null;
				// The OID can come from a mapped member or, when none is mapped, from a
				// no-argument accessor method.
				String oidAccessorMethod = classMap.getOidAccessorMethodName();
				boolean useAccesorsLocal = classMap.useAccessors;
				if (oidMemberName == null && oidAccessorMethod == null) {
					traza = "\t\t\t          >> No se define un miembro OID... pasar...";
				} else {
					traza = new StringBuffer("\t\t\tObjeto modificado >> Ver si ha cambiado el oid '").append(oidMemberName).append("->>>").toString();
					Object oidS1 = null;
					Object oidS2 = null;
					try {
						if (oidMemberName != null) {
							oidS1 = ReflectionUtils.getMemberValue(objS1,oidMemberName,useAccesorsLocal);
							oidS2 = ReflectionUtils.getMemberValue(objS2,oidMemberName,useAccesorsLocal);
						} else if (oidAccessorMethod != null) {
							oidS1 = ReflectionUtils.invokeMethod(objS1,oidAccessorMethod,null,null);
							oidS2 = ReflectionUtils.invokeMethod(objS2,oidAccessorMethod,null,null);
						}
					} catch(ReflectionException refEx) {
						throw new JVTComparatorException(new StringBuffer("Error al obtener el oid del objeto dependiente ").append(objClassDef.getName()).append(": ").append(refEx.getMessage()).toString(),refEx);
					} catch(Throwable th) {
						th.printStackTrace(System.out);
						throw new JVTComparatorException(new StringBuffer("Error al obtener el oid del objeto dependiente ").append(objClassDef.getName()).append(": ").append(th.getMessage()).toString());
					}
					// An OID that reads as null (not yet persisted) differs from any other one
					if (oidS1 == null ? oidS2 == null : oidS1.equals(oidS2)) {
						traza += new StringBuffer("S1=").append(oidS1).append(" - S2=").append(oidS2).append(" >>> el oid NO ha cambiado... NO hay que cambiar relaciones").toString();
						if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
					} else {
						// El oid no se actualiza: se sustituye el objeto antiguo por el nuevo
						// según el tipo de relación con el padre
						traza += new StringBuffer("S1=").append(oidS1).append(" - S2=").append(oidS2).append(" >>> el oid ha cambiado... la operacion depende del tipo de relacion").toString();
						// Relation codes: -1 means no relation, 1 aggregation, 0 composition. A
						// changed OID is planned as removal of the old object followed by addition
						// of the new one, in that order.
						if (relationWithParent == -1) {
							traza += "\t\t\t\tNo se define relacion padre-hijo: Borrar el objeto antiguo e insertar el nuevo";
							// Delete the old object
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE,new Object[]{objS1}));	// objeto anidado
							// Insert the new one
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_INSERT_NEW,new Object[]{objS2}));			// objeto anidado
						} else if (relationWithParent == 1) {
							traza += "\t\t\t\trelacion AGGREGATION: Unlink del objeto antiguo y Link del objeto nuevo";
							// Unlink the old object
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UNLINK_AGGREGATION,new Object[]{parentObj,objS1}));	// objeto anidado
							// Link the new object
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_LINK_AGGREGATION,  new Object[]{parentObj,objS2}));	// objeto anidado
						} else if (relationWithParent == 0) {
							traza += "\t\t\t\trelacion COMPOSITION: Borrar el objeto antiguo e insertar el nuevo";
							// Delete the old object
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE_COMPOSITION,new Object[]{parentObj,objS1}));	// objeto anidado
							// Insert the new one
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_ADD_COMPOSITION,   new Object[]{parentObj,objS2}));	// objeto anidado
						}
					}
				}
			} else if (objS1 == null && objS2 != null) {
				traza = "\t\t\tObjeto NUEVO >>";
				if (relationWithParent == -1) {
					traza += "No se define relacion padre-hijo: Insertar el nuevo";
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_INSERT_NEW,new Object[]{objS2}));	// objeto anidado
				} else if (relationWithParent == 1) {
					traza += "relacion AGGREGATION: Link del objeto nuevo";
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_LINK_AGGREGATION, new Object[]{parentObj,objS2}));	// objeto anidado
				} else if (relationWithParent == 0) {
					traza += "relacion COMPOSITION: Insertar el nuevo objeto";
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_ADD_COMPOSITION,new Object[]{parentObj,objS2}));	// objeto anidado
				}
			} else if (objS1 != null && objS2 == null) {
				traza = "\t\t\tObjeto BORRADO >>";
				if (relationWithParent == -1) {
					traza += "No se define relacion padre-hijo: Borrar el objeto";
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE,new Object[]{objS1}));	// objeto anidado
				} else if (relationWithParent == 1) {
					traza += "relacion AGGREGATION: UnLink del objeto";
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UNLINK_AGGREGATION,new Object[]{parentObj,objS1}));	// objeto anidado
				} else if (relationWithParent == 0) {
					traza += "relacion COMPOSITION: Borrar el objeto";
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE_COMPOSITION,new Object[]{parentObj,objS1}));	// objeto anidado
				}
			}
		}
		// Debugging...
		if (DEBUG) R01FLog.to("r01f.jvt").finest(traza);
		// Si ambos objetos no son nulos ver si han cambiado algún miembro
		if (objS1 != null && objS2 != null) {
			MemberMap difMember = this._areInSameState(objS1,objS2,classMap);
            if (difMember != null) {
            	// Si la última operación es un borrado no hay que actualizar el estado
            	if (outPlan != null && outPlan.size() > 0) {
            		PlanTableOperation lastOp = (PlanTableOperation)outPlan.getLast();
            		if (lastOp.operation == PlanTableOperation.OPERATION_DELETE
            			|| lastOp.operation == PlanTableOperation.OPERATION_DELETE_COMPOSITION
            			 || lastOp.operation == PlanTableOperation.OPERATION_UNLINK_AGGREGATION) {  								// La operación es un borrado
    					if (DEBUG) R01FLog.to("r01f.jvt").finest("\t\t\t ...NO se actualiza ya que la ultima operaci\u00f3n lanza un borrado");
            		} else { 
            			// La operación NO es un borrado: se ha detectado una modificacion
						if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\t ooooooo actualizando el estado (difieren en el miembro ").append(difMember.name).append(")").toString());
						outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UPDATE_STATE,
													 new Object[]{parentObj,objS2}));
                    }
            	} else if (outPlan != null) {		// La operación es, inicialmente, un actualizar estado
            		if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\t ooooooo actualizando el estado (difieren en el miembro ").append(difMember.name).append(")").toString());
            		outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UPDATE_STATE,
						 new Object[]{parentObj,objS2}));
            	} else {
					if (DEBUG) R01FLog.to("r01f.jvt").finest("\t\t\t ooooooo Ajjjjjjj!");            		
            	}
            } else {
            	// Los objetos están en el mismo estado
            	if (DEBUG) R01FLog.to("r01f.jvt").finest("\t\t\t ooooooo NO ha cambiado el estado del objeto, NO se actualiza!!");
            }
		}
		// Salvo en las relaciones de agregación se procesan recursivamente los miembros del objeto
		if (relationWithParent != 1
			&& objS2 != null) {
			if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\t ...procesando recursivamente el objeto ").append(objS2.getClass().getName()).toString());
			// objS1 may be null here when the object is new; _processObjMembers then reads every
			// member as null on the old side, so all nested objects are planned as new.
			LinkedList otherPlan = this._processObjMembers(objS1,objS2);
			if (otherPlan != null) {
				outPlan.addAll(otherPlan);
			}
		}
		return outPlan;
	}
	/**
	 * Indica si dos objetos están en el mismo estado, es decir, si los valores
	 * de sus atributos son iguales.
	 * Para ello es necesario conocer la definición de la clase de los objetos a comparar
	 * en el archivo de mapeo...
	 * @param objS1 El objeto antiguo a comparar
	 * @param objS2 El objeto nuevo a comparar
	 * @param classMap El objeto con los metadatos de la definición de la clase
	 * @return El miembro que ha modificado el estado o null si no hay ninguno
	 */
	private MemberMap _areInSameState(final Object objS1,final Object objS2,final ClassMap classMap) throws JVTComparatorException {
		if (objS1 == null || objS2 == null) {
			throw new JVTComparatorException("AAAAAAAAAAAAAAAAAAAAAAAAAA!!!!");
		}
		if (classMap == null || classMap.members == null) {
			throw new JVTComparatorException("NO se puede comparar el estado de dos objetos si no se pasa el classMap!!");
		}
		MemberMap currMember = null;															// Miembro en curso definido en el mapeo
		Object currMemberObjS1Value = null;														// Miembro en curso de S1
		Object currMemberObjS2Value = null;														// Miembro en curso de S2
		Iterator it = classMap.members.values().iterator();										// Iterar sobre los miembros
		while(it.hasNext()) {
			currMember = (MemberMap)it.next();
			// Only scalar, non-transient members take part in the state comparison. dataType 14
			// and 15 are excluded as they stand, and collections are compared element by element
			// elsewhere.
			if (currMember.collection == -1													// no es una colección
				&& currMember.dataType != 15
				&& currMember.dataType != 14
				&& currMember.isTransient != true) {															// no es "de transición"
				// Comparar el valor de los miembros de los dos objetos
				boolean areEqual = true;
				try {
					// The members are read as the class's mapping says (useAccessors)
					currMemberObjS1Value = ReflectionUtils.getMemberValue(objS1,currMember.name,classMap.useAccessors);
					currMemberObjS2Value = ReflectionUtils.getMemberValue(objS2,currMember.name,classMap.useAccessors);
					areEqual = this._areObjectsEqual(currMemberObjS1Value,currMemberObjS2Value);
				} catch(ReflectionException refEx) {
					throw new JVTComparatorException(new StringBuffer("Error al comparar el estado de dos objetos (equals): NO se puede acceder al miembro ").append(currMember.name).append(": ").append(refEx.getMessage()).toString(),refEx);
				}
				if (!areEqual) {
					if (DEBUG) R01FLog.to("r01f.jvt").finest(new StringBuffer("\t\t\t\t ...los objetos NO estan en el mismo estado, difieren en el miembro: ").append(currMember.name).append(" --> '").append(currMemberObjS1Value).append("':'").append(currMemberObjS2Value).append("'").toString());
					System.out.println(new StringBuffer("...los valores de ").append(classMap.name).append(".").append(currMember.name).append(" difieren --> '").append(currMemberObjS1Value).append("':'").append(currMemberObjS2Value).append("'").toString());
					// The first differing member found is returned; member iteration order follows
					// the members map, so with several differences the one reported can vary.
					return currMember;		// Retornar el miembro que ha indicado el cambio de estado
				}
			}
		}
		return null; 	// Ningún miembro ha indicado un cambio de estado: Los objetos están en el mismo estado
	}
	/**
	 * Indica si dos objetos tienen el mismo valor.
	 * Las fechas se comparan formateadas con precisión de segundos y un string
	 * vacío se considera igual a null
	 * @param obj1 Objeto contra el que comparar
	 * @param obj2 Objeto a comparar
	 * @return ¿son iguales los objetos?
	 */
	private boolean _areObjectsEqual(Object obj1,Object obj2) {
		if (obj1 == null && obj2 == null) return true;
		// Si son fechas comparar el string
		if (obj1 instanceof java.sql.Date) {
			String date1 = DateUtils.getDateFormated((java.sql.Date)obj1,"dd/MM/yyyy HH:mm:ss");
			String date2 = DateUtils.getDateFormated((java.sql.Date)obj2,"dd/MM/yyyy HH:mm:ss");
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(date1,date2);
			return eqBuilder.isEquals();
		} else if (obj1 instanceof java.util.Date) {
			String date1 = DateUtils.getDateFormated((java.util.Date)obj1,"dd/MM/yyyy HH:mm:ss");
			String date2 = DateUtils.getDateFormated((java.util.Date)obj2,"dd/MM/yyyy HH:mm:ss");
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(date1,date2);
			return eqBuilder.isEquals();
		} else if (obj1 instanceof String && ((String)obj1).length() == 0 && obj2 == null) {
			String str1 = (String)obj1;
			String str2 = "";
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(str1,str2);
			return eqBuilder.isEquals();
		} else if (obj2 instanceof String && ((String)obj2).length() == 0 && obj1 == null) {
			String str1 = "";
			String str2 = (String)obj2;
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(str1,str2);
			return eqBuilder.isEquals();
		} else {
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(obj1,obj2);
			return eqBuilder.isEquals();
		}
	}
	/**
	 * Crea un EqualsBuilder vacío
	 * @param objS1 no se usa
	 * @param objS2 no se usa
	 * @return un nuevo EqualsBuilder
	 */
	private EqualsBuilder _composeEqualsBuilder(Object objS1,Object objS2) {
		EqualsBuilder eqBuilder = new EqualsBuilder();
		return eqBuilder;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  HELPER CLASSES
/////////////////////////////////////////////////////////////////////////////////////////
	// Descripciones de las operaciones, indexadas por el código de operación
	public static final String[] OPERATION_DESCS = { "update","insertNew","delete","linkAggregation","unlinkAggregation","addComposition","deleteComposition" };
	/**
	 * Las operaciones realizadas para transformar el objeto original en el objeto destino
	 * se construyen en forma de lista de operaciones de tal manera que cada una tiene definido
	 * su propio tipo (operación a realizar) y argumentos (el objeto o los objetos sobre los que
	 * se realiza la operación)
	 * Esta clase es una estructura de datos para almacenar las operaciones
	 */
	public class PlanTableOperation {
		// Constantes estándar en cuanto a los parámetros a manejar
		// cuando el objeto es padre
		public static final int PARENT_OBJECT = 0;
		// cuando el objeto es hijo
		public static final int CHILD_OBJECT = 1;
		// El nombre de la operación
		public static final int OPERATION_UPDATE_STATE = 0;
		public static final int OPERATION_INSERT_NEW = 1; 			// Nuevo objeto en el cual no hay previa existencia
		public static final int OPERATION_DELETE = 2; 				// Borrado de un objeto
		public static final int OPERATION_LINK_AGGREGATION = 3;		// Nuevo enlace generado para una relación de Agregación
		public static final int OPERATION_UNLINK_AGGREGATION = 4; 	// Borrado de un enlace (no del objeto) para una relación de Agregación
		public static final int OPERATION_ADD_COMPOSITION = 5;		// Nuevo objeto en una relación de Composición
		public static final int OPERATION_DELETE_COMPOSITION = 6;	// Borrado de un objeto en una relación de Composición
		// nombre de la operación
		public int operation;						// Operación
		// Un conjunto de argumentos de la operación
		// usar las constantes PARENT_OBJECT-CHILD_OBJECT para indicar si el elemento es
		// el padre o el hijo
		// EJEMPLO:
		// OPERATION_UPDATE_STATE: el objeto a actualizar (el nuevo estado se considera éste)
		// OPERATION_INSERT_NEW: el objeto a insertar
		// OPERATION_DELETE: el objeto a eliminar
		public Object[] args;
		// Constructor vacío
		public PlanTableOperation() {}
		// Constructor con parámetros
		public PlanTableOperation(final int newOperation,final Object[] newArgs) {
			this.operation = newOperation;
			this.args = newArgs;
		}
		// Método para que la descripción de la operación sea informativa para depurar
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			// Nombre
			sb.append(StringUtils.lPadWithChar(new StringBuffer(OPERATION_DESCS[this.operation]).append(">>").toString(),' ',20));
			// argumentos
			if (this.args != null) {
				for (int i = 0; i < this.args.length; i++) {
					sb.append("[");
					sb.append(this.args[i] != null ? this.args[i].getClass().getName() : "null");
					sb.append("]");
				}
			}
			return sb.toString();
		}
	}
}
