/* Stand-in for the graph layout library's group of nodes used by hierarchical constraints. */
package ilog.views.graphlayout.hierarchical;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class IlvNodeGroup {
	private Vector _nodes = new Vector();

	public IlvNodeGroup() {
	}

	public IlvNodeGroup(Collection nodes) {
		_nodes.addAll(nodes);
	}

	public void add(Object node) {
		if (!_nodes.contains(node))
			_nodes.addElement(node);
	}

	public void remove(Object node) {
		_nodes.removeElement(node);
	}

	public boolean contains(Object node) {
		return _nodes.contains(node);
	}

	public int size() {
		return _nodes.size();
	}

	public Enumeration getNodes() {
		return _nodes.elements();
	}
}
