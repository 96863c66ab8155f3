/* Stand-in for the prototype library's multi-representation behaviour: the value (an integer) chooses a state; the
   elements listed for that state (representations: one array of element paths per state) are shown and the other
   listed elements are hidden. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.util.LinkedHashSet;
import java.util.Set;

public class IlvMultiRepBehavior extends IlvSingleBehavior {
	private Object[] representations;

	public IlvMultiRepBehavior(String name, Object[] representations) {
		super(name);
		this.representations = representations;
	}

	public IlvMultiRepBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public Object[] getRepresentations() {
		return representations;
	}

	public void setRepresentations(Object[] representations) {
		this.representations = representations;
	}

	void copied() {
		super.copied();
		if (representations != null) {
			Object[] c = representations.clone();
			for (int i = 0; i < c.length; i++)
				if (c[i] instanceof String[])
					c[i] = ((String[]) c[i]).clone();
			representations = c;
		}
	}

	private static String[] paths(Object state) {
		if (state instanceof String[])
			return (String[]) state;
		if (state instanceof Object[]) {
			Object[] a = (Object[]) state;
			String[] r = new String[a.length];
			for (int i = 0; i < a.length; i++)
				r[i] = String.valueOf(a[i]);
			return r;
		}
		return state == null ? new String[0] : new String[] { state.toString() };
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (representations == null)
			return value;
		int index = IlvValueConverter.convertToInt(value);
		Set<String> all = new LinkedHashSet<>(), shown = new LinkedHashSet<>();
		for (int i = 0; i < representations.length; i++)
			for (String p : paths(representations[i])) {
				if (!isSet(p))
					continue;
				all.add(p);
				if (i == index)
					shown.add(p);
			}
		for (String p : all)
			element(group, p).set("visible", Boolean.valueOf(shown.contains(p)));
		return value;
	}
}
