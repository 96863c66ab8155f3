/* Stand-in for the prototype library's Java behaviour: its value is handled by static methods of a user class,
   "void set(IlvGroup group, Object value)" when it is set and "Object get(IlvGroup group)" when it is read ("none"
   for no method). The class is loaded by the class loader given with setClassLoader, else by name. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IlvJavaBehavior extends IlvSingleBehavior {
	private static ClassLoader classLoader;

	private String className;
	private String setMethod;
	private String getMethod;

	public IlvJavaBehavior(String name, String className, String setMethod, String getMethod) {
		super(name);
		this.className = className;
		this.setMethod = setMethod;
		this.getMethod = getMethod;
	}

	public IlvJavaBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public static void setClassLoader(ClassLoader loader) {
		classLoader = loader;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSetMethod() {
		return setMethod;
	}

	public void setSetMethod(String setMethod) {
		this.setMethod = setMethod;
	}

	public String getGetMethod() {
		return getMethod;
	}

	public void setGetMethod(String getMethod) {
		this.getMethod = getMethod;
	}

	public boolean isReadable() {
		return isSet(getMethod);
	}

	public boolean isWritable() {
		return isSet(setMethod);
	}

	private Object call(String method, Class<?>[] types, Object[] args) throws IlvValueException {
		try {
			Class<?> c = classLoader != null ? classLoader.loadClass(className) : Class.forName(className);
			Method m = c.getMethod(method, types);
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof IlvValueException)
				throw (IlvValueException) t;
			throw new IlvValueException(className + "." + method + ": " + t, t instanceof Exception ? (Exception) t : null);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IlvValueException("Cannot call " + className + "." + method + ": " + e, e);
		}
	}

	Object get(IlvGroup group, String name) throws IlvValueException {
		return call(getMethod, new Class<?>[] { IlvGroup.class }, new Object[] { group });
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		call(setMethod, new Class<?>[] { IlvGroup.class, Object.class }, new Object[] { group, value });
		return value;
	}
}
