/* Stand-in for the graph layout library's labeling model of a manager: its labels are the objects
   that show a label text (IlvLabelInterface) and are neither nodes nor links; every other object is
   an obstacle. */
package ilog.views.graphlayout.labellayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvManager;

import java.util.Enumeration;
import java.util.Vector;

public class IlvDefaultLabelingModel extends IlvLabelingModel {
	private IlvManager _manager;

	public IlvDefaultLabelingModel(IlvManager manager) {
		_manager = manager;
	}

	public IlvManager getManager() {
		return _manager;
	}

	private boolean isLabel(IlvGraphic g) {
		if (!(g instanceof IlvLabelInterface))
			return false;
		return !(_manager instanceof IlvGrapher) || !((IlvGrapher) _manager).isNodeOrLink(g);
	}

	public Enumeration getLabels() {
		Vector v = new Vector();
		for (IlvGraphicEnumeration e = _manager.getObjects(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (isLabel(g))
				v.addElement(g);
		}
		return v.elements();
	}

	public Enumeration getObstacles() {
		Vector v = new Vector();
		for (IlvGraphicEnumeration e = _manager.getObjects(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (!isLabel(g))
				v.addElement(g);
		}
		return v.elements();
	}
}
