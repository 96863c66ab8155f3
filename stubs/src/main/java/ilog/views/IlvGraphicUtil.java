/* Stand-in for the host graphics library's drawing utilities: polylines with stroke attributes, smooth splines. */
package ilog.views;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public final class IlvGraphicUtil {
	private IlvGraphicUtil() {
	}

	/** Draws the first n points of pts (view coordinates) as a polyline in the current colour; lineStyle is the
	    dash pattern (null: solid), scaled by the zoom of t when t is not null. */
	public static void DrawPolyline(Graphics g, IlvPoint[] pts, int n, float lineWidth, int lineJoin, int endCap,
			float[] lineStyle, IlvTransformer t) {
		if (pts == null || n < 2)
			return;
		Graphics2D g2 = (Graphics2D) g;
		float[] dash = null;
		if (lineStyle != null && lineStyle.length > 0) {
			double z = t == null ? 1 : t.zoomFactor();
			dash = new float[lineStyle.length];
			for (int i = 0; i < dash.length; i++)
				dash[i] = Math.max(0.1f, (float) (lineStyle[i] * z));
		}
		Stroke old = g2.getStroke();
		g2.setStroke(new BasicStroke(Math.max(0, lineWidth), endCap, lineJoin, 10f, dash, 0f));
		GeneralPath path = new GeneralPath();
		path.moveTo(pts[0].x, pts[0].y);
		for (int i = 1; i < n; i++)
			path.lineTo(pts[i].x, pts[i].y);
		g2.draw(path);
		g2.setStroke(old);
	}

	/** Control points of a smooth curve along the first n points: cubic Bezier segments (4 points for the first,
	    3 more for each next one) running from the first point through the middles of the inner edges to the last
	    point, pulled towards the inner points by smoothness (0 to 1). n - 2 segments for n > 2 points (closed:
	    n segments, ending where it started); with fewer points, the points themselves. Transformed by t if not
	    null. */
	public static IlvPoint[] GetSmoothSpline(IlvPoint[] pts, int n, float smoothness, boolean closed,
			IlvTransformer t) {
		IlvPoint[] result;
		float s = Math.max(0, Math.min(1, smoothness));
		if (n <= 2) {
			result = new IlvPoint[n];
			for (int i = 0; i < n; i++)
				result[i] = new IlvPoint(pts[i]);
		} else {
			int segments = closed ? n : n - 2;
			IlvPoint[] mids = new IlvPoint[segments + 1];
			IlvPoint[] corners = new IlvPoint[segments];
			for (int k = 0; k <= segments; k++) {
				if (closed)
					mids[k] = mid(pts[k % n], pts[(k + 1) % n]);
				else
					mids[k] = k == 0 ? new IlvPoint(pts[0])
							: k == segments ? new IlvPoint(pts[n - 1]) : mid(pts[k], pts[k + 1]);
				if (k < segments)
					corners[k] = closed ? pts[(k + 1) % n] : pts[k + 1];
			}
			result = new IlvPoint[3 * segments + 1];
			result[0] = mids[0];
			for (int k = 0; k < segments; k++) {
				IlvPoint a = mids[k], b = mids[k + 1], c = corners[k];
				result[3 * k + 1] = new IlvPoint(a.x + s * (c.x - a.x), a.y + s * (c.y - a.y));
				result[3 * k + 2] = new IlvPoint(b.x + s * (c.x - b.x), b.y + s * (c.y - b.y));
				result[3 * k + 3] = new IlvPoint(b);
			}
		}
		if (t != null)
			for (IlvPoint p : result)
				t.apply(p);
		return result;
	}

	private static IlvPoint mid(IlvPoint a, IlvPoint b) {
		return new IlvPoint((a.x + b.x) / 2, (a.y + b.y) / 2);
	}
}
