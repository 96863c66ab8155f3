/* Stand-in for the graph layout library's interface of nodes that describe their outline as a
   path, used to clip link ends on the outline. */
package ilog.views.graphlayout;

import ilog.views.IlvTransformer;

import java.awt.geom.PathIterator;

public interface IlvShapePathInterface {
	PathIterator getShapePath(IlvTransformer t);
}
