/* Stand-in for the prototype library's prototype: a group kept in a prototype library, from which instances are
   made (copies that remember their prototype), with initial values given to each new instance. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvPrototype extends IlvGroup {
	private IlvPrototypeLibrary library;
	private LinkedHashMap<String, Object> initialValues;

	public IlvPrototype(String name) {
		super(name);
		initialValues = new LinkedHashMap<>();
	}

	public IlvPrototype(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		initialValues = new LinkedHashMap<>();
		int n = stream.readInt("initialValueCount");
		for (int i = 0; i < n; i++) {
			String k = stream.readString("initialValueName");
			initialValues.put(k, stream.readValue("initialValue"));
		}
	}

	public IlvPrototypeLibrary getLibrary() {
		return library;
	}

	void setLibrary(IlvPrototypeLibrary library) {
		this.library = library;
	}

	/** A value given to each new instance (and kept by the prototype). */
	public void addInitialValue(String name, Object value) {
		initialValues.put(name, value);
	}

	public void removeInitialValue(String name) {
		initialValues.remove(name);
	}

	/** The initial value of name, or null if it has none. */
	public Object getInitialValue(String name) {
		return initialValues.get(name);
	}

	/** The names of the initial values, or null if there is none. */
	public String[] getInitialValueNames() {
		return initialValues.isEmpty() ? null : initialValues.keySet().toArray(new String[0]);
	}

	/** A new instance of this prototype: a copy of its elements, behaviours and values, then its initial values
	    (the initial values that cannot be set are added to failures). */
	IlvPrototypeInstance makeInstance(String name, List<IlvValueException> failures) throws IlvValueException {
		IlvPrototypeInstance instance = new IlvPrototypeInstance(this, name);
		instance.copy(this);
		instance.setName(name != null ? name : getName());
		for (Map.Entry<String, Object> v : initialValues.entrySet()) {
			try {
				instance.set(v.getKey(), v.getValue());
			} catch (IlvValueException e) {
				failures.add(e);
			}
		}
		return instance;
	}

	IlvGroup newEmptyCopy() {
		return new IlvPrototype(getName());
	}

	public void copy(IlvGroup source) throws IlvValueException {
		super.copy(source);
		if (source instanceof IlvPrototype && source != this)
			initialValues.putAll(((IlvPrototype) source).initialValues);
	}

	public void clear() {
		super.clear();
		initialValues.clear();
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("initialValueCount", initialValues.size());
		for (Map.Entry<String, Object> v : initialValues.entrySet()) {
			stream.write("initialValueName", v.getKey());
			stream.writeValue("initialValue", v.getValue());
		}
	}
}
