/* Stand-in for the graph layout library's listener of label layout events. */
package ilog.views.graphlayout.labellayout;

import java.util.EventListener;

public interface LabelLayoutEventListener extends EventListener {
	void layoutStepPerformed(LabelLayoutEvent event);
}
