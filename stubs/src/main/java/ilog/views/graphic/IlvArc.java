/* Stand-in for the host graphics library's arc graphic: the part of the ellipse inscribed in the
   definition rectangle from a start angle sweeping a delta angle (degrees, counter-clockwise on
   screen), open when stroked, a pie when filled. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.io.IOException;

/**
 * Arc graphic kept as a definition rectangle plus start and sweep angles in degrees passed
 * straight to Arc2D; it is drawn open, or as a pie filled with the background color when fillOn is
 * set, and its bounding box is that shape's bounds after transforming the rectangle.
 */
public class IlvArc extends IlvGraphic {
	private final IlvRect drawrect = new IlvRect();
	private float startAngle;
	private float deltaAngle;
	private boolean fillOn;

	public IlvArc(IlvRect rect, float startAngle, float deltaAngle) {
		drawrect.reshape(rect);
		this.startAngle = startAngle;
		this.deltaAngle = deltaAngle;
	}

	public IlvArc(IlvArc source) {
		super(source);
		drawrect.reshape(source.drawrect);
		startAngle = source.startAngle;
		deltaAngle = source.deltaAngle;
		fillOn = source.fillOn;
	}

	public IlvArc(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		startAngle = stream.readFloat("startAngle");
		deltaAngle = stream.readFloat("deltaAngle");
		fillOn = stream.readBoolean("fillOn");
	}

	public IlvGraphic copy() {
		return new IlvArc(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("startAngle", startAngle);
		stream.write("deltaAngle", deltaAngle);
		stream.write("fillOn", fillOn);
	}

	/** A copy of the rectangle of the whole ellipse. */
	public IlvRect getDefinitionRect() {
		return new IlvRect(drawrect);
	}

	public void setDefinitionRect(IlvRect rect) {
		drawrect.reshape(rect);
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public float getDeltaAngle() {
		return deltaAngle;
	}

	public void setDeltaAngle(float deltaAngle) {
		this.deltaAngle = deltaAngle;
	}

	public boolean isFillOn() {
		return fillOn;
	}

	public void setFillOn(boolean fillOn) {
		this.fillOn = fillOn;
	}

	private Arc2D.Float shape(IlvTransformer t) {
		IlvRect r = GraphicSupport.transformed(drawrect, t);
		return new Arc2D.Float(r.x, r.y, r.width, r.height, startAngle, deltaAngle, fillOn ? Arc2D.PIE : Arc2D.OPEN);
	}

	public void draw(Graphics g, IlvTransformer t) {
		Arc2D.Float s = shape(t);
		Graphics2D g2 = GraphicSupport.g2(g);
		if (fillOn) {
			g2.setColor(getBackground());
			g2.fill(s);
		}
		g2.setColor(getForeground());
		g2.draw(s);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		java.awt.geom.Rectangle2D b = shape(t).getBounds2D();
		return new IlvRect(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
