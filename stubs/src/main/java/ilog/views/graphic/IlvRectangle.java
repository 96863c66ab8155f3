/* Stand-in for the host graphics library's rectangle graphic: an axis-aligned rectangle with an
   optional corner radius, stroked in the foreground and optionally filled in the background. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;

public class IlvRectangle extends IlvGraphic {
	protected final IlvRect drawrect = new IlvRect();
	private float radius;
	private boolean fillOn;
	private boolean strokeOn = true;

	public IlvRectangle() {
	}

	public IlvRectangle(IlvRect rect) {
		drawrect.reshape(rect);
	}

	public IlvRectangle(IlvRectangle source) {
		super(source);
		drawrect.reshape(source.drawrect);
		radius = source.radius;
		fillOn = source.fillOn;
		strokeOn = source.strokeOn;
	}

	public IlvRectangle(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		radius = stream.readFloat("radius");
		fillOn = stream.readBoolean("fillOn");
		strokeOn = stream.readBoolean("strokeOn");
	}

	public IlvGraphic copy() {
		return new IlvRectangle(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("radius", radius);
		stream.write("fillOn", fillOn);
		stream.write("strokeOn", strokeOn);
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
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

	public void draw(Graphics g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		float rad = (float) (2 * radius * GraphicSupport.zoom(t));
		Shape s = radius > 0 ? new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, rad, rad)
				: new Rectangle2D.Float(r.x, r.y, r.width, r.height);
		Graphics2D g2 = GraphicSupport.g2(g);
		if (fillOn) {
			g2.setColor(getBackground());
			g2.fill(s);
		}
		if (strokeOn) {
			g2.setColor(getForeground());
			g2.draw(s);
		}
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return GraphicSupport.transformed(drawrect, t);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
