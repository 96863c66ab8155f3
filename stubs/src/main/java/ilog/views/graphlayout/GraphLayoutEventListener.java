/* Stand-in for the graph layout library's listener of layout events (start, steps, end). */
package ilog.views.graphlayout;

import java.util.EventListener;

public interface GraphLayoutEventListener extends EventListener {
	void layoutStepPerformed(GraphLayoutEvent event);
}
