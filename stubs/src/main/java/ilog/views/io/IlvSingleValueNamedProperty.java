/* Stand-in for the host graphics library's named property holding one value (a number, boolean, string, colour,
   array, ... anything IlvOutputStream.writeValue can write). */
package ilog.views.io;

import ilog.views.IlvNamedProperty;

import java.io.IOException;

public class IlvSingleValueNamedProperty extends IlvNamedProperty {
	private Object value;

	public IlvSingleValueNamedProperty(String name, Object value) {
		super(name);
		this.value = value;
	}

	public IlvSingleValueNamedProperty(IlvSingleValueNamedProperty source) {
		super(source);
		Object v = source.value;
		if (v != null && v.getClass().isArray()) {
			int n = java.lang.reflect.Array.getLength(v);
			Object c = java.lang.reflect.Array.newInstance(v.getClass().getComponentType(), n);
			System.arraycopy(v, 0, c, 0, n);
			v = c;
		}
		this.value = v;
	}

	public IlvSingleValueNamedProperty(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		value = stream.readValue("value");
	}

	public Object getValue() {
		return value;
	}

	/** The value as a boolean (false unless it is Boolean.TRUE or the string "true"). */
	public boolean booleanValue() {
		return value instanceof Boolean ? (Boolean) value : "true".equals(value);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public IlvNamedProperty copy() {
		return new IlvSingleValueNamedProperty(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeValue("value", value);
	}

	public String toString() {
		return getName() + "=" + value;
	}
}
