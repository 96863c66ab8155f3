/* Stand-in for the host graphics library's affine transformer: x' = x11*x + x12*y + x0, y' = x21*x + x22*y + y0. */
package ilog.views;

import java.awt.geom.AffineTransform;

/**
 * Holds six affine coefficients, identity by default. A rectangle maps through its four corners
 * and becomes the bounding box of the results; inverse leaves a point unchanged when the
 * determinant is zero. compose applies the argument after this transformer, and scale adds a zoom
 * about a centre on top of it. For example, scale(10, 10, 2, 2) on the identity gives x11 = x22 =
 * 2 and x0 = y0 = -10, so the point (10,10) stays where it is.
 */
public class IlvTransformer {
	private double x11 = 1, x12, x21, x22 = 1, x0, y0;

	public IlvTransformer() {
	}

	public IlvTransformer(double x11, double x12, double x21, double x22, double x0, double y0) {
		setValues(x11, x12, x21, x22, x0, y0);
	}

	public IlvTransformer(IlvTransformer t) {
		if (t != null)
			setValues(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0);
	}

	public IlvTransformer(IlvPoint translation) {
		x0 = translation.x;
		y0 = translation.y;
	}

	public void setValues(double x11, double x12, double x21, double x22, double x0, double y0) {
		this.x11 = x11;
		this.x12 = x12;
		this.x21 = x21;
		this.x22 = x22;
		this.x0 = x0;
		this.y0 = y0;
	}

	public void setValues(IlvTransformer t) {
		setValues(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0);
	}

	public double getx11() { return x11; }
	public double getx12() { return x12; }
	public double getx21() { return x21; }
	public double getx22() { return x22; }
	public double getx0() { return x0; }
	public double gety0() { return y0; }

	public boolean isIdentity() {
		return x11 == 1 && x12 == 0 && x21 == 0 && x22 == 1 && x0 == 0 && y0 == 0;
	}

	public double zoomFactor() {
		return Math.sqrt(Math.abs(x11 * x22 - x12 * x21));
	}

	public IlvPoint getTranslation() {
		return new IlvPoint((float) x0, (float) y0);
	}

	public void apply(IlvPoint p) {
		double x = p.x, y = p.y;
		p.x = (float) (x11 * x + x12 * y + x0);
		p.y = (float) (x21 * x + x22 * y + y0);
	}

	public void inverse(IlvPoint p) {
		double det = x11 * x22 - x12 * x21;
		if (det == 0)
			return;
		double x = p.x - x0, y = p.y - y0;
		p.x = (float) ((x22 * x - x12 * y) / det);
		p.y = (float) ((-x21 * x + x11 * y) / det);
	}

	/** Replaces r with the bounding box of its transformed corners. */
	public void apply(IlvRect r) {
		transformRect(r, false);
	}

	public void inverse(IlvRect r) {
		transformRect(r, true);
	}

	private void transformRect(IlvRect r, boolean inv) {
		IlvPoint[] c = { new IlvPoint(r.x, r.y), new IlvPoint(r.x + r.width, r.y),
				new IlvPoint(r.x, r.y + r.height), new IlvPoint(r.x + r.width, r.y + r.height) };
		float minx = java.lang.Float.MAX_VALUE, miny = java.lang.Float.MAX_VALUE;
		float maxx = -java.lang.Float.MAX_VALUE, maxy = -java.lang.Float.MAX_VALUE;
		for (IlvPoint p : c) {
			if (inv)
				inverse(p);
			else
				apply(p);
			minx = Math.min(minx, p.x);
			miny = Math.min(miny, p.y);
			maxx = Math.max(maxx, p.x);
			maxy = Math.max(maxy, p.y);
		}
		r.reshape(minx, miny, maxx - minx, maxy - miny);
	}

	/** This becomes "this, then t". */
	public void compose(IlvTransformer t) {
		if (t == null)
			return;
		double n11 = t.x11 * x11 + t.x12 * x21;
		double n12 = t.x11 * x12 + t.x12 * x22;
		double n21 = t.x21 * x11 + t.x22 * x21;
		double n22 = t.x21 * x12 + t.x22 * x22;
		double n0 = t.x11 * x0 + t.x12 * y0 + t.x0;
		double m0 = t.x21 * x0 + t.x22 * y0 + t.y0;
		setValues(n11, n12, n21, n22, n0, m0);
	}

	public static IlvTransformer compose(IlvTransformer t1, IlvTransformer t2) {
		IlvTransformer r = new IlvTransformer(t1);
		r.compose(t2);
		return r;
	}

	/** Sets t to the transformer that maps rectangle src onto rectangle dst; false if src is empty. */
	public static boolean computeTransformer(IlvRect src, IlvRect dst, IlvTransformer t) {
		if (src.width == 0 || src.height == 0) {
			t.setValues(1, 0, 0, 1, dst.x - src.x, dst.y - src.y);
			return false;
		}
		double sx = dst.width / src.width, sy = dst.height / src.height;
		t.setValues(sx, 0, 0, sy, dst.x - sx * src.x, dst.y - sy * src.y);
		return true;
	}

	public void translate(double dx, double dy) {
		x0 += dx;
		y0 += dy;
	}

	/** Zooms by (sx, sy) around the point (cx, cy), after this transformer. */
	public void scale(double cx, double cy, double sx, double sy) {
		compose(new IlvTransformer(sx, 0, 0, sy, cx - sx * cx, cy - sy * cy));
	}

	public AffineTransform toAffineTransform() {
		return new AffineTransform(x11, x21, x12, x22, x0, y0);
	}

	public boolean equals(Object o) {
		if (!(o instanceof IlvTransformer))
			return false;
		IlvTransformer t = (IlvTransformer) o;
		return t.x11 == x11 && t.x12 == x12 && t.x21 == x21 && t.x22 == x22 && t.x0 == x0 && t.y0 == y0;
	}

	public int hashCode() {
		return java.util.Objects.hash(x11, x12, x21, x22, x0, y0);
	}

	public String toString() {
		return "IlvTransformer[" + x11 + " " + x12 + " " + x21 + " " + x22 + " " + x0 + " " + y0 + "]";
	}
}
