/* Stand-in for the prototype library's value behaviour: defines a value of its group with a type (a class name);
   the group holds the value, converted to that type when it is set. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Font;

public class IlvValueBehavior extends IlvSingleBehavior {
	private String type;

	public IlvValueBehavior(String name, Class<?> type) {
		super(name);
		this.type = type == null ? null : type.getName();
	}

	public IlvValueBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	/** The class name of the values. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	Class<?> typeClass() {
		if (type == null)
			return null;
		try {
			return Class.forName(type);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public boolean isReadable() {
		return true;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		Class<?> c = typeClass();
		return c == null ? value : IlvValueConverter.convert(value, c);
	}

	void added(IlvGroup group) {
		String n = getName();
		if (n == null || group.hasStoredValue(n))
			return;
		Class<?> c = typeClass();
		Object v = null;
		if (c == Integer.class) v = Integer.valueOf(0);
		else if (c == Short.class) v = Short.valueOf((short) 0);
		else if (c == Long.class) v = Long.valueOf(0);
		else if (c == Byte.class) v = Byte.valueOf((byte) 0);
		else if (c == Float.class) v = Float.valueOf(0);
		else if (c == Double.class) v = Double.valueOf(0);
		else if (c == Boolean.class) v = Boolean.FALSE;
		else if (c == String.class) v = "";
		else if (c == Color.class) v = Color.black;
		else if (c == Font.class) v = new Font("Dialog", Font.PLAIN, 12);
		group.storeValue(n, v);
	}
}
