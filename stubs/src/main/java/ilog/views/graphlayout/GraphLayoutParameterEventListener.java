/* Stand-in for the graph layout library's listener of parameter events. */
package ilog.views.graphlayout;

import java.util.EventListener;

public interface GraphLayoutParameterEventListener extends EventListener {
	void parametersUpToDate(GraphLayoutParameterEvent event);
}
