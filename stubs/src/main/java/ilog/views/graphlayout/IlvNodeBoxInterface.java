/* Stand-in for the graph layout library's node box hook: the box a link layout treats as the
   obstacle of a node. */
package ilog.views.graphlayout;

import ilog.views.IlvRect;

public interface IlvNodeBoxInterface {
	IlvRect getBox(IlvGraphModel graphModel, Object node);
}
