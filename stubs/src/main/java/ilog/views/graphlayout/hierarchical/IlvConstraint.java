/* Stand-in for the graph layout library's base of the hierarchical layout constraints; a node
   argument may be a single node or an IlvNodeGroup. */
package ilog.views.graphlayout.hierarchical;

import java.util.Enumeration;
import java.util.Vector;

public abstract class IlvConstraint {
	private float _priority;

	protected IlvConstraint(float priority) {
		_priority = priority;
	}

	public float getPriority() {
		return _priority;
	}

	public void setPriority(float priority) {
		_priority = priority;
	}

	/** The nodes named by a node or a node group. */
	protected static Vector nodesOf(Object nodeOrGroup) {
		Vector v = new Vector();
		if (nodeOrGroup instanceof IlvNodeGroup) {
			for (Enumeration e = ((IlvNodeGroup) nodeOrGroup).getNodes(); e.hasMoreElements();)
				v.addElement(e.nextElement());
		} else if (nodeOrGroup != null)
			v.addElement(nodeOrGroup);
		return v;
	}
}
