/* Stand-in for the prototype library's behaviour: a JavaBean kept by a group that defines some values of the group
   and reacts when they are set (its parameters are its bean properties with a getter and a setter). Behaviours are
   written to .ivl files by their parameters and read back by their constructor (IlvInputStream). */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class IlvBehavior implements IlvPersistentObject, Cloneable {
	protected IlvBehavior() {
	}

	/** True if the values of this behaviour are sent to the subscribers of the group. */
	public boolean isOutput() {
		return false;
	}

	/** True if this behaviour gives the values it defines when they are read. */
	public boolean isReadable() {
		return false;
	}

	/** True if this behaviour reacts when the values it defines are set. */
	public boolean isWritable() {
		return false;
	}

	/** The names of the values this behaviour defines in group. */
	abstract String[] valueNames(IlvGroup group);

	boolean defines(IlvGroup group, String name) {
		for (String n : valueNames(group))
			if (n != null && n.equals(name))
				return true;
		return false;
	}

	boolean outputs(IlvGroup group, String name) {
		return isOutput() && defines(group, name);
	}

	boolean reads(IlvGroup group, String name) {
		return isReadable();
	}

	/** The value name of group (readable behaviours). */
	Object get(IlvGroup group, String name) throws IlvValueException {
		return group.storedValue(name);
	}

	/** Reacts to value name of group being set; returns the value to keep. */
	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		return value;
	}

	/** Called when this behaviour is added to group. */
	void added(IlvGroup group) {
	}

	/** Called when group starts to live in a manager (through a group bag). */
	void attach(IlvGroup group) {
	}

	/** Called when this behaviour is removed from group, or group leaves its manager. */
	void detach(IlvGroup group) {
	}

	/** A copy of this behaviour for a copy of its group. */
	IlvBehavior copyBehavior() {
		try {
			IlvBehavior b = (IlvBehavior) clone();
			b.copied();
			return b;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Called on a fresh copy, to give it its own state. */
	void copied() {
	}

	// parameters

	static List<PropertyDescriptor> parameters(Class<?> c) {
		List<PropertyDescriptor> r = new ArrayList<>();
		try {
			for (PropertyDescriptor d : Introspector.getBeanInfo(c).getPropertyDescriptors())
				if (d.getReadMethod() != null && d.getWriteMethod() != null)
					r.add(d);
		} catch (IntrospectionException e) {
			IlvGroup.message(e.getMessage());
		}
		return r;
	}

	public void write(IlvOutputStream stream) throws IOException {
		for (PropertyDescriptor d : parameters(getClass())) {
			try {
				stream.writeValue(d.getName(), d.getReadMethod().invoke(this));
			} catch (ReflectiveOperationException e) {
				throw new IOException("Cannot write parameter " + d.getName() + " of " + this, e);
			}
		}
	}

	/** Reads back the parameters written by write (constructors (IlvInputStream) of the subclasses call it). */
	protected final void readParameters(IlvInputStream stream) throws IlvReadFileException {
		for (PropertyDescriptor d : parameters(getClass())) {
			if (!stream.has(d.getName()))
				continue;
			Object v = stream.readValue(d.getName());
			try {
				Class<?> type = d.getPropertyType();
				if (v instanceof Object[] && type.isArray() && !type.isInstance(v)) {
					Object[] a = (Object[]) v;
					Object[] c = (Object[]) java.lang.reflect.Array.newInstance(type.getComponentType(), a.length);
					System.arraycopy(a, 0, c, 0, a.length);
					v = c;
				}
				d.getWriteMethod().invoke(this, IlvValueConverter.convert(v, type));
			} catch (ReflectiveOperationException | IlvValueException | IllegalArgumentException | ArrayStoreException e) {
				throw new IlvReadFileException("Cannot read parameter " + d.getName() + " of " + getClass().getName(), e);
			}
		}
	}

	public String toString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName().replaceFirst("^Ilv", "")
				.replaceFirst("Behavior$", ""));
		b.append('(');
		boolean first = true;
		for (PropertyDescriptor d : parameters(getClass())) {
			if (d.getName().equals("name"))
				continue;
			Object v;
			try {
				v = d.getReadMethod().invoke(this);
			} catch (ReflectiveOperationException e) {
				continue;
			}
			if (v instanceof Object[])
				v = Arrays.deepToString((Object[]) v);
			b.append(first ? "" : ", ").append(d.getName()).append('=').append(v);
			first = false;
		}
		return b.append(')').toString();
	}
}
