package com.solmevo.r01f.util;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilidades sobre colecciones
 */
public class CollectionUtils {
	/**
	 * Convierte un array en un mapa indexado por el oid de cada elemento
	 * @param array el array (puede ser null)
	 * @param oidMember miembro oid de los elementos (null: el propio elemento es la clave)
	 * @param useAccessors usar los accessors para leer el oid
	 * @return el mapa
	 * @throws CollectionConverterException si no se puede leer el oid de un elemento
	 */
	public static Map convertArrayIntoMap(Object array,String oidMember,boolean useAccessors) throws CollectionConverterException {
		// Goes through java.lang.reflect.Array so primitive arrays also work, with elements boxed.
		// A null array gives an empty map.
		List list = new ArrayList();
		if (array != null) {
			for (int i = 0; i < Array.getLength(array); i++) list.add(Array.get(array,i));
		}
		return convertListIntoMap(list,oidMember,useAccessors);
	}
	/**
	 * Convierte una lista en un mapa indexado por el oid de cada elemento
	 * @param list la lista (puede ser null)
	 * @param oidMember miembro oid de los elementos (null: el propio elemento es la clave)
	 * @param useAccessors usar los accessors para leer el oid
	 * @return el mapa
	 * @throws CollectionConverterException si no se puede leer el oid de un elemento
	 */
	public static Map convertListIntoMap(List list,String oidMember,boolean useAccessors) throws CollectionConverterException {
		Map outMap = new HashMap();
		if (list == null) return outMap;
		for (Object element : list) {
			try {
				// Elements with the same oid collapse, and the last one in list order wins. With
				// oidMember null, the element is its own key.
				outMap.put(oidMember == null ? element : ReflectionUtils.getMemberValue(element,oidMember,useAccessors),element);
			} catch (ReflectionException refEx) {
				// Stops at the first element whose oid can't be read; no partial map is returned.
				throw new CollectionConverterException("No se puede obtener el oid " + oidMember + " de " + element,refEx);
			}
		}
		return outMap;
	}
	/**
	 * Obtiene los cambios entre dos mapas
	 * @param returnKeys true para devolver las claves, false para los valores
	 * @param m1 el mapa antiguo (puede ser null)
	 * @param m2 el mapa nuevo (puede ser null)
	 * @return [0] lo que solo esta en m2, [1] lo que solo esta en m1, [2] lo que esta en los dos (valores de m2)
	 */
	public static Collection[] obtainChangesInMap(boolean returnKeys,Map m1,Map m2) {
		// A null map counts as empty.
		Map map1 = m1 != null ? m1 : new HashMap();
		Map map2 = m2 != null ? m2 : new HashMap();
		Collection[] changes = {new ArrayList(),new ArrayList(),new ArrayList()};
		for (Object key : map2.keySet()) {
			// Example: m1 {a,b} and m2 {b,c} give [0] c, [1] a, [2] b (with m2's value). Order
			// within each part follows map iteration.
			changes[map1.containsKey(key) ? 2 : 0].add(returnKeys ? key : map2.get(key));
		}
		for (Object key : map1.keySet()) {
			if (!map2.containsKey(key)) changes[1].add(returnKeys ? key : map1.get(key));
		}
		return changes;
	}
}
