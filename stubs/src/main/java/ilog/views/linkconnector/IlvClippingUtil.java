/* Stand-in for the host graphics library's clipping helpers: intersections of the line through two
   points with segments, polylines, ellipses, arcs and Bezier curves, and the choice of the clip
   point on the ray. Angles are in degrees, counter-clockwise with y pointing down on screen. */
package ilog.views.linkconnector;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.QuadCurve2D;

public class IlvClippingUtil {
	private static final double EPS = 1e-9;

	private IlvClippingUtil() {
	}

	/** Intersects the line (p1, p2) with the segment [a, b]; the point goes into result. */
	public static boolean LineIntersectsSegment(IlvPoint p1, IlvPoint p2, IlvPoint a, IlvPoint b, IlvPoint result) {
		double dx = p2.x - p1.x, dy = p2.y - p1.y;
		double ex = b.x - a.x, ey = b.y - a.y;
		double denom = ex * dy - ey * dx;
		if (Math.abs(denom) < EPS)
			return false;
		double u = ((p1.x - a.x) * dy - (p1.y - a.y) * dx) / denom;
		if (u < -EPS || u > 1 + EPS)
			return false;
		if (result != null) {
			result.x = (float) (a.x + u * ex);
			result.y = (float) (a.y + u * ey);
		}
		return true;
	}

	/** Intersects the line (p1, p2) with the edges of pts (closing edge if closed); returns the count. */
	public static int LineIntersectsPolyPoints(IlvPoint p1, IlvPoint p2, IlvPoint[] pts, boolean closed, IlvPoint[] result) {
		int n = pts.length, nb = 0;
		int edges = closed ? n : n - 1;
		for (int i = 0; i < edges && nb < result.length; i++) {
			IlvPoint p = new IlvPoint();
			if (LineIntersectsSegment(p1, p2, pts[i], pts[(i + 1) % n], p))
				result[nb++] = p;
		}
		return nb;
	}

	/** Intersects the line (p1, p2) with the ellipse inscribed in rect. */
	public static int LineIntersectsEllipse(IlvPoint p1, IlvPoint p2, IlvRect rect, IlvPoint[] result) {
		double rx = rect.width / 2.0, ry = rect.height / 2.0;
		if (rx <= 0 || ry <= 0)
			return 0;
		double cx = rect.x + rx, cy = rect.y + ry;
		double ox = (p1.x - cx) / rx, oy = (p1.y - cy) / ry;
		double dx = (p2.x - p1.x) / rx, dy = (p2.y - p1.y) / ry;
		double a = dx * dx + dy * dy, b = 2 * (ox * dx + oy * dy), c = ox * ox + oy * oy - 1;
		if (a < EPS)
			return 0;
		double disc = b * b - 4 * a * c;
		if (disc < 0)
			return 0;
		double sq = Math.sqrt(disc);
		double[] ts = disc == 0 ? new double[] { -b / (2 * a) } : new double[] { (-b - sq) / (2 * a), (-b + sq) / (2 * a) };
		int nb = 0;
		for (double t : ts) {
			if (nb >= result.length)
				break;
			result[nb++] = new IlvPoint((float) (p1.x + t * (p2.x - p1.x)), (float) (p1.y + t * (p2.y - p1.y)));
		}
		return nb;
	}

	/** Intersects the line (p1, p2) with the arc of the ellipse in rect from start sweeping delta. */
	public static int LineIntersectsArc(IlvPoint p1, IlvPoint p2, IlvRect rect, double start, double delta, IlvPoint[] result) {
		IlvPoint[] pts = new IlvPoint[2];
		int n = LineIntersectsEllipse(p1, p2, rect, pts);
		int nb = 0;
		for (int i = 0; i < n && nb < result.length; i++)
			if (onArc(rect, pts[i], start, delta))
				result[nb++] = pts[i];
		return nb;
	}

	private static boolean onArc(IlvRect rect, IlvPoint p, double start, double delta) {
		if (Math.abs(delta) >= 360)
			return true;
		double rx = rect.width / 2.0, ry = rect.height / 2.0;
		double angle = Math.toDegrees(Math.atan2(-(p.y - (rect.y + ry)) / ry, (p.x - (rect.x + rx)) / rx));
		double diff = delta >= 0 ? angle - start : start - angle;
		diff = ((diff % 360) + 360) % 360;
		return diff <= Math.abs(delta) + 1e-6 || diff >= 360 - 1e-6;
	}

	private static IlvPoint arcPoint(IlvRect rect, double angle) {
		double a = Math.toRadians(angle);
		double rx = rect.width / 2.0, ry = rect.height / 2.0;
		return new IlvPoint((float) (rect.x + rx + rx * Math.cos(a)), (float) (rect.y + ry - ry * Math.sin(a)));
	}

