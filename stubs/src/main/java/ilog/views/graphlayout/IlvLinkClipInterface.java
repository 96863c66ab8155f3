/* Stand-in for the graph layout library's link clipping hook: given the connection point a layout
   computed on a node's box and the next point of the link, returns the clipped end point. */
package ilog.views.graphlayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

public interface IlvLinkClipInterface {
	IlvPoint getConnectionPoint(IlvGraphModel graphModel, Object node, IlvRect nodeBox, Object link,
			IlvPoint proposedPoint, IlvPoint nextPoint, boolean origin);
}
