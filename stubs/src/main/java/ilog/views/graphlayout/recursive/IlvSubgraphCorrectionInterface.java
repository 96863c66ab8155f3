/* Stand-in for the graph layout library's subgraph correction hook of the recursive layout: after a
   nested graph has been laid out, it may move the whole nested drawing back into place. */
package ilog.views.graphlayout.recursive;

import ilog.views.IlvPoint;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;

public interface IlvSubgraphCorrectionInterface {
	/** barycenter is the mean of the node centers before the layout. */
	void correct(IlvGraphModel subgraph, IlvGraphLayout layout, IlvPoint barycenter, boolean redraw);
}
