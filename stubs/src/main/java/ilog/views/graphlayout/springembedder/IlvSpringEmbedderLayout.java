/* Stand-in for the graph layout library's spring embedder. Rule: force-directed iterations (links
   pull their ends toward the preferred link length, all nodes push each other away, moves are
   damped, a light pull keeps them toward the middle of the layout region), starting from the
   current drawing (seeded random spread when nodes coincide); the result is scaled into the
   layout region when larger. Links become straight. */
package ilog.views.graphlayout.springembedder;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * Moves node centers through force iterations that start from the current drawing. Nodes nearer
 * than three preferred lengths repel with len²/d, and links pull their ends with d²/len. Each
 * movable node is also pulled 5% toward the region center, and its step is capped by a temperature
 * that starts at the preferred length and shrinks 3% per iteration down to 0.5. Fixed nodes exert
 * forces but never move. fitInto then centers the movable nodes, shrinking their spread to 90% of
 * the region when it is larger, and the links are straightened.
 */
public class IlvSpringEmbedderLayout extends IlvGraphLayout {
	private float _preferredLinksLength = 60;
	private int _allowedNumberOfIterations = 300;
	private long _seed;

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public boolean supportsLayoutRegion() {
		return true;
	}

	public boolean supportsLayoutOfConnectedComponents() {
		return true;
	}

	public boolean supportsLinkConnectionBox() {
		return true;
	}

	public boolean supportsLinkClipping() {
		return true;
	}

	public float getPreferredLinksLength() {
		return _preferredLinksLength;
	}

	public void setPreferredLinksLength(float length) {
		if (_preferredLinksLength != length) {
			_preferredLinksLength = length;
			parameterChanged();
		}
	}

	public int getAllowedNumberOfIterations() {
		return _allowedNumberOfIterations;
	}

	public void setAllowedNumberOfIterations(int n) {
		if (_allowedNumberOfIterations != n) {
			_allowedNumberOfIterations = n;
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
		IlvGraphModel model = getGraphModel();
		Vector nodes = nodes();
		int n = nodes.size();
		HashMap index = new HashMap();
		double[] x = new double[n], y = new double[n];
		boolean[] movable = new boolean[n];
		IlvRect region = getCalcLayoutRegion();
		Random random = new Random(_seed);
		for (int i = 0; i < n; i++) {
			Object node = nodes.elementAt(i);
			index.put(node, Integer.valueOf(i));
			IlvRect r = model.boundingBox(node);
			x[i] = r.x + r.width / 2;
			y[i] = r.y + r.height / 2;
			movable[i] = isNodeMovable(node);
		}
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < i; j++)
				if (movable[i] && Math.abs(x[i] - x[j]) < 0.5 && Math.abs(y[i] - y[j]) < 0.5) {
					x[i] = region.x + random.nextDouble() * region.width;
					y[i] = region.y + random.nextDouble() * region.height;
				}
			if (movable[i]) {
				x[i] += random.nextDouble() - 0.5;
				y[i] += random.nextDouble() - 0.5;
			}
		}
		Vector links = links();
		int[] from = new int[links.size()], to = new int[links.size()];
		for (int k = 0; k < from.length; k++) {
			from[k] = ((Integer) index.get(model.getFrom(links.elementAt(k)))).intValue();
			to[k] = ((Integer) index.get(model.getTo(links.elementAt(k)))).intValue();
		}
		double len = Math.max(1, _preferredLinksLength);
		double temperature = len;
		int iterations = Math.max(1, _allowedNumberOfIterations);
		for (int it = 0; it < iterations; it++) {
			double[] dx = new double[n], dy = new double[n];
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++) {
					double ddx = x[i] - x[j], ddy = y[i] - y[j];
					double d = Math.max(0.1, Math.hypot(ddx, ddy));
					if (d > 3 * len)
						continue;
					double f = len * len / d;
					dx[i] += ddx / d * f;
					dy[i] += ddy / d * f;
					dx[j] -= ddx / d * f;
					dy[j] -= ddy / d * f;
				}
			for (int k = 0; k < from.length; k++) {
				int a = from[k], b = to[k];
				if (a == b)
					continue;
				double ddx = x[b] - x[a], ddy = y[b] - y[a];
				double d = Math.max(0.1, Math.hypot(ddx, ddy));
				double f = d * d / len;
				dx[a] += ddx / d * f;
				dy[a] += ddy / d * f;
				dx[b] -= ddx / d * f;
				dy[b] -= ddy / d * f;
			}
			double gx = region.x + region.width / 2, gy = region.y + region.height / 2;
			for (int i = 0; i < n; i++) {
				if (!movable[i])
					continue;
				dx[i] += (gx - x[i]) * 0.05;
				dy[i] += (gy - y[i]) * 0.05;
				double d = Math.hypot(dx[i], dy[i]);
				if (d > 0) {
					double m = Math.min(d, temperature);
					x[i] += dx[i] / d * m;
					y[i] += dy[i] / d * m;
				}
			}
			temperature = Math.max(0.5, temperature * 0.97);
			if (it % 20 == 19)
				layoutStepPerformed(100 * (it + 1) / iterations);
		}
		fitInto(region, x, y, movable);
		for (int i = 0; i < n; i++)
			moveNodeCenter(nodes.elementAt(i), (float) x[i], (float) y[i], redraw);
		straightenLinks(redraw);
	}

	/** Scales the movable positions into the region when they do not fit, and centers them. */
	private static void fitInto(IlvRect region, double[] x, double[] y, boolean[] movable) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < x.length; i++)
			if (movable[i]) {
				minX = Math.min(minX, x[i]);
				maxX = Math.max(maxX, x[i]);
				minY = Math.min(minY, y[i]);
				maxY = Math.max(maxY, y[i]);
			}
		if (minX > maxX)
			return;
		double w = maxX - minX, h = maxY - minY;
		double s = Math.min(1, Math.min(w > 0 ? region.width * 0.9 / w : 1, h > 0 ? region.height * 0.9 / h : 1));
		double cx = region.x + region.width / 2, cy = region.y + region.height / 2;
		for (int i = 0; i < x.length; i++)
			if (movable[i]) {
				x[i] = cx + (x[i] - (minX + w / 2)) * s;
				y[i] = cy + (y[i] - (minY + h / 2)) * s;
			}
	}
}
