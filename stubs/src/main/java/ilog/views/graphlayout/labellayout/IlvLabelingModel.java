/* Stand-in for the graph layout library's labeling model: the labels a label layout places and the
   obstacles it avoids. */
package ilog.views.graphlayout.labellayout;

import java.util.Enumeration;

public abstract class IlvLabelingModel {
	public abstract Enumeration getLabels();

	public abstract Enumeration getObstacles();

	public int getLabelsCount() {
		int n = 0;
		for (Enumeration e = getLabels(); e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}
}
