/* Stand-in for the graph layout library's node side filter: tells a link layout whether a link
   end may connect on a side of a node (sides 1 left, 2 right, 4 top, 8 bottom). */
package ilog.views.graphlayout;

public interface IlvNodeSideFilter {
	boolean accept(IlvGraphModel graphModel, Object link, boolean origin, Object node, int side);
}
