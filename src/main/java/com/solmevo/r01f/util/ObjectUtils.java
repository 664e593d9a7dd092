package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Reflection helpers.
 */
public class ObjectUtils {

	public ObjectUtils() {

	}

	/**
	 * Compares field by field through reflection rather than with the objects' own equals; two
	 * instances with equal field values are equal even if their class overrides equals
	 * differently.
	 */
	public static boolean equals(Object objeto1, Object objeto2) {
		boolean resultado = EqualsBuilder.reflectionEquals(objeto1, objeto2);
		return resultado;
	}

	/**
	 * Instancia automaticamente todos los objetos que constituyen la clase, los propios, los de la superclase y los de los interfaces implementados. Es necesario que estos esten accesibles con visibilidad publica.
	 * @param instancia objeto que se desea inicializar
	 */
	public static void initialize(Object instancia) {

		try {
			// getFields returns only public fields, including inherited ones, so private or
			// protected members are never touched; a null instancia fails here with a
			// NullPointerException, which is not caught.
			Field[] propiedadesInstancia = instancia.getClass().getFields();

			for (int numeroPropiedad = 0; numeroPropiedad < propiedadesInstancia.length; numeroPropiedad++) {
				Field propiedad = propiedadesInstancia[numeroPropiedad];
				Class tipoPropiedad = propiedad.getType();

				// Only fields declared exactly as List or Map match, since equals is used rather
				// than isAssignableFrom; a field typed ArrayList falls through to newInstance
				// below. Strings, wrappers, arrays y primitivos no se inicializan. Anything left is
				// created with its no-argument constructor; an interface, abstract type or class
				// without an accessible no-arg constructor raises InstantiationException or
				// IllegalAccessException, which ends the whole loop so later fields stay unset.
				if (tipoPropiedad.equals(List.class)) {
					propiedad.set(instancia, new ArrayList());
				} else if (tipoPropiedad.equals(Map.class)) {
					propiedad.set(instancia, new HashMap());
				} else if (!tipoPropiedad.equals(String.class) && !tipoPropiedad.equals(Integer.class) && !tipoPropiedad.equals(Long.class)
						&& !tipoPropiedad.equals(Float.class) && !tipoPropiedad.equals(Double.class) && !tipoPropiedad.equals(Boolean.class)
						&& !tipoPropiedad.isArray() && !tipoPropiedad.isPrimitive()) {
					Object miembro = tipoPropiedad.newInstance();
					propiedad.set(instancia, miembro);
				}
			}

		} catch (IllegalAccessException illAccEx) {
			// Failures are logged and printed, not rethrown, so callers cannot tell that
			// initialization stopped partway.
			R01FLog.to("r01f.util").severe(new StringBuffer("Acceso ilegal a un miembro de la clase: ").append(illAccEx.toString()).toString());
			illAccEx.printStackTrace(System.out);
		} catch (InstantiationException instEx) {
			R01FLog.to("r01f.util").severe(new StringBuffer("No se ha podido instanciar un miembro: ").append(instEx.toString()).toString());
			instEx.printStackTrace(System.out);
		}

	}

	/**
	 * Instancia automaticamente todos los objetos que constituyen la clase, los propios, los de la superclase y los de los interfaces implementados. Es necesario que estos esten accesibles con visibilidad publica. Esta variante
	 * inicializa tambien los parametros de los parametros instanciados que implementan la interfaz Initializable.
	 * @param instancia objeto que se desea inicializar
	 */
	public static void initializeInitializable(Object instancia) {
		Class objectClass = null;

		try {
			Field[] propiedadesInstancia = instancia.getClass().getFields();

			for (int numeroPropiedad = 0; numeroPropiedad < propiedadesInstancia.length; numeroPropiedad++) {
				Field propiedad = propiedadesInstancia[numeroPropiedad];
				Class tipoPropiedad = propiedad.getType();

				// Strings, wrappers, arrays y primitivos no se inicializan
				if (tipoPropiedad.equals(List.class)) {
					propiedad.set(instancia, new ArrayList());
				} else if (tipoPropiedad.equals(Map.class)) {
					propiedad.set(instancia, new HashMap());
				} else if (!tipoPropiedad.equals(String.class) && !tipoPropiedad.equals(Integer.class) && !tipoPropiedad.equals(Long.class)
						&& !tipoPropiedad.equals(Float.class) && !tipoPropiedad.equals(Double.class) && !tipoPropiedad.equals(Boolean.class)
						&& !tipoPropiedad.isArray() && !tipoPropiedad.isPrimitive()) {
					Object miembro = tipoPropiedad.newInstance();
					propiedad.set(instancia, miembro);

					// The nested initialize call only runs when the new member is Initializable.
					objectClass = miembro.getClass();

					if (Initializable.class.isAssignableFrom(objectClass)) {
						// Nested initialization goes one level deep only, since it calls initialize
						// rather than this method.
						ObjectUtils.initialize(miembro);
					}
				}
			}

		} catch (IllegalAccessException illAccEx) {
			R01FLog.to("r01f.util").severe(new StringBuffer("Acceso ilegal a un miembro de la clase: ").append(illAccEx.toString()).toString());
			illAccEx.printStackTrace(System.out);
		} catch (InstantiationException instEx) {
			R01FLog.to("r01f.util").severe(new StringBuffer("No se ha podido instanciar un miembro: ").append(instEx.toString()).toString());
			instEx.printStackTrace(System.out);
		}

	}

}
