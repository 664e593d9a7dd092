package com.solmevo.r01f.reflection;

import com.solmevo.r01f.util.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReflectionUtils {
	//	------------------------------------------------------------------------------------------------------
	//	Propiedades
	//	------------------------------------------------------------------------------------------------------
	/**
	 * Esta lista contiene un conjunto de clases inmutables: se utiliza para determinar si 
	 * una definición de clase es inmutable, esto es, clases como Integer, String o Date
	 */
	private static final Set FINAL_IMMUTABLE_CLASSES = new HashSet(17);
	private static final Object[] EMPTY_OBJECT_ARRAY;
	private static final Class[] EMPTY_CLASS_ARRAY;

	static {
		FINAL_IMMUTABLE_CLASSES.add(	String.class ); 			// String
		FINAL_IMMUTABLE_CLASSES.add(	Byte.class ); 				// Byte
		FINAL_IMMUTABLE_CLASSES.add(	Short.class ); 				// Short
		FINAL_IMMUTABLE_CLASSES.add(	Integer.class ); 			// Integer
		FINAL_IMMUTABLE_CLASSES.add(	Long.class ); 				// Long
		FINAL_IMMUTABLE_CLASSES.add(	Float.class ); 				// Float
		FINAL_IMMUTABLE_CLASSES.add(	Double.class ); 			// Double
		FINAL_IMMUTABLE_CLASSES.add(	Character.class ); 			// Character
		FINAL_IMMUTABLE_CLASSES.add(	Boolean.class ); 			// Booleans
		FINAL_IMMUTABLE_CLASSES.add(	java.util.Date.class ); 	// Date
		FINAL_IMMUTABLE_CLASSES.add(	java.sql.Date.class ); 		// Date
		EMPTY_OBJECT_ARRAY = new Object[]{};
		EMPTY_CLASS_ARRAY = new Class[]{};
		}
	//	------------------------------------------------------------------------------------------------------
	//	Metodos
	//	------------------------------------------------------------------------------------------------------
	/**
	 * Indica si una clase es final o inmutable, como Integer o String
	 * @param classDef
	 * @return
	 */
	public static boolean isFinalInmutable(final Class classDef) {
		// The test is an exact class match against the set, so subclasses of the listed classes
		// are not included.
		if (classDef.isPrimitive() 
		 || FINAL_IMMUTABLE_CLASSES.contains(classDef)) return true;
		
		return false;
	}
	/**
	 * Obtiene el nombre de la clase de un nombre de clase en el formato por defecto:
	 *   com.mypackage.MyClass e.g.: devuelve 'MyClass'
	 * @param className
	 * @return
	 */
	public static String getClassNameFromCompleteClassName(final String className) {
		if (className == null || className.length() == 0) return "";
		if (className.indexOf('.')<0) return className;		
		// -- Obtener el nombre de la clase --
		Pattern p = Pattern.compile("^.*\\.([^.]+)$");
		Matcher m = p.matcher(className);
		if (m.matches() == false) return "";
		return m.group(1);
	}
	/**
	 * Obtiene el nombre del paquete de un nombre de clase en el formato por defecto:
	 *   com.mypackage.MyClass e.g.: devuelve com.mypackage
	 * @param className
	 * @return
	 */
	public static String getPackageFromCompletClassName(final String className) {
		if (className == null || className.length() == 0) return "";
		if (className.indexOf('.')<0) return "";		
		// -- Obtener el paquete --
		Pattern p = Pattern.compile("^(.*)\\.[^.]+$");
		Matcher m = p.matcher(className);
		if (m.matches() == false) return "";
		return m.group(1);
	}
	/**
	 * Devuelve la definición de la clase por el nombre completo de la clase
	 * @param className la definición de la clase
	 * @return
	 */
	public static Class getObjectClassDef(final String className) throws ClassNotFoundException {
		// -- Comprobar los parámetros --
		if (className == null) throw new ClassNotFoundException("El nombre de la clase que se pasa es nulo!!!");

		// -- Definición de la clase --
		Class objClassDef = null;
		//...Intentar con el thread context class loader
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {
			try {
				// The thread context class loader is tried first, and Class.forName is the
				// fallback. Class.forName also runs the class's static initialisation.
				objClassDef = cl.loadClass(className);
			} catch (ClassNotFoundException cnfEx) {
				// Se ignora: se intenta a continuación con Class.forName
			}
		}
		// -- Si no se ha cargado (o no hay class loader del thread), usar Class.forName --
		if (objClassDef == null) objClassDef = Class.forName(className);
		if (objClassDef == null)
			throw new ClassNotFoundException("No se ha podido obtener la definición de la clase");

		return objClassDef;
	}
	/**
	 * Devuelve una instancia de una clase como un objeto
	 * @param className la definición de la clase
	 * @param constructorArgsClassDefs argumentos del constructor
	 * @param constructorArgs argumentos del constructor
	 * @param force true para forzar la invocación al constructor (esto es, setAccessible sobre el constructor si no tiene visibilidad PUBLIC)
	 * @return una instancia de la clase o null si no se ha podido instanciar
	 */
	public static Object getObjectInstance(final String className,final Class[] constructorArgsClassDefs,final Object[] constructorArgs,final boolean force) throws ReflectionException {
		try {
			// -- Obtener la definición de la clase e instanciarla --
			Class objClassDef = getObjectClassDef(className);
			// Only ClassNotFoundException reaches the caller, as a ReflectionException. Anything
			// else thrown here, including a ReflectionException from the Class overload, is
			// printed to System.out, and the method returns null.
			return getObjectInstance(objClassDef,constructorArgsClassDefs,constructorArgs,force);
		} catch (ClassNotFoundException cnfEx) {throw new ReflectionException("No se encuentra la clase '" + className + "': revisa el classPath",cnfEx);}
		  catch (Throwable th) {th.printStackTrace(System.out);}

		return null;
	}
	/**
	 * Devuelve una instancia de una clase como un objeto
	 * @param className la definición de la clase
	 * @return
	 */
	public static Object getObjectInstance(final String className) throws ReflectionException {
		// Uses the no-argument constructor and forces access to it if it is not public.
		return getObjectInstance(className,EMPTY_CLASS_ARRAY,EMPTY_OBJECT_ARRAY,true);
	}
	/**
	 * Devuelve una instancia de una clase como un objeto
	 * @param classDef la definición de la clase
	 * @param constructorArgsClassDefs argumentos del constructor
	 * @param constructorArgs argumentos del constructor
	 *
	 * @return una instancia de la clase o null si no se ha podido instanciar
	 */
	public static Object getObjectInstance(final Class classDef,Class[] constructorArgsClassDefs,Object[] constructorArgs,final boolean force) throws ReflectionException {
		if (classDef == null) return null;

		// -- Variable para retornar la instancia --
		Object newObj = null;

		// -- Constructor de la clase --
		Constructor constructor = null;

		// -- Argumentos del constructor --
		if (constructorArgsClassDefs == null) constructorArgsClassDefs = new Class[0];
		// Null type and argument arrays both mean the no-argument constructor.
		if (constructorArgs == null) constructorArgs = new Object[0];

		// -- Instanciar la clase --
		try {
			// Only constructors declared by classDef itself are considered, and the parameter
			// types must match exactly. Constructors of superclasses are not searched.
			constructor = classDef.getDeclaredConstructor(constructorArgsClassDefs);
			// With force false, a non-public constructor is used as it is, so an inaccessible one
			// ends in IllegalAccessException.
			if (force && (Modifier.PUBLIC & constructor.getModifiers()) == 0)
				constructor.setAccessible(true);
			newObj = constructor.newInstance(constructorArgs);
		} catch (NoSuchMethodException nsmEx) {
			String debg = "";
		    if (constructorArgsClassDefs != null) {
				for (int i=0;i<constructorArgsClassDefs.length;i++)
					debg += constructorArgsClassDefs[i].getName() + (i<constructorArgsClassDefs.length-1 ? "," : "");
		    }
		    throw new ReflectionException("No se encuentra el constructor " + debg + " especificado en la clase " + classDef.getPackage() + classDef.getPackage() + classDef.getName(),nsmEx);
		} catch (SecurityException secEx) {
			throw new ReflectionException("Error de seguridad: No se puede modificar la visibilidad del constructor vacio ["+constructor+"] de la clase [" + classDef.getPackage() + classDef.getName() + "]: para hacerlo accesible al clonado por reflection " + secEx.toString(),secEx);
		} catch (InstantiationException insEx) {
			throw new ReflectionException("Error al instanciar la clase '" + classDef.getPackage() + classDef.getName() + "': no se ha podido instanciar",insEx);
		} catch (IllegalAccessException ilAcEx) {
			throw new ReflectionException("Acceso ilegal a la clase '" + classDef.getPackage() + classDef.getName() + "'",ilAcEx);
		} catch (InvocationTargetException invTgtEx) {
			throw new ReflectionException("Error al invocar al constructor de la clase " + classDef.getPackage() + classDef.getName(),invTgtEx);
		} catch (Exception ex) {
			throw new ReflectionException("El constructor de la clase " + classDef.getPackage() + classDef.getName() + " ha lanzado una excepcion: " + ex.getMessage(),ex);
		} catch (Throwable th) {th.printStackTrace(System.out);}

		// Null only when classDef was null or a Throwable was swallowed above.
		return newObj;
	}
	/**
	 * Devuelve una instancia de una clase como un objeto
	 * @param classDef definición de la clase
	 * @return
	 */
	public static Object getObjectInstance(final Class classDef) throws ReflectionException {
		return getObjectInstance(classDef,EMPTY_CLASS_ARRAY,EMPTY_OBJECT_ARRAY,true);
	}
	//	------------------------------------------------------------------------------------------------------
	//	Tipos
	//	------------------------------------------------------------------------------------------------------
	/**
	 * Indica si una definición de clase es un Array
	 * @param theClass la definición de la clase
	 */
	public static boolean isArray(final Class theClass) {
		return theClass.isArray();
	}
	/**
	 * Indica si una definición de clase es un Mapa (implementa la interfaz Map) 
	 * @param theClass la definición de la clase
	 */
	public static boolean isMap(final Class theClass) {
		// Also true through a superclass or a subinterface
		return Map.class.isAssignableFrom(theClass);
	}
	/**
	 * Indica si una definición de clase es una lista (implementa la interfaz List) 
	 * @param theClass la definición de la clase
	 */
	public static boolean isList(final Class theClass) {
		// Also true through a superclass or a subinterface
		return List.class.isAssignableFrom(theClass);
	}
	/**
	 * Indica si una clase es subclase de otra
	 * @param theClass
	 * @param theBaseClass
	 * @return
	 */
	public static boolean isSubClassOf(final Class theClass,final Class theBaseClass) {
		Class currSuperClass = theClass;
		// Only the superclass chain is walked, never interfaces. A class counts as a subclass of
		// itself.
		do {
			if (theBaseClass.equals(currSuperClass)) return true;
			currSuperClass = currSuperClass.getSuperclass();
		} while (currSuperClass != null);

		return false;
	}
	/**
	 * Indica si una clase es subclase de otra
	 * @param theObj
	 * @param theBaseObj
	 * @return
	 */
	public static boolean isSubClassOf(final Object theObj,final Object theBaseObj) {
		if (theObj == null && theBaseObj != null) return false;
		if (theObj != null && theBaseObj == null) return false;

		return isSubClassOf(theObj.getClass(),theBaseObj.getClass());
	}
	/**
	 * Indica si 2 clases son la misma clase
	 * @param theClass
	 * @param theOtherClass
	 * @return
	 */
	public static boolean isSameClassAs(final Class theClass,final Class theOtherClass) {
		// This is an exact match. An instance of a subclass is not the same class as its parent.
		return theClass.equals(theOtherClass);
	}
	/**
	 * Indica si 2 clases son de la misma clase
	 * @param theObj
	 * @param theOtherObj
	 * @return
	 */
	public static boolean isSameClassAs(final Object theObj,final Object theOtherObj) {
		if (theObj == null && theOtherObj != null) return false;
		if (theObj != null && theOtherObj == null) return false;

		return isSameClassAs(theObj.getClass(),theOtherObj.getClass());
	}
	//	------------------------------------------------------------------------------------------------------
	//	METODOS
	//	------------------------------------------------------------------------------------------------------
	/**
	 * Obtiene la definición de los métodos de una clase como un array
	 * @param objClassDef la definición de la clase
	 * @return
	 */
	public static Method[] getAllMethodsArray(final Class objClassDef) {
		List methods = new ArrayList();

		// -- Recorrer la estructura de la jerarquía de herencia --
		Class currClass = objClassDef;
		// Fields and methods declared by Object are never included. Overridden methods appear once
		// for each declaring class, subclass first, and methods inherited only from interfaces are
		// not listed.
		while (currClass != Object.class) {
			Method[] declaredMethods = currClass.getDeclaredMethods();
			if (declaredMethods != null)
				methods.addAll(Arrays.asList(declaredMethods));

			currClass = currClass.getSuperclass();
		}

		Method[] outMethods = new Method[methods.size()];
		return (Method[]) methods.toArray(outMethods);
	}
    /**
     * Obtiene el objeto Method para un método dentro de la jerarquía de la clase
     * @param objClassDef la definición de la clase
     * @param methodName nombre del método
     * @param paramTypes tipos de parámetros
     * @return el Method; lanza NoSuchMethodException si no existe en la jerarquía de la clase
     */
    public static Method getMethod(final Class objClassDef,final String methodName,Class[] paramTypes) throws NoSuchMethodException {
    	if (paramTypes == null) paramTypes = new Class[]{};

		// -- Recorrer la estructura de la jerarquía de herencia --
		Class currClass = objClassDef;
		// The search goes from the given class upward, so the nearest declaration wins. Methods
		// declared only by Object, such as toString on a class that does not override it, are
		// never found.
		while (currClass != Object.class) {
			// -- Buscar el método en la lista de métodos de la clase actual --
			try  {
				Method m = currClass.getDeclaredMethod(methodName,paramTypes);
				if (m != null) return m;
			} catch (NoSuchMethodException nsmEx) {
				// Ok.... no se encuentra
			}
			// -- Siguiente nivel en la jerarquía --
			currClass = currClass.getSuperclass();
		}
		// -- No se puede encontar --
		throw new NoSuchMethodException("No se puede encontrar el metodo " + composeMethodSignature(objClassDef.getName(),methodName,paramTypes));
    }
    /**
     * Invoca a un método dado el método a invocar y sus argumentos
     * @param obj : el objeto de la clase
     * @param methodDef definición del método
     * @param argValues argumentos del método
     * @return objeto de retorno
     */
    public static Object invokeMethod(final Object obj,final Method methodDef,Object[] argValues)
    	   throws Throwable,ReflectionException {
		if (methodDef == null)
			throw new ReflectionException("No se puede invocar al metodo NULL!!!");

		if (obj == null)
			throw new ReflectionException("No se puede invocar el metodo " + methodDef.getName() + " ya que el objeto es nulo!");

		Object outObject = null;
		if (argValues == null) argValues = new Object[]{};

		// -- Invocar el método --
		Class objClassDef = obj.getClass();

		try {
			// The Method returned by getMethod may be non-public. No setAccessible is done here,
			// so such a method fails with IllegalAccessException.
			outObject = methodDef.invoke(obj,argValues);
		} catch (IllegalAccessException illAccEx) {
			throw new ReflectionException("Acceso ilegal al llamar al metodo " + methodDef.toString() + " en el objeto " + objClassDef.getName(),illAccEx);
		} catch (InvocationTargetException invTgtEx) {
			invTgtEx.getTargetException().printStackTrace(System.out);
			// The exception thrown by the invoked method is unwrapped and rethrown as it is, after
			// being printed to System.out. An IllegalArgumentException from invoke (wrong argument
			// count or types) is not caught here.
			throw (invTgtEx.getTargetException());
		}
		return outObject;
    }
    /**
	 * Invoca a un método dado su nombre, los tipos de sus argumentos y sus argumentos
	 * @param obj: el objeto de la clase
	 * @param methodName nombre del método
	 * @param argsTypes tipos de los argumentos del método
	 * @param argsValues argumentos del método
	 * @return objeto de retorno
	 */
 	public static Object invokeMethod(final Object obj,final String methodName,final Class[] argsTypes,final Object[] argsValues)
 	       throws Throwable,ReflectionException {
    	if (methodName == null)
    		throw new ReflectionException("No se puede invocar al metodo NULL!!!");

		if (obj == null)
			throw new ReflectionException("No se puede invocar el metodo " + methodName + " ya que el objeto es nulo!");

	    Method m = null;

	    Class objClassDef = obj.getClass();
	    try {
	        m = getMethod(objClassDef,methodName,argsTypes);
	        return invokeMethod(obj,m,argsValues);
	    } catch (NoSuchMethodException nsmEx) {
	        throw new ReflectionException("No se encuentra el metodo "
	                               + composeMethodSignature(obj.getClass().getName(),methodName,argsTypes)
	                               + " en el objeto " + objClassDef.getName(),nsmEx);
	    }
	}
	/**
	 * Lanza un método estático
	 * @param classDef La definición de la clase
	 * @param methodName El nombre del método
	 * @param argsTypes Los tipos de los argumentos
	 * @param argsValues Los valores de los argumentos
	 * @return El Object retornado
	 */
	public static Object invokeStaticMethod(final Class classDef,final String methodName,final Class[] argsTypes,final Object[] argsValues)
		   throws Throwable,ReflectionException {

		if (methodName == null)
			throw new ReflectionException("No se puede invocar al metodo NULL!!!");

		if (classDef == null)
			throw new ReflectionException("No se puede invocar el metodo " + methodName + " ya que la definicion de la clase es nula!");

		Method methodDef = null;
		try {
			methodDef = getMethod(classDef,methodName,argsTypes);
			// The receiver is null, so the method found must be static. A null argsValues is
			// accepted by Method.invoke for a method with no parameters.
			return methodDef.invoke(null,argsValues);
	    } catch (NoSuchMethodException nsmEx) {
	    	throw new ReflectionException("No se encuentra el metodo " + composeMethodSignature(classDef.getName(),methodName,argsTypes) + " en el objeto " + classDef.getName(),nsmEx);
		} catch (IllegalAccessException illAccEx) {
			// methodDef is always set here, because this exception can only come from invoke,
			// which runs after getMethod succeeded.
			throw new ReflectionException("Acceso ilegal al llamar al metodo " + methodDef.toString() + " en el objeto " + classDef.getName(),illAccEx);
		} catch (InvocationTargetException invTgtEx) {
			invTgtEx.getTargetException().printStackTrace(System.out);
			throw (invTgtEx.getTargetException());
		}
	}
	/**
	 * Compone la signatura de un método con una sintaxis similar a C++
	 * @param className la definición de la clase
	 * @param methodName nombre del método
	 * @param paramTypes tipos de parámetros
	 * @return signatura del método
	 */
	public static String composeMethodSignature(final String className,final String methodName,final Class[] paramTypes) {
		if (className == null || methodName == null)
			return "No se puede obtener la signatura del metodo ya que la definicion de la clase o el nombre del metodo son nulos";

		String outSignature = className + "." + methodName + "(";
		// A null paramTypes gives empty parentheses, for example "a.B.m()".
		if (paramTypes == null) return outSignature + ")";
		for (int i=0;i<paramTypes.length;i++) {
			// For example, className "a.B", methodName "m" and types {String.class, int.class}
			// give "a.B.m(java.lang.String param0,int param1)".
			outSignature += paramTypes[i].getName() + " param" + i;
			if (i < paramTypes.length-1) outSignature += ",";
		}
		return (outSignature + ")");
	}
	/**
	 * Genera la signatura de un metodo con una sintaxis similar al C++
	 * @param m el metodo
	 * @return la signatura
	 */
	public static String composeMethodSignature(final Method m) {
		if (m == null) return "<metodo nulo>";

		StringBuffer outSignature = new StringBuffer("");

		// -- Return type
		outSignature.append(m.getReturnType().getName());
		outSignature.append(" ");

		// -- Nombre del método
		outSignature.append(m.getName() + "(");

		// -- Parámetros
		Class[] paramTypes = m.getParameterTypes();
		if (paramTypes != null) {
			for (int i=0;i<paramTypes.length;i++) {
				outSignature.append(paramTypes[i].getName() + " param" + i);
				if (i < paramTypes.length-1) outSignature.append(",");
			}
		}
		outSignature.append(")");

		// -- Excepciones
		Class[] thrownTypes = m.getExceptionTypes();
		if (thrownTypes != null) {
			outSignature.append(" throws ");
			for (int i=0;i<thrownTypes.length;i++) {
				outSignature.append(thrownTypes[i].getName());
				if (i < thrownTypes.length-1) outSignature.append(",");
			}
		}

		outSignature.append(";");

		return outSignature.toString();
	}
	/**
	 * Compone las signaturas de todos los métodos de una clase
	 * @param classDef la definición de la clase
	 * @return un String con todas las signaturas de la clase
	 */
	public static String composeClassMethodsSignatures(final Class classDef) {
		if (classDef == null) return "<La definicion de la clase es nula>";
		StringBuffer strDebug = new StringBuffer();
		Method[] methods = getAllMethodsArray(classDef);
		if (methods != null) {
			for (int i=0;i<methods.length;i++) {
				strDebug.append(methods[i].getDeclaringClass().getName());
				strDebug.append(" > ");
				strDebug.append(composeMethodSignature(methods[i]));
			}
		} else {
			strDebug.append("<La clase " + classDef + " NO tiene métodos definidos>");
		}

		return strDebug.toString();
	}
	//	------------------------------------------------------------------------------------------------------
	//	MEMBERS
	//	------------------------------------------------------------------------------------------------------
	/**
	 * Obtiene un map (key=nombre de miembro,value=definición de miembro) de los miembros de una clase
	 * @param objClassDef la definición de la clase
	 * @return un Map con los datos de los miembros de la clase
	 */
	public static Map getAllFieldsMap(final Class objClassDef) throws ReflectionException {
		if (objClassDef == null)
			throw new ReflectionException("La definicion de la clase es null: No se puede obtener la lista de miembros!!");

		Map fields = new HashMap();

		// -- Recorrer la estructura de la jerarquía de herencia --
		Class currClass = objClassDef;
		while (currClass != Object.class) {
			Field[] declaredFields = currClass.getDeclaredFields();
			if (declaredFields != null) {
				for (int i=0; i < declaredFields.length; i++) {
					// Subclass fields are added first and superclass fields after them. So when
					// both declare a field with the same name, the superclass field replaces the
					// subclass one in the map. This is the opposite of getField, where the nearest
					// class wins.
					fields.put(declaredFields[i].getName(),declaredFields[i]);
				}
			}
			currClass = currClass.getSuperclass();
		}

		return fields;
	}
	/**
	 * Obtiene una lista (en forma de array) de los miembros de una clase
	 * @param objClassDef definición de la clase
	 * @return un array con la definición de los miembros de la clase
	 */
	public static Field[] getAllFieldsArray(final Class objClassDef) throws ReflectionException {
		Map fields = getAllFieldsMap(objClassDef);

		if (fields.size() > 0) {
			Field[] outArray = new Field[fields.size()];
			// The order follows the HashMap and is unspecified, so callers must not rely on field
			// order.
			return (Field[]) fields.values().toArray(outArray);
		} else {
			return new Field[0];
		}
	}
	/**
	 * Obtiene la definición de un miembro
	 * @param objClassDef definición de la clase
	 * @param fieldName nombre del miembro
	 * @return miembro
	 */
	public static Field getField(final Class objClassDef,String fieldName) throws NoSuchFieldException {
		// -- Recorrer la estructura de la jerarquía de herencia --
		Class currClass = objClassDef;
		// The search goes from the given class upward and returns the first match, so a subclass
		// field hides a superclass field with the same name. Private and static fields are found
		// too. Fields declared by Object are never searched.
		while (currClass != Object.class) {
			// -- Buscar el miembro en la lista de miembros de la clase actual --
			try {
				Field f = currClass.getDeclaredField(fieldName);
				if (f != null) return f;
			} catch (NoSuchFieldException fieldEx) {
				// Ok: no se encuentra
			}
			// -- Siguiente nivel
			currClass = currClass.getSuperclass();
		}

		// -- No se puede encontar --
		throw new NoSuchFieldException("No se puede encontrar el miembro: " + fieldName + " en la clase " + objClassDef.getName());
	}
	//	------------------------------------------------------------------------------------------------------
	//	GET/SET
	//	------------------------------------------------------------------------------------------------------
	/**
	 * Establece el valor de una variable miembro
	 * @param obj el objeto de la clase
	 * @param memberName nombre del miembro
	 * @param memberClassDef clase de valor a establecer
	 * @param value valor
	 * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
	 */
	public static void setMemberValue(final Object obj,final String memberName,final Class memberClassDef,final Object value,final boolean useAccessor)
		   throws ReflectionException {
		// Passing null is a silent no-op. This method can never set a member back to null.
		if (value == null) return;

    	if (obj == null)
			throw new ReflectionException("No se puede establecer la variable " + memberName + " ya que el objeto es nulo!!!");

    	String accessorToUse = null;

		// -- Set the value at the field --
		try {
			if (useAccessor) {
			    if (memberClassDef == Boolean.class
			     || memberClassDef == Boolean.TYPE) {
			        // ... Si tiene un miembro 'boolean' hay que ver si se accede por set<memberName> sin el prefijo 'is'
			        accessorToUse = "set" + ((memberName.startsWith("is")) ? StringUtils.capitalizeFirstLetter(memberName.substring(2)) : StringUtils.capitalizeFirstLetter(memberName));
			        try {
			            // This lookup is only a probe and its result is discarded. A
			            // NoSuchMethodException is what switches to the fallback name.
			            ReflectionUtils.getMethod(obj.getClass(),accessorToUse,new Class[]{memberClassDef});
			        } catch (NoSuchMethodException nsmEx) {
			            accessorToUse = "set" + StringUtils.capitalizeFirstLetter(memberName);
			        }
			    } else {
			        // ... La forma normal de establecer el accessor
			        accessorToUse = "set" + StringUtils.capitalizeFirstLetter(memberName);
			    }

			    // -- Get the method in the list --
			    Class valueClass = memberClassDef;
			    // When isMap or isList accepts the value's class, the setter is looked up with a
			    // parameter of type Map or List instead of memberClassDef. The List check runs
			    // second, so it wins if both accept the class.
			    if (ReflectionUtils.isMap(value.getClass())) valueClass = Map.class;
			    if (ReflectionUtils.isList(value.getClass())) valueClass = List.class;
			    // getMethod matches parameter types exactly. A setter declared with int is not
			    // found when memberClassDef is Integer.class, and a setter declared with a
			    // concrete collection class is not found when the value is a map or list.
			    Method accessorMethod = getMethod(obj.getClass(),accessorToUse,new Class[]{valueClass});
			    // ... Invoke
			    accessorMethod.invoke(obj,new Object[]{value});

			} else {
				Field memberField = getField(obj.getClass(),memberName);
				// ... Si no es visible para los paquetes, forzar su visibilidad
				int modifiers = memberField.getModifiers();
				if ((Modifier.PUBLIC & modifiers) == 0) {
					try {
						memberField.setAccessible(true);
					} catch (SecurityException secEx) {
						// A SecurityException surfaces as an unchecked RuntimeException, not as
						// the ReflectionException declared by this method.
						throw new RuntimeException("Error de seguridad: No se puede hacer accesible el miembro [" + memberName + "] de la clase [" +  obj.getClass().getName() + "]: " + secEx.toString());
					}
				}
				memberField.set(obj,value);
			}
		} catch (NoSuchFieldException nsfEx) {
			throw new ReflectionException("La variable miembro '" + memberName + "' de la clase '" + obj.getClass().getName() + "', no existe " + nsfEx.getMessage(),nsfEx);
		} catch (IllegalAccessException nsfEx) {
			throw new ReflectionException("Acceso ilegal a la variable miembro '" + memberName + "' de la clase " + obj.getClass().getName(),nsfEx);
		} catch (IllegalArgumentException illArgEx) {
			throw new ReflectionException("Error al establecer el valor de la variable miembro '" + memberName + "' de la clase '" + obj.getClass().getName() + "', el valor a establecer de clase " + value.getClass().getName() + " no es del tipo esperado",illArgEx);
		} catch (NoSuchMethodException nsmEx) {
	        throw new ReflectionException("Error al invocar al metodo accessor " + accessorToUse + " para establecer la variable miembro " + memberName + " de la clase " + obj.getClass().getName() + ": El metodo no existe",nsmEx);
	    } catch (InvocationTargetException invTgtEx) {
	    	throw new ReflectionException("Error al invocar al metodo accessor " + accessorToUse + " para establecer la variable miembro " + memberName + " de la clase " + obj.getClass().getName() + ": Se ha producido una excepcion ->" + invTgtEx.toString(),invTgtEx);
	    }
	}
	/**
	 * Establece el valor de una variable miembro tipo String
	 * @param obj objeto de la clase
	 * @param memberName nombre del miembro
	 * @param value valor a asignar
	 * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
	 */
	public static void setMemberValueAsString(final Object obj,final String memberName,final String value,final boolean useAccessor)
		   throws ReflectionException {
        setMemberValue(obj,memberName,String.class,value,useAccessor);
	}
    /**
     * Establece el valor de una variable miembro tipo Integer
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param value valor a asignar
     * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     */
    public static void setMemberValueAsInteger(final Object obj,final String memberName,final Integer value,final boolean useAccessor)
	   		throws ReflectionException {
    	// The boxed class is passed along, so with accessors the setter must take Integer, not
    	// int. The same applies to the other typed setters.
    	setMemberValue(obj,memberName,Integer.class,value,useAccessor);
    }
    /**
     * Establece el valor de una variable miembro tipo Long
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param value valor a asignar
     * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     */
    public static void setMemberValueAsLong(final Object obj,final String memberName,final Long value,final boolean useAccessor)
		   throws ReflectionException {
    	setMemberValue(obj,memberName,Long.class,value,useAccessor);
    }
    /**
     * Establece el valor de una variable miembro tipo Double
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param value valor a asignar
     * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     */
    public static void setMemberValueAsDouble(final Object obj,final String memberName,final Double value,final boolean useAccessor)
		   throws ReflectionException {
    	setMemberValue(obj,memberName,Double.class,value,useAccessor);
    }
    /**
     * Establece el valor de una variable miembro tipo Short
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param value valor a asignar
     * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     */
    public static void setMemberValueAsShort(final Object obj,final String memberName,final Short value,final boolean useAccessor)
		   throws ReflectionException {
    	setMemberValue(obj,memberName,Short.class,value,useAccessor);
    }
    /**
     * Establece el valor de una variable miembro tipo Float
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param value valor a asignar
     * @param useAccessor true para establecer utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     */
    public static void setMemberValueAsFloat(final Object obj,final String memberName,final Float value,final boolean useAccessor)
		   throws ReflectionException {
    	setMemberValue(obj,memberName,Float.class,value,useAccessor);
    }
    /**
	 * Obtiene el valor de una variable miembro
	 * @param obj el objeto de la clase
	 * @param memberName nombre del miembro
	 * @param memberClassDef clase de valor a obtener
	 * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
	 * @return valor
	 */
	public static Object getMemberValue(final Object obj,final String memberName,final Class memberClassDef,final boolean useAccessor)
		   throws ReflectionException {
		if (obj == null)
			throw new ReflectionException("No se puede obtener el valor de la variable " + memberName + " ya que el objeto es nulo!!!");

		String accessorToUse = null;

     	try {
			if (useAccessor) {
			    if (memberClassDef == Boolean.class
			     || memberClassDef == Boolean.TYPE) {
			        // ... Si tiene un miembro 'boolean' hay que ver si se accede por get<memberName> o is<memberName>
			        accessorToUse = "is" + ((memberName.startsWith("is")) ? StringUtils.capitalizeFirstLetter(memberName.substring(2)) : StringUtils.capitalizeFirstLetter(memberName));
			        try {
			            // Only a probe. The name stays as it is unless NoSuchMethodException is
			            // thrown.
			            ReflectionUtils.getMethod(obj.getClass(),accessorToUse,new Class[]{});
			        } catch (NoSuchMethodException nsmEx) {
			            accessorToUse = "get" + StringUtils.capitalizeFirstLetter(memberName);
			        }
			    } else {
			        // ... La forma normal de optener el accessor
			        accessorToUse = "get" + StringUtils.capitalizeFirstLetter(memberName);
			    }

				// -- Get the method in the list --
			    Method accessorMethod = getMethod(obj.getClass(),accessorToUse,new Class[]{});
			    // ... Invoke
			    return accessorMethod.invoke(obj,new Object[]{});

			 } else {
				Field memberField = getField(obj.getClass(),memberName);
				// ... Si no es visible para los paquetes, forzar su visibilidad
				int modifiers = memberField.getModifiers();
				if ((Modifier.PUBLIC & modifiers) == 0) {
					try {
						memberField.setAccessible(true);
					} catch (SecurityException secEx) {
						throw new RuntimeException("Error de seguridad: No se puede hacer accesible el miembro [" + memberName + "] de la clase [" +  obj.getClass().getName() + "]: " + secEx.toString());
					}
				}
				return memberField.get(obj);
			}
		} catch (NoSuchFieldException nsfEx) {
			throw new ReflectionException("La variable miembro '" + memberName + "' de la clase '" + obj.getClass().getName() + "', no existe " + nsfEx.getMessage(),nsfEx);
		} catch (IllegalAccessException nsfEx) {
			throw new ReflectionException("Acceso ilegal a la variable miembro '" + memberName + "' de la clase " + obj.getClass().getName(),nsfEx);
		} catch (NoSuchMethodException nsmEx) {
	        throw new ReflectionException("Error al invocar al metodo accessor " + accessorToUse + " para obtener la variable miembro " + memberName + " de la clase " + obj.getClass().getName() + ": El metodo no existe",nsmEx);
	    } catch (InvocationTargetException invTgtEx) {
	    	throw new ReflectionException("Error al invocar al metodo accessor " + accessorToUse + " para obtener la variable miembro " + memberName + " de la clase " + obj.getClass().getName() + ": Se ha producido una excepcion ->" + invTgtEx.toString(),invTgtEx);
	    }
	}
	/**
	 * Obtiene el valor de una variable miembro sin incluir la definición de su clase
	 * @param obj el objeto de la clase
	 * @param memberName nombre del miembro
	 * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
	 * @return el valor del miembro
	 */
	public static Object getMemberValue(final Object obj,final String memberName,final boolean useAccessor)
		   throws ReflectionException {
		if (obj == null)
			throw new ReflectionException("No se puede obtener el valor de la variable " + memberName + " ya que el objeto es nulo!!!");

		String accessorToUse = null;

     	try {
			if (useAccessor) {
			    // ... La forma normal de optener el accessor
			    accessorToUse = "get" + StringUtils.capitalizeFirstLetter(memberName);
				// -- Get the method in the list --
			    Method accessorMethod = getMethod(obj.getClass(),accessorToUse,new Class[]{});
			    // ... Invoke
			    return accessorMethod.invoke(obj,new Object[]{});

			 } else {
				Field memberField = getField(obj.getClass(),memberName);
				// ... Si no es visible para los paquetes, forzar su visibilidad
				int modifiers = memberField.getModifiers();
				if ((Modifier.PUBLIC & modifiers) == 0) {
					try {
						memberField.setAccessible(true);
					} catch (SecurityException secEx) {
						throw new RuntimeException("Error de seguridad: No se puede hacer accesible el miembro [" + memberName + "] de la clase [" +  obj.getClass().getName() + "]: " + secEx.toString());
					}
				}
				return memberField.get(obj);
			}
		} catch (NoSuchFieldException nsfEx) {
			throw new ReflectionException("La variable miembro '" + memberName + "' de la clase '" + obj.getClass().getName() + "', no existe " + nsfEx.getMessage(),nsfEx);
		} catch (IllegalAccessException nsfEx) {
			throw new ReflectionException("Acceso ilegal a la variable miembro '" + memberName + "' de la clase " + obj.getClass().getName(),nsfEx);
		} catch (NoSuchMethodException nsmEx) {
	        throw new ReflectionException("Error al invocar al metodo accessor " + accessorToUse + " para obtener la variable miembro " + memberName + " de la clase " + obj.getClass().getName() + ": El metodo no existe",nsmEx);
	    } catch (InvocationTargetException invTgtEx) {
	    	throw new ReflectionException("Error al invocar al metodo accessor " + accessorToUse + " para obtener la variable miembro " + memberName + " de la clase " + obj.getClass().getName() + ": Se ha producido una excepcion ->" + invTgtEx.toString(),invTgtEx);
	    }
	}
	/**
	 * Obtiene el valor String de una variable miembro
	 * @param obj objeto de la clase
	 * @param memberName nombre del miembro
	 * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
	 * @return el valor del miembro
	 */
	public static String getMemberValueAsString(final Object obj,final String memberName,final boolean useAccessor)
		   throws ReflectionException {
		// Throws ClassCastException if the member holds something other than a String.
		return (String) getMemberValue(obj,memberName,String.class,useAccessor);
	}
    /**
     * Obtiene el valor tipo Long de una variable miembro
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     * @return el valor del miembro
     */
    public static Long getMemberValueAsLong(final Object obj,final String memberName,final boolean useAccessor)
		   throws ReflectionException {
        return (Long) getMemberValue(obj,memberName,String.class,useAccessor);
    }
    /**
     * Obtiene el valor tipo Double de una variable miembro
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     * @return el valor del miembro
     */
    public static Double getMemberValueAsDouble(final Object obj,final String memberName,final boolean useAccessor)
		   throws ReflectionException {
        return (Double) getMemberValue(obj,memberName,String.class,useAccessor);
    }
    /**
     * Obtiene el valor tipo Short de una variable miembro
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     * @return el valor del miembro
     */
    public static Short getMemberValueAsShort(final Object obj,final String memberName,final boolean useAccessor)
		   throws ReflectionException {
        return (Short) getMemberValue(obj,memberName,String.class,useAccessor);
    }
    /**
     * Obtiene el valor tipo Float de una variable miembro
     * @param obj objeto de la clase
     * @param memberName nombre del miembro
     * @param useAccessor true para obtener utilizando los métodos accessors, o false para usar reflection (los miembros serán no-public)
     * @return el valor del miembro
     */
    public static Float getMemberValueAsFloat(final Object obj,final String memberName,final boolean useAccessor)
		   throws ReflectionException {
        return (Float) getMemberValue(obj,memberName,String.class,useAccessor);
    }
	//	------------------------------------------------------------------------------------------------------
	//	PATH
	//	------------------------------------------------------------------------------------------------------
    /**
	 * Método que establece el valor de una variable miembro en el extremo de un path de miembros
	 *
	 * @param obj objeto de base para obtener el path
	 * @param memberPath path
	 * @param memberValue valor a establecer
	 * @param useAccesors usar u objeto de acceso
	 */
	public static void setMemberValueUsingPath(final Object obj,final String memberPath,final Object memberValue,final boolean useAccesors)
		   throws ReflectionException, NoSuchFieldException {

		// -- Check parameters --
		if (obj == null || memberPath == null)
			throw new IllegalArgumentException("El objeto o el path NO son válidos");

		// -- Checking for each path fragment --
		StringTokenizer st = new StringTokenizer(memberPath,".");

		String currMemberName = null;
		Object currObj = obj;
		Field currField = null;
		do {
			// The loop calls nextToken before it checks for tokens. An empty path, or one made
			// only of dots, throws NoSuchElementException. The getter avoids this with its
			// hasMoreTokens check.
			currMemberName = st.nextToken();
			currField = getField(currObj.getClass(),currMemberName);
			if (st.hasMoreTokens()) {
				Object instance = null;
				// A null intermediate member is created and stored back, so the rest of the path
				// has an object to descend into.
				if ((instance = getMemberValue(currObj,currMemberName,useAccesors)) == null) {
					if (currField.getDeclaringClass().isArray() 
					 || ReflectionUtils.isList(currField.getDeclaringClass())
					 || ReflectionUtils.isMap(currField.getDeclaringClass())) throw new ReflectionException("De momento el metodo setMemberValueUsingPath NO soporta elementos tipo array, lista o map en el path");

					// -- Crear el objeto y establecerlo al valor ---
					instance = getObjectInstance(currField.getType());
					// The runtime class of the new instance is passed as the member class. With
					// accessors, the setter must declare exactly that parameter type.
					setMemberValue(currObj,currMemberName,instance.getClass(),instance,useAccesors);
				}

				currObj = instance;

			} else {
				// Only the last path element receives memberValue. A null memberValue changes
				// nothing, because setMemberValue returns early on null.
				setMemberValue(currObj,currMemberName,currField.getType(),memberValue,useAccesors);
			}
		} while (st.hasMoreTokens());
	}
	/**
	 * Método que obtiene el objecto encontrado usando el acceso por path a las informaciones
	 *
	 * @param obj objeto de base para obtener el path
	 * @param memberPath path
	 *
	 * @param useAccesors usar u objeto de acceso
	 * @return objeto obtenido o null si el path no tiene elementos
	 */
	public static Object getMemberValueUsingPath(final Object obj,final String memberPath,final boolean useAccesors)
		   throws ReflectionException {

		// -- Comprobar los parámetros --
		if (obj == null || memberPath == null)
			 throw new IllegalArgumentException("El objeto o el path NO son válidos");

		// -- Comprobar la propiedad por cada uno de los nodos del path --
		StringTokenizer st = new StringTokenizer(memberPath,".");
		// An empty path, or one made only of dots, returns null without touching obj.
		if (!st.hasMoreTokens()) return null;
		Object retObject = null;

		// -- Como el path puede apuntar a un miembro de un array por ejemplo:
		// ... miembro.miembroarray[0].submiembro se debe de controlar lo que viene:
		//     - miembro (nombre miembro)
		//     - miembroarray[0] (miembro de tipo list, map o array del que hay que agarrar un elemento)
		//     y para poder optimizar un poco el bucle, en cada iteración se obtienen 2 datos
		//     de cada path element:
		//     - el nombre del miembro: pathElemInfo[0] (nombre miembro)
		//     - el indice/ordinal del array/lista/map si se ha especificado:
		//				- miembro => ord=null
		//				- miembro[0] => ord=0
		//				- miembro[manolo] => ord=manolo (map)
		//		   si ord != null (se ha especificado miembro[]) entonces se debe de "agarrar" el elemento indicado en el ord
		try {
			Object currObj = obj;
			Class currObjClass = currObj.getClass();
			Field currObjField = null;
			String[] currPathElem = null;
			do {
				// Element 0 is the member name. Element 1 is the index, or null when the element
				// has no "[".
				currPathElem = _parsePathElem(st.nextToken());
				if (useAccesors) {
					// -- Obtener el objeto a través de sus miembros: si el miembro se llama "property" se buscará un método get<property>
					currObj = getMemberValue(currObj,currPathElem[0],true);
					if (currObj != null) currObjClass = currObj.getClass();
				} else {
					// -- Obtener el objeto a través de su definición --
					try {
						currObjField = getField(currObjClass,currPathElem[0]);
						if (currObjField != null) {
							// Non-public fields are made accessible, as getMemberValue does
							currObjField.setAccessible(true);
							currObj = currObjField.get(currObj);
							// Cambiar la clase actual
							if (currObj != null) currObjClass = currObj.getClass();
						}
					} catch (NoSuchFieldException nsfEx) {
						throw new ReflectionException("No se encuentra el miembro",nsfEx);
					} catch (IllegalAccessException illAccEx) {
						throw new ReflectionException("IllegalAccessException: Acceso ilegal al miembro '" + memberPath + "'",illAccEx);
					}
				}

				// -- Revisar el ordinal --
				if (currPathElem[1] != null) {
					boolean found = false;	// flag
					// Si la clase actual es un array recoger su elemento
					if (currObjClass.isArray()) {
						// Recoger el elemento del array
						currObj = Array.get(currObj,Integer.parseInt(currPathElem[1]));
						if (currObj != null) currObjClass = currObj.getClass();
						found = true;
						// Si implementa el interface List o Map recoger su elemento
					} else if (ReflectionUtils.isList(currObjClass)) {
						// Recoger el elemento del List
						List list = (List) currObj;
						// An index that is not numeric, or is out of range for the
						// list, throws from parseInt or List.get. That exception
						// propagates unwrapped.
						currObj = list.get(Integer.parseInt(currPathElem[1]));
						if (currObj != null) currObjClass = currObj.getClass();
						found = true;
					} else if (ReflectionUtils.isMap(currObjClass)) {
						Map map = (Map) currObj;
						// The index text is used as the map key exactly as written,
						// with no conversion. So only maps with String keys can be
						// reached this way. For example, "primos[manolo]" does
						// map.get("manolo").
						currObj = map.get(currPathElem[1]);
						if (currObj != null) currObjClass = currObj.getClass();
						found = true;
					}
					// Si no se ha encontrado es error!
					if (found==false) throw new ReflectionException("Se ha especificado que el miembro del path es un array, mapa o lista, sin embargo, su tipo es '" + currObjClass.getName() + "'");
				}
			} while (st.hasMoreTokens());

			retObject = currObj;
		} catch (ArrayIndexOutOfBoundsException aiobEx) {
			throw new ReflectionException("ArrayIndexOutOfBounds: El elemento del array no existe (" + memberPath + ")",aiobEx);
		}

		return retObject;
	}
	/**
	 * Pueden venir path del tipo:
	 *		miNombreMiembro
	 *		elArrayPath[0]
	 *		elMapPath[indice]
	 * En el primer caso el método devolverá un array de 2 elementos:
	 *		- "miNombreMiembro"
	 *		- NULL
	 * En los otros caso devolverá un array de 2 elementos de esta forma:
	 *		- "miNombreMiembro"
	 *		- "0"
	 * @param pathElem Path del tipo nombreMiembro | miembroArray[0] | miembroMap[indice]
	 * @return Array con el nombre del miembro y el indice | nulo
	 */
	private static String[] _parsePathElem(final String pathElem) {
		String fieldName = pathElem;
		String ord = null;
		// -- Se ha especificado un miembro de tipo array o list --
		int p = -1;
		// The "[" has to come after at least one character. An element that starts with "[" is
		// kept whole as a field name, with a null index.
		if ((p = pathElem.indexOf("[")) > 0) {
			fieldName = pathElem.substring(0,p);
			// The index is everything between the first "[" and the last character, which is
			// assumed to be "]". For example, "hijos[1]" gives p=5, a field name of "hijos" and an
			// index of "1". "primos[manolo]" gives "primos" and "manolo".
			ord = pathElem.substring(p+1,pathElem.length()-1);
		}
		String[] out = new String[2];
		out[0] = fieldName;
		out[1] = ord;

		return out;
	}
	//	------------------------------------------------------------------------------------------------------
	//	INNER TEST OBJECTS
	//	------------------------------------------------------------------------------------------------------
	public class Hijo {
		public Hijo() {}
		public Hijo(final String newName) {nombre = newName;}
		public String nombre = "soy el seme";
		public String toString() {return "Hijo = " + nombre;}
	}
	public class Padre {
		public Padre() {
			hijos[0] = new Hijo("hijo1");
			hijos[1] = new Hijo("hijo2");
			nietos.add(new Hijo("nieto1"));
			nietos.add(new Hijo("nieto2"));
			primos.put("manolo",new Hijo("Manolo"));
			primos.put("alfredo",new Hijo("alfredo"));
		}
		public String nombre = "soy el aita";
		public Hijo simpleHijo = new Hijo();
		public Hijo[] hijos = new Hijo[2];
		public List nietos = new ArrayList();
		public Map primos = new HashMap();
		public String toString() {return "Padre = " + nombre;}
	}
	public class Abuelo {
		public Abuelo() {
			padre = new Padre();
		}
		public String nombre = "soy el aitite";
		public Padre padre;
		public String toString() {return "Abuelo = " + nombre;}
	}
	public class BaseClass {
	}
	public class MyClass extends BaseClass {
		public MyClass() {}
	}

	public static void main(final String[] args) {
		try {
			System.out.println(String.class.getName() + ":" + String.class.getPackage());
			// These calls print "com.solmevo.r01f", then "" for a name without a dot, then "" for an
			// empty name.
			System.out.println(">>Paquete de com.solmevo.r01f.R01FClass: " + getPackageFromCompletClassName("com.solmevo.r01f.R01FClass"));
			System.out.println(">>Paquete de R01FClass: " + getPackageFromCompletClassName("R01FClass"));
			System.out.println(">>Paquete de '': " + getPackageFromCompletClassName(""));
			// These calls print "R01FClass", "R01FClass" and "".
			System.out.println("<<Clase de com.solmevo.r01f.R01FClass: " + getClassNameFromCompleteClassName("com.solmevo.r01f.R01FClass"));
			System.out.println("<<Clase de R01FClass: " + getClassNameFromCompleteClassName("R01FClass"));
			System.out.println("<<Clase de '': " + getClassNameFromCompleteClassName(""));

			System.out.println("\r\n\r\n\r\n\r\n\r\n");
			System.out.println("Test 1>>>>>>>>");
			System.out.println(">>>>" + isSubClassOf(MyClass.class,BaseClass.class));

			System.out.println("Test 2>>>>>>>>");
			// This instance only serves as the enclosing object for the inner test classes.
			ReflectionUtils test = new ReflectionUtils();
			Abuelo abuelo = test.new Abuelo();
			// Public fields are read directly: abuelo.padre, then element 1 of padre.hijos, which
			// is the Hijo named "hijo2".
			Object descendente = ReflectionUtils.getMemberValueUsingPath(abuelo,"padre.hijos[1]",false);
			System.out.println(abuelo.padre.simpleHijo.nombre);
			if (descendente == null)
				System.out.println(" No se ha encontrado el descendente ");
			else
				System.out.println(descendente);

		} catch (Exception ex) {
			System.out.println("ERROR!!!!!"  + ex.toString());
			ex.printStackTrace(System.out);
		}
	}
}
