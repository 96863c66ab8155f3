/* Stand-in for the host graphics library's growable vector of graphic objects. */
package ilog.views;

import java.util.ArrayList;
import java.util.Collection;

public class IlvGraphicVector {
	private final ArrayList<IlvGraphic> list;

	public IlvGraphicVector() {
		list = new ArrayList<>();
	}

	public IlvGraphicVector(int capacity) {
		list = new ArrayList<>(capacity);
	}

	public IlvGraphicVector(Collection<? extends IlvGraphic> c) {
		list = new ArrayList<>(c);
	}

	public void addElement(IlvGraphic g) {
		list.add(g);
	}

	public boolean removeElement(IlvGraphic g) {
		return list.remove(g);
	}

	public void removeElementAt(int i) {
		list.remove(i);
	}

	public void removeAllElements() {
		list.clear();
	}

	public IlvGraphic elementAt(int i) {
		return list.get(i);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean contains(IlvGraphic g) {
		return list.contains(g);
	}

	public int indexOf(IlvGraphic g) {
		return list.indexOf(g);
	}

	public IlvGraphic[] toArray() {
		return list.toArray(new IlvGraphic[0]);
	}

	public IlvGraphicEnumeration elements() {
		return Enumerations.of(new ArrayList<>(list));
	}
}
