/* Stand-in for the graph layout library's cluster identified by a name. */
package ilog.views.graphlayout.circular;

public class IlvClusterName extends IlvClusterId {
	private String _name;

	public IlvClusterName(String name) {
		_name = name == null ? "" : name;
	}

	public String getName() {
		return _name;
	}

	public boolean equals(Object o) {
		return o instanceof IlvClusterName && ((IlvClusterName) o)._name.equals(_name);
	}

	public int hashCode() {
		return _name.hashCode();
	}

	public String toString() {
		return _name;
	}
}
