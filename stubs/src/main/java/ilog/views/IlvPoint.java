/* Stand-in for the host graphics library's point: a float 2D point. */
package ilog.views;

import java.awt.geom.Point2D;

/**
 * Float 2D point moved in place; equals compares exact coordinates.
 */
public class IlvPoint extends Point2D.Float {
	public IlvPoint() {
	}

	public IlvPoint(float x, float y) {
		super(x, y);
	}

	public IlvPoint(double x, double y) {
		super((float) x, (float) y);
	}

	public IlvPoint(IlvPoint p) {
		super(p.x, p.y);
	}

	public void move(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
	}

	public boolean equals(IlvPoint p) {
		return p != null && p.x == x && p.y == y;
	}

	public String toString() {
		return "IlvPoint[" + x + ", " + y + "]";
	}
}
