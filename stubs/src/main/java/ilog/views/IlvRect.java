/* Stand-in for the host graphics library's rectangle: a float rectangle. */
package ilog.views;

import java.awt.geom.Rectangle2D;

/**
 * Float rectangle changed in place; add forms the union, except that a rectangle at the origin
 * with no width or height simply takes the other one. Contains and intersects count edges as
 * inside.
 */
public class IlvRect extends Rectangle2D.Float {
	public IlvRect() {
	}

	public IlvRect(float x, float y, float w, float h) {
		super(x, y, w, h);
	}

	public IlvRect(double x, double y, double w, double h) {
		super((float) x, (float) y, (float) w, (float) h);
	}

	public IlvRect(IlvRect r) {
		super(r.x, r.y, r.width, r.height);
	}

	public void reshape(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public void reshape(IlvRect r) {
		reshape(r.x, r.y, r.width, r.height);
	}

	public void move(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
	}

	public void resize(float w, float h) {
		width = w;
		height = h;
	}

	public void expand(float d) {
		x -= d;
		y -= d;
		width += 2 * d;
		height += 2 * d;
	}

	/** Union with r; an empty rectangle (no width and height) takes r. */
	public void add(IlvRect r) {
		if (r == null)
			return;
		if (width <= 0 && height <= 0 && x == 0 && y == 0) {
			reshape(r);
			return;
		}
		float x2 = Math.max(x + width, r.x + r.width);
		float y2 = Math.max(y + height, r.y + r.height);
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = x2 - x;
		height = y2 - y;
	}

	public void add(float px, float py) {
		float x2 = Math.max(x + width, px);
		float y2 = Math.max(y + height, py);
		x = Math.min(x, px);
		y = Math.min(y, py);
		width = x2 - x;
		height = y2 - y;
	}

	public boolean contains(IlvPoint p) {
		return p.x >= x && p.x <= x + width && p.y >= y && p.y <= y + height;
	}

	public boolean contains(IlvRect r) {
		return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
	}

	public boolean intersects(IlvRect r) {
		return r.x <= x + width && r.x + r.width >= x && r.y <= y + height && r.y + r.height >= y;
	}

	public String toString() {
		return "IlvRect[" + x + ", " + y + ", " + width + ", " + height + "]";
	}
}
