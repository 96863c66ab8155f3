/* Stand-in for the prototype library's inherit behaviour: gives its group the behaviours of another prototype (the
   template, found by library and prototype name): the values they define become values of the group and are
   handled by them, applied to the elements of the group of the same names. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;

public class IlvInheritBehavior extends IlvBehavior {
	private String libraryName;
	private String prototypeName;
	private transient IlvPrototype prototype;
	private transient boolean missing;

	public IlvInheritBehavior(IlvPrototype prototype) {
		this.prototype = prototype;
		prototypeName = prototype.getName();
		libraryName = prototype.getLibrary() == null ? null : prototype.getLibrary().getName();
	}

	public IlvInheritBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
		prototype = null;
		missing = false;
	}

	public String getPrototypeName() {
		return prototypeName;
	}

	public void setPrototypeName(String prototypeName) {
		this.prototypeName = prototypeName;
		prototype = null;
		missing = false;
	}

	IlvPrototype template() {
		if (prototype == null && !missing && libraryName != null && prototypeName != null) {
			try {
				prototype = IlvPrototypeLibrary.getPrototype(libraryName, prototypeName);
			} catch (IlvReadFileException e) {
				IlvGroup.message(e.getMessage());
			}
			missing = prototype == null;
		}
		return prototype;
	}

	private List<IlvBehavior> templateBehaviors(IlvGroup group, String name) {
		List<IlvBehavior> r = new ArrayList<>();
		IlvPrototype p = template();
		if (p != null && p != group)
			for (Enumeration<IlvBehavior> e = p.getBehaviors(); e.hasMoreElements();) {
				IlvBehavior b = e.nextElement();
				if (name == null || b.defines(p, name))
					r.add(b);
			}
		return r;
	}

	/** The names of the values the template gives to group. */
	public String[] getValueNames(IlvGroup group) {
		return valueNames(group);
	}

	String[] valueNames(IlvGroup group) {
		LinkedHashSet<String> names = new LinkedHashSet<>();
		IlvPrototype p = template();
		for (IlvBehavior b : templateBehaviors(group, null))
			for (String n : b.valueNames(p))
				names.add(n);
		return names.toArray(new String[0]);
	}

	public boolean isReadable() {
		return true;
	}

	public boolean isWritable() {
		return true;
	}

	boolean outputs(IlvGroup group, String name) {
		for (IlvBehavior b : templateBehaviors(group, name))
			if (b.isOutput())
				return true;
		return false;
	}

	boolean reads(IlvGroup group, String name) {
		for (IlvBehavior b : templateBehaviors(group, name))
			if (b.isReadable())
				return true;
		return false;
	}

	Object get(IlvGroup group, String name) throws IlvValueException {
		for (IlvBehavior b : templateBehaviors(group, name))
			if (b.isReadable())
				return b.get(group, name);
		return group.storedValue(name);
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		Object v = value;
		for (IlvBehavior b : templateBehaviors(group, name))
			if (b instanceof IlvValueBehavior)
				v = b.set(group, name, v);
		group.storeValue(name, v);
		for (IlvBehavior b : templateBehaviors(group, name))
			if (!(b instanceof IlvValueBehavior) && b.isWritable())
				b.set(group, name, v);
		return v;
	}
}
