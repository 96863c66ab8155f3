/* Stand-in for the host graphics library's base of graphics defined by a list of points (polygons,
   splines): keeps the points, a line width and the fill and stroke switches. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

public abstract class IlvPolyPoints extends IlvGraphic implements IlvPolyPointsInterface {
	private IlvPoint[] points;
	private float lineWidth;
	private boolean fillOn;
	private boolean strokeOn = true;

	protected IlvPolyPoints(IlvPoint[] points) {
		this.points = points == null ? new IlvPoint[0] : GraphicSupport.copy(points);
	}

	protected IlvPolyPoints(IlvPolyPoints source) {
		super(source);
		points = GraphicSupport.copy(source.points);
		lineWidth = source.lineWidth;
		fillOn = source.fillOn;
		strokeOn = source.strokeOn;
	}

	protected IlvPolyPoints(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		IlvPoint[] pts = stream.readPoints("points");
		points = pts == null ? new IlvPoint[0] : pts;
		lineWidth = stream.readFloat("lineWidth");
		fillOn = stream.readBoolean("fillOn");
		strokeOn = stream.readBoolean("strokeOn");
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("points", points);
		stream.write("lineWidth", lineWidth);
		stream.write("fillOn", fillOn);
		stream.write("strokeOn", strokeOn);
	}

	public int getPointsCardinal() {
		return points.length;
	}

	/** A new point: the point at index transformed by t. */
	public IlvPoint getPointAt(int index, IlvTransformer t) {
		return GraphicSupport.transformed(points[index], t);
	}

	public IlvPoint[] getPoints(IlvTransformer t) {
		IlvPoint[] pts = new IlvPoint[points.length];
		for (int i = 0; i < pts.length; i++)
			pts[i] = getPointAt(i, t);
		return pts;
	}

	/** Moves point index to (x, y) given in the coordinates of t. */
	public void movePoint(int index, float x, float y, IlvTransformer t) {
		IlvPoint p = new IlvPoint(x, y);
		if (t != null)
			t.inverse(p);
		points[index] = p;
	}

	public void setPoints(IlvPoint[] points) {
		this.points = GraphicSupport.copy(points);
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** The line width in the coordinates of t (zoomed). */
	public float getLineWidth(IlvTransformer t) {
		return (float) (lineWidth * GraphicSupport.zoom(t));
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isFillOn() {
		return fillOn;
	}

	public void setFillOn(boolean fillOn) {
		this.fillOn = fillOn;
	}

	public boolean isStrokeOn() {
		return strokeOn;
	}

	public void setStrokeOn(boolean strokeOn) {
		this.strokeOn = strokeOn;
	}

	/** The outline in view coordinates. */
	protected abstract Shape getOutline(IlvTransformer t);

	public void draw(Graphics g, IlvTransformer t) {
		if (points.length == 0)
			return;
		Shape s = getOutline(t);
		Graphics2D g2 = GraphicSupport.g2(g);
		if (fillOn) {
			g2.setColor(getBackground());
			g2.fill(s);
		}
		if (strokeOn) {
			java.awt.Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke(Math.max(1f, getLineWidth(t))));
			g2.setColor(getForeground());
			g2.draw(s);
			g2.setStroke(old);
		}
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = null;
		for (int i = 0; i < points.length; i++) {
			IlvPoint p = getPointAt(i, t);
			if (r == null)
				r = new IlvRect(p.x, p.y, 0, 0);
			else
				r.add(p.x, p.y);
		}
		if (r == null)
			return new IlvRect();
		java.awt.geom.Rectangle2D b = getOutline(t).getBounds2D();
		r.add(new IlvRect(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
		r.expand(getLineWidth(t) / 2);
		return r;
	}

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		Shape s = getOutline(t);
		if (fillOn && s.contains(tp.x, tp.y))
			return true;
		return new BasicStroke(Math.max(4f, getLineWidth(t) + 2)).createStrokedShape(s).contains(tp.x, tp.y);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			for (IlvPoint p : points)
				t.apply(p);
	}
}
