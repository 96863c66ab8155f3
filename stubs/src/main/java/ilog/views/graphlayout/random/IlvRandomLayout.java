/* Stand-in for the graph layout library's random layout. Rule: each node gets a random top-left
   corner such that it lies in the layout region; the generator is seeded with the given seed when
   useSeedValueForRandomGenerator is set. Links become straight. */
package ilog.views.graphlayout.random;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.Random;
import java.util.Vector;

public class IlvRandomLayout extends IlvGraphLayout {
	private boolean _useSeed;
	private long _seed;

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public boolean supportsLayoutRegion() {
		return true;
	}

	public boolean supportsLinkConnectionBox() {
		return true;
	}

	public boolean supportsLinkClipping() {
		return true;
	}

	public boolean isUseSeedValueForRandomGenerator() {
		return _useSeed;
	}

	public void setUseSeedValueForRandomGenerator(boolean use) {
		if (_useSeed != use) {
			_useSeed = use;
			parameterChanged();
		}
	}

	public long getSeedValueForRandomGenerator() {
		return _seed;
	}

	public void setSeedValueForRandomGenerator(long seed) {
		if (_seed != seed) {
			_seed = seed;
			parameterChanged();
		}
	}

	protected void layout(boolean redraw) {
		Random random = _useSeed ? new Random(_seed) : new Random();
		IlvRect region = getCalcLayoutRegion();
		Vector nodes = nodes();
		for (int i = 0; i < nodes.size(); i++) {
			Object node = nodes.elementAt(i);
			IlvRect r = getGraphModel().boundingBox(node);
			float x = region.x + random.nextFloat() * Math.max(0, region.width - r.width);
			float y = region.y + random.nextFloat() * Math.max(0, region.height - r.height);
			moveNode(node, x, y, redraw);
		}
		straightenLinks(redraw);
	}
}
