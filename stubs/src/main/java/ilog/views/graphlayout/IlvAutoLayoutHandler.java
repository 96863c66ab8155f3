/* Stand-in for the graph layout library's auto-layout handler: when a layout in auto-layout mode
   sees its graph change, it hands itself and the changes to its handler instead of running. */
package ilog.views.graphlayout;

import java.util.Vector;

public interface IlvAutoLayoutHandler {
	void performAutoLayout(Object layout, Vector changes);
}
