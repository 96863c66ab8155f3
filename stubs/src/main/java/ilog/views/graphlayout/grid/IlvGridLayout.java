/* Stand-in for the graph layout library's grid layout. Rule: the nodes go, in their order, into
   equal cells (largest node plus the grid offsets) filled row by row (layout mode 0) or column by
   column (mode 1) from the top-left of the layout region, as many per row or column as fit (or the
   given maximum); each node is aligned in its cell (horizontally 0 center, 1 left, 2 right;
   vertically 0 center, 3 top, 4 bottom; a global value of 99 uses each node's own alignment).
   Links become straight. */
package ilog.views.graphlayout.grid;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.Vector;

public class IlvGridLayout extends IlvGraphLayout {
	public static final int MIXED = 99;

	private int _layoutMode;
	private float _horizontalGridOffset = 40;
	private float _verticalGridOffset = 40;
	private int _maxNumberOfNodesPerRowOrColumn;
	private int _globalHorizontalAlignment;
	private int _globalVerticalAlignment;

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

	public int getLayoutMode() {
		return _layoutMode;
	}

	public void setLayoutMode(int mode) {
		if (_layoutMode != mode) {
			_layoutMode = mode;
			parameterChanged();
		}
	}

	public float getHorizontalGridOffset() {
		return _horizontalGridOffset;
	}

	public void setHorizontalGridOffset(float offset) {
		if (_horizontalGridOffset != offset) {
			_horizontalGridOffset = offset;
			parameterChanged();
		}
	}

	public float getVerticalGridOffset() {
		return _verticalGridOffset;
	}

	public void setVerticalGridOffset(float offset) {
		if (_verticalGridOffset != offset) {
			_verticalGridOffset = offset;
			parameterChanged();
		}
	}

	/** At most this many nodes per row (or column); 0 for as many as fit in the region. */
	public int getMaxNumberOfNodesPerRowOrColumn() {
		return _maxNumberOfNodesPerRowOrColumn;
	}

	public void setMaxNumberOfNodesPerRowOrColumn(int max) {
		if (_maxNumberOfNodesPerRowOrColumn != max) {
			_maxNumberOfNodesPerRowOrColumn = max;
			parameterChanged();
		}
	}

	public int getGlobalHorizontalAlignment() {
		return _globalHorizontalAlignment;
	}

	public void setGlobalHorizontalAlignment(int alignment) {
		if (_globalHorizontalAlignment != alignment) {
			_globalHorizontalAlignment = alignment;
			parameterChanged();
		}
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

	public int getHorizontalAlignment(Object node) {
		return intParam(node, "horizontalAlignment", 0);
	}

	public void setHorizontalAlignment(Object node, int alignment) {
		setIntParam(node, "horizontalAlignment", alignment, 0);
	}

	public int getVerticalAlignment(Object node) {
		return intParam(node, "verticalAlignment", 0);
	}

	public void setVerticalAlignment(Object node, int alignment) {
		setIntParam(node, "verticalAlignment", alignment, 0);
	}

	protected void layout(boolean redraw) {
		Vector nodes = new Vector();
		Vector all = nodes();
		for (int i = 0; i < all.size(); i++)
			if (isNodeMovable(all.elementAt(i)))
				nodes.addElement(all.elementAt(i));
		if (nodes.isEmpty())
			return;
		float maxW = 0, maxH = 0;
		for (int i = 0; i < nodes.size(); i++) {
			IlvRect r = getGraphModel().boundingBox(nodes.elementAt(i));
			maxW = Math.max(maxW, r.width);
			maxH = Math.max(maxH, r.height);
		}
		float cellW = maxW + _horizontalGridOffset, cellH = maxH + _verticalGridOffset;
		IlvRect region = getCalcLayoutRegion();
		int perLine = _maxNumberOfNodesPerRowOrColumn;
		if (perLine <= 0)
			perLine = _layoutMode == 1 ? (int) (region.height / Math.max(1, cellH))
					: (int) (region.width / Math.max(1, cellW));
		perLine = Math.max(1, perLine);
		for (int i = 0; i < nodes.size(); i++) {
			Object node = nodes.elementAt(i);
			int col = _layoutMode == 1 ? i / perLine : i % perLine;
			int row = _layoutMode == 1 ? i % perLine : i / perLine;
			IlvRect r = getGraphModel().boundingBox(node);
			float cx = region.x + col * cellW, cy = region.y + row * cellH;
			int h = _globalHorizontalAlignment == MIXED ? getHorizontalAlignment(node) : _globalHorizontalAlignment;
			int v = _globalVerticalAlignment == MIXED ? getVerticalAlignment(node) : _globalVerticalAlignment;
			float x = h == 1 ? cx : h == 2 ? cx + maxW - r.width : cx + (maxW - r.width) / 2;
			float y = v == 3 ? cy : v == 4 ? cy + maxH - r.height : cy + (maxH - r.height) / 2;
			moveNode(node, x, y, redraw);
			if (i % 20 == 19)
				layoutStepPerformed(100 * (i + 1) / nodes.size());
		}
		straightenLinks(redraw);
	}
}
