/* Stand-in for the host library's multiple selection: several objects edited together in a sheet. */
package ilog.views.util.psheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class IlvMultipleSelection {
	private final List<Object> _objects = new ArrayList<>();

	public IlvMultipleSelection(Enumeration objects) {
		while (objects.hasMoreElements())
			_objects.add(objects.nextElement());
	}

	public int getCardinal() {
		return _objects.size();
	}

	public boolean contains(Object object) {
		return _objects.contains(object);
	}

	public Object get(int index) {
		return _objects.get(index);
	}

	public Enumeration elements() {
		return Collections.enumeration(_objects);
	}
}
