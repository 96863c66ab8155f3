/* Stand-in for the host graphics library's spline link: a link drawn as a smooth curve along its
   link points (the smoothing of IlvGraphicUtil.GetSmoothSpline). */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvSplineLinkImage extends IlvPolylineLinkImage {
	private float smoothness = 0.5f;

	public IlvSplineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
		super(from, to, oriented, points);
	}

	public IlvSplineLinkImage(IlvSplineLinkImage source) {
		super(source);
		smoothness = source.smoothness;
	}

	public IlvSplineLinkImage(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		smoothness = stream.readFloat("smoothness");
	}

	public IlvGraphic copy() {
		return new IlvSplineLinkImage(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("smoothness", smoothness);
	}

	public float getSmoothness() {
		return smoothness;
	}

	public void setSmoothness(float smoothness) {
		this.smoothness = smoothness;
	}

	private Shape curve(IlvPoint[] pts) {
		if (pts.length < 3)
			return GraphicSupport.path(pts, false, false);
		return GraphicSupport.path(IlvGraphicUtil.GetSmoothSpline(pts, pts.length, smoothness, false, null), true, false);
	}

	public void draw(Graphics g, IlvTransformer t) {
		IlvPoint[] pts = getLinkPoints(t);
		Graphics2D g2 = GraphicSupport.g2(g);
		Stroke old = g2.getStroke();
		g2.setColor(getForeground());
		g2.setStroke(createStroke(t));
		g2.draw(curve(pts));
		g2.setStroke(old);
		drawArrow(g, pts[pts.length - 2], pts[pts.length - 1], t);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = super.boundingBox(t);
		Rectangle2D b = curve(getLinkPoints(t)).getBounds2D();
		r.add(new IlvRect(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
		return r;
	}

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		double w = Math.max(6, getLineWidth() * (t == null ? 1 : t.zoomFactor()));
		return new BasicStroke((float) w).createStrokedShape(curve(getLinkPoints(t))).contains(tp.x, tp.y);
	}
}
