/* Stand-in for the graph layout library's link connection box hook: the box on which links of a
   node connect, and a shift of the connection points along a side (sides 1 left, 2 right, 4 top,
   8 bottom). */
package ilog.views.graphlayout;

import ilog.views.IlvRect;

public interface IlvLinkConnectionBoxInterface {
	IlvRect getBox(IlvGraphModel graphModel, Object node);

	float getTangentialOffset(IlvGraphModel graphModel, Object node, int side);
}