	public static IlvPoint ArcStartPoint(IlvRect rect, double start) {
		return arcPoint(rect, start);
	}

	public static IlvPoint ArcEndPoint(IlvRect rect, double start, double delta) {
		return arcPoint(rect, start + delta);
	}

	/** Intersects the line (p1, p2) with the cubic Bezier pts[index..index+3]. */
	public static int LineIntersectsCubicSpline(IlvPoint p1, IlvPoint p2, IlvPoint[] pts, int index, IlvPoint[] result) {
		double f0 = side(p1, p2, pts[index]), f1 = side(p1, p2, pts[index + 1]);
		double f2 = side(p1, p2, pts[index + 2]), f3 = side(p1, p2, pts[index + 3]);
		double[] eqn = { f0, 3 * (f1 - f0), 3 * (f0 - 2 * f1 + f2), -f0 + 3 * f1 - 3 * f2 + f3 };
		int n = CubicCurve2D.solveCubic(eqn);
		int nb = 0;
		for (int i = 0; i < n && nb < result.length; i++) {
			double t = eqn[i];
			if (t < -1e-6 || t > 1 + 1e-6 || seen(eqn, i, t))
				continue;
			double s = 1 - t;
			double b0 = s * s * s, b1 = 3 * s * s * t, b2 = 3 * s * t * t, b3 = t * t * t;
			result[nb++] = new IlvPoint(
					(float) (b0 * pts[index].x + b1 * pts[index + 1].x + b2 * pts[index + 2].x + b3 * pts[index + 3].x),
					(float) (b0 * pts[index].y + b1 * pts[index + 1].y + b2 * pts[index + 2].y + b3 * pts[index + 3].y));
		}
		return nb;
	}

	/** Intersects the line (p1, p2) with the quadratic Bezier pts[index..index+2]. */
	public static int LineIntersectsQuadSpline(IlvPoint p1, IlvPoint p2, IlvPoint[] pts, int index, IlvPoint[] result) {
		double f0 = side(p1, p2, pts[index]), f1 = side(p1, p2, pts[index + 1]), f2 = side(p1, p2, pts[index + 2]);
		double[] eqn = { f0, 2 * (f1 - f0), f0 - 2 * f1 + f2 };
		int n = QuadCurve2D.solveQuadratic(eqn);
		int nb = 0;
		for (int i = 0; i < n && nb < result.length; i++) {
			double t = eqn[i];
			if (t < -1e-6 || t > 1 + 1e-6 || seen(eqn, i, t))
				continue;
			double s = 1 - t;
			double b0 = s * s, b1 = 2 * s * t, b2 = t * t;
			result[nb++] = new IlvPoint(
					(float) (b0 * pts[index].x + b1 * pts[index + 1].x + b2 * pts[index + 2].x),
					(float) (b0 * pts[index].y + b1 * pts[index + 1].y + b2 * pts[index + 2].y));
		}
		return nb;
	}

	private static boolean seen(double[] roots, int i, double t) {
		for (int j = 0; j < i; j++)
			if (Math.abs(roots[j] - t) < 1e-9)
				return true;
		return false;
	}

	private static double side(IlvPoint p1, IlvPoint p2, IlvPoint p) {
		return (p2.x - p1.x) * (double) (p.y - p1.y) - (p2.y - p1.y) * (double) (p.x - p1.x);
	}

	/**
	 * Chooses among the nb points (on the line p1, p2) the clip point on the ray from p1 towards p2:
	 * the last crossing before p2, else the first one beyond p2, else (p1 lies outside the shape) the
	 * crossing behind p1 nearest to it; p1 itself when there is none. Always returns a new point.
	 */
	public static IlvPoint BestClipPointOnRay(IlvPoint p1, IlvPoint p2, IlvPoint[] pts, int nb) {
		double dx = p2.x - p1.x, dy = p2.y - p1.y;
		double len2 = dx * dx + dy * dy;
		IlvPoint before = null, beyond = null, behind = null;
		double tBefore = -1, tBeyond = Double.MAX_VALUE, tBehind = -Double.MAX_VALUE;
		for (int i = 0; i < nb; i++) {
			IlvPoint p = pts[i];
			if (p == null)
				continue;
			double t = len2 == 0 ? 0 : ((p.x - p1.x) * dx + (p.y - p1.y) * dy) / len2;
			if (t < -EPS) {
				if (t > tBehind) {
					tBehind = t;
					behind = p;
				}
				continue;
			}
			if (t <= 1) {
				if (t > tBefore) {
					tBefore = t;
					before = p;
				}
			} else if (t < tBeyond) {
				tBeyond = t;
				beyond = p;
			}
		}
		IlvPoint best = before != null ? before : beyond != null ? beyond : behind != null ? behind : p1;
		return new IlvPoint(best.x, best.y);
	}
}
