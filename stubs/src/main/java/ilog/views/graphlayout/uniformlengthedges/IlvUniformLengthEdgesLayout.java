/* Stand-in for the graph layout library's uniform length edges layout. Rule: iterations move each
   node so that every link tends to its preferred length (the link's own, else the global one),
   measured between node borders when node sizes are respected, while unlinked nodes closer than
   that length push each other away; iterations stop when the largest move is below a tenth of a
   unit or at the allowed number. The drawing keeps its barycenter. Links become straight. */
package ilog.views.graphlayout.uniformlengthedges;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphModel;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class IlvUniformLengthEdgesLayout extends IlvGraphLayout {
	private float _preferredLinksLength = 60;
	private boolean _respectNodeSizes;
	private int _allowedNumberOfIterations = 500;

	public boolean supportsPreserveFixedNodes() {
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

	public boolean isRespectNodeSizes() {
		return _respectNodeSizes;
	}

	public void setRespectNodeSizes(boolean respect) {
		if (_respectNodeSizes != respect) {
			_respectNodeSizes = respect;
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

	/** The preferred length of a link; negative values give back the global length. */
	public void setPreferredLength(Object link, float length) {
		setObjectParameter(link, "preferredLength", length < 0 ? null : Float.valueOf(length));
	}

	public float getPreferredLength(Object link) {
		Float f = (Float) getObjectParameter(link, "preferredLength");
		return f == null ? _preferredLinksLength : f.floatValue();
	}

	protected IlvGraphLayoutReport createLayoutReport() {
		return new IlvUniformLengthEdgesLayoutReport();
	}

	protected void layout(boolean redraw) {
		IlvUniformLengthEdgesLayoutReport report = (IlvUniformLengthEdgesLayoutReport) getLayoutReport();
		IlvGraphModel model = getGraphModel();
		Vector nodes = nodes();
		int n = nodes.size();
		HashMap index = new HashMap();
		double[] x = new double[n], y = new double[n], radius = new double[n];
		boolean[] movable = new boolean[n];
		// The seed is always 0 here, whatever seed settings the layout has, so each run on the
		// same graph gives the same drawing; the library's layout takes its random generator from
		// the layout's seed settings.
		Random random = new Random(0);
		for (int i = 0; i < n; i++) {
			Object node = nodes.elementAt(i);
			index.put(node, Integer.valueOf(i));
			IlvRect r = model.boundingBox(node);
			x[i] = r.x + r.width / 2;
			y[i] = r.y + r.height / 2;
			radius[i] = _respectNodeSizes ? Math.hypot(r.width, r.height) / 2 : 0;
			movable[i] = isNodeMovable(node);
		}
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < i; j++)
				if (movable[i] && Math.abs(x[i] - x[j]) < 0.5 && Math.abs(y[i] - y[j]) < 0.5) {
					x[i] += (random.nextDouble() - 0.5) * _preferredLinksLength;
					y[i] += (random.nextDouble() - 0.5) * _preferredLinksLength;
				}
			if (movable[i]) {
				x[i] += random.nextDouble() - 0.5;
				y[i] += random.nextDouble() - 0.5;
			}
		}
		double cx0 = 0, cy0 = 0;
		for (int i = 0; i < n; i++) {
			cx0 += x[i] / n;
			cy0 += y[i] / n;
		}
		Vector links = links();
		int m = links.size();
		int[] from = new int[m], to = new int[m];
		double[] length = new double[m];
		java.util.HashSet linked = new java.util.HashSet();
		for (int k = 0; k < m; k++) {
			Object link = links.elementAt(k);
			from[k] = ((Integer) index.get(model.getFrom(link))).intValue();
			to[k] = ((Integer) index.get(model.getTo(link))).intValue();
			length[k] = Math.max(1, getPreferredLength(link));
			linked.add(Long.valueOf(Math.min(from[k], to[k]) * (long) n + Math.max(from[k], to[k])));
		}
		int iterations = Math.max(1, _allowedNumberOfIterations);
		int it = 0;
		double maxMove = 0;
		for (; it < iterations; it++) {
			double[] dx = new double[n], dy = new double[n];
			for (int k = 0; k < m; k++) {
				int a = from[k], b = to[k];
				if (a == b)
					continue;
				double ddx = x[b] - x[a], ddy = y[b] - y[a];
				double d = Math.max(0.1, Math.hypot(ddx, ddy));
				double f = (d - radius[a] - radius[b] - length[k]) / 2;
				dx[a] += ddx / d * f;
				dy[a] += ddy / d * f;
				dx[b] -= ddx / d * f;
				dy[b] -= ddy / d * f;
			}
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++) {
					if (linked.contains(Long.valueOf(i * (long) n + j)))
						continue;
					double ddx = x[i] - x[j], ddy = y[i] - y[j];
					double d = Math.max(0.1, Math.hypot(ddx, ddy));
					double gap = d - radius[i] - radius[j];
					if (gap >= _preferredLinksLength)
						continue;
					double f = (_preferredLinksLength - gap) / 4;
					dx[i] += ddx / d * f;
					dy[i] += ddy / d * f;
					dx[j] -= ddx / d * f;
					dy[j] -= ddy / d * f;
				}
			maxMove = 0;
			double limit = Math.max(1, _preferredLinksLength) * Math.max(0.05, 1 - (double) it / iterations);
			for (int i = 0; i < n; i++) {
				if (!movable[i])
					continue;
				double d = Math.hypot(dx[i], dy[i]);
				if (d > limit) {
					dx[i] *= limit / d;
					dy[i] *= limit / d;
					d = limit;
				}
				x[i] += dx[i];
				y[i] += dy[i];
				maxMove = Math.max(maxMove, d);
			}
			report.setNumberOfIterations(it + 1);
			report.setMaxMovePerIteration((float) maxMove);
			if (it % 20 == 19)
				layoutStepPerformed(100 * (it + 1) / iterations);
			if (maxMove < 0.1)
				break;
		}
		boolean anyFixed = false;
		for (int i = 0; i < n; i++)
			anyFixed |= !movable[i];
		if (!anyFixed) {
			double cx = 0, cy = 0;
			for (int i = 0; i < n; i++) {
				cx += x[i] / n;
				cy += y[i] / n;
			}
			for (int i = 0; i < n; i++) {
				x[i] += cx0 - cx;
				y[i] += cy0 - cy;
			}
		}
		for (int i = 0; i < n; i++)
			moveNodeCenter(nodes.elementAt(i), (float) x[i], (float) y[i], redraw);
		straightenLinks(redraw);
	}
}
