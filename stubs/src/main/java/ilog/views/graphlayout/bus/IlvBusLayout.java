/* Stand-in for the graph layout library's bus layout. Rule: the bus (a node made of points) is
   stretched into a horizontal line inside the layout region; the other nodes, those linked to the
   bus first, are placed alternately in a row above and a row below it, horizontalOffset apart and
   verticalOffset away from it, each aligned in its row (0 center, 3 top, 4 bottom; 99 uses each
   node's own alignment). Links to the bus go straight from the node to the bus point below or above
   it; other links become straight. */
package ilog.views.graphlayout.bus;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvInappropriateGraphException;

import java.util.Enumeration;
import java.util.Vector;

public class IlvBusLayout extends IlvGraphLayout {
	public static final int MIXED = 99;

	private int _globalVerticalAlignment;
	private float _horizontalOffset = 20;
	private float _verticalOffset = 30;
	private float _margin = 20;

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public boolean supportsLayoutRegion() {
		return true;
	}

	public boolean supportsLinkConnectionBox() {
		return true;
	}

	public boolean supportsLinkClipping() {
		return true;
	}

	/** Makes a node of the graph the bus. */
	public void setBus(IlvPolyPointsInterface bus) {
		if (bus != null && getGraphModel() != null && !getGraphModel().isNode(bus))
			throw new IlvInappropriateGraphException("The bus " + bus + " is not a node of the graph", this);
		Vector old = getObjectsWithParameter("bus");
		for (int i = 0; i < old.size(); i++)
			if (old.elementAt(i) != bus)
				setObjectParameter(old.elementAt(i), "bus", null);
		if (bus != null)
			setObjectParameter(bus, "bus", Boolean.TRUE);
	}

	public IlvPolyPointsInterface getBus() {
		Vector v = getObjectsWithParameter("bus");
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof IlvPolyPointsInterface)
				return (IlvPolyPointsInterface) v.elementAt(i);
		return null;
	}

	public int getGlobalVerticalAlignment() {
		return _globalVerticalAlignment;
	}

	public void setGlobalVerticalAlignment(int alignment) {
		if (_globalVerticalAlignment != alignment) {
			_globalVerticalAlignment = alignment;
			parameterChanged();
		}
	}

	public int getVerticalAlignment(Object node) {
		return intParam(node, "verticalAlignment", 0);
	}

	public void setVerticalAlignment(Object node, int alignment) {
		setIntParam(node, "verticalAlignment", alignment, 0);
	}

	public float getHorizontalOffset() {
		return _horizontalOffset;
	}

	public void setHorizontalOffset(float offset) {
		if (_horizontalOffset != offset) {
			_horizontalOffset = offset;
			parameterChanged();
		}
	}

	public float getVerticalOffset() {
		return _verticalOffset;
	}

	public void setVerticalOffset(float offset) {
		if (_verticalOffset != offset) {
			_verticalOffset = offset;
			parameterChanged();
		}
	}

	public float getMargin() {
		return _margin;
	}

	public void setMargin(float margin) {
		if (_margin != margin) {
			_margin = margin;
			parameterChanged();
		}
	}

	protected boolean needsConnectionPoints() {
		return true;
	}

	protected boolean requiresFreeConnectionPoints(Object node) {
		return node == getBus();
	}

	protected void layout(boolean redraw) {
		final IlvPolyPointsInterface bus = getBus();
		if (bus == null)
			throw new IlvInappropriateGraphException("The bus layout needs a bus: a node made of points set as bus",
					this);
		IlvGraphModel model = getGraphModel();
		Vector linked = new Vector(), others = new Vector();
		Vector all = nodes();
		for (int i = 0; i < all.size(); i++) {
			Object n = all.elementAt(i);
			if (n == bus)
				continue;
			boolean toBus = false;
			for (Enumeration e = model.getLinks(n); e.hasMoreElements() && !toBus;)
				toBus = model.getOpposite(e.nextElement(), n) == bus;
			(toBus ? linked : others).addElement(n);
		}
		linked.addAll(others);
		Vector above = new Vector(), below = new Vector();
		for (int i = 0; i < linked.size(); i++)
			(i % 2 == 0 ? above : below).addElement(linked.elementAt(i));
		float hAbove = 0, hBelow = 0, wAbove = 0, wBelow = 0;
		for (int i = 0; i < above.size(); i++) {
			IlvRect r = model.boundingBox(above.elementAt(i));
			hAbove = Math.max(hAbove, r.height);
			wAbove += r.width + (i > 0 ? _horizontalOffset : 0);
		}
		for (int i = 0; i < below.size(); i++) {
			IlvRect r = model.boundingBox(below.elementAt(i));
			hBelow = Math.max(hBelow, r.height);
			wBelow += r.width + (i > 0 ? _horizontalOffset : 0);
		}
		// Only the x and y of the region are used here: the bus length follows the widest row, not
		// the region width. The library's bus layout instead fits the nodes into the region width
		// by running the bus over several lines.
		IlvRect region = getCalcLayoutRegion();
		final float x0 = region.x;
		final float busY = region.y + hAbove + _verticalOffset;
		final float length = Math.max(wAbove, wBelow) + 2 * _margin;
		placeRow(above, x0 + _margin, busY - _verticalOffset - hAbove, hAbove, redraw);
		placeRow(below, x0 + _margin, busY + _verticalOffset, hBelow, redraw);

		IlvGrapher grapher = getGrapher();
		IlvApplyObject stretch = new IlvApplyObject() {
			public void apply(IlvGraphic obj, Object arg) {
				int n = bus.getPointsCardinal();
				for (int i = 0; i < n; i++)
					bus.movePoint(i, n == 1 ? x0 : x0 + i * length / (n - 1), busY, null);
			}
		};
		if (grapher != null && bus instanceof IlvGraphic && isNodeMovable(bus))
			grapher.applyToObject((IlvGraphic) bus, stretch, null, redraw);

		for (Enumeration e = model.getLinks(); e.hasMoreElements();) {
			Object link = e.nextElement();
			if (!isLinkMovable(link))
				continue;
			Object from = model.getFrom(link), to = model.getTo(link);
			if (from != bus && to != bus) {
				setLinkShape(link, new IlvPoint[0], redraw);
				continue;
			}
			Object node = from == bus ? to : from;
			IlvRect r = getConnectionBox(node);
			IlvPoint onBus = new IlvPoint(r.x + r.width / 2, busY);
			IlvPoint onNode = getConnectionPoint(node, link, onBus, node == from);
			if (from == bus)
				model.reshapeLink(link, onBus, new IlvPoint[0], onNode, redraw);
			else
				model.reshapeLink(link, onNode, new IlvPoint[0], onBus, redraw);
		}
	}

	private void placeRow(Vector row, float x, float top, float height, boolean redraw) {
		for (int i = 0; i < row.size(); i++) {
			Object n = row.elementAt(i);
			IlvRect r = getGraphModel().boundingBox(n);
			int a = _globalVerticalAlignment == MIXED ? getVerticalAlignment(n) : _globalVerticalAlignment;
			// With a row top of 0, a row height of 40 and a node 10 high, alignment 3 gives y 0,
			// alignment 4 gives y 30, and any other value centers the node at y 15.
			float y = a == 3 ? top : a == 4 ? top + height - r.height : top + (height - r.height) / 2;
			moveNode(n, x, y, redraw);
			x += r.width + _horizontalOffset;
		}
	}
}
