/* Stand-in for the host graphics library's circular scale: ticks on the ellipse inscribed in a
   rectangle, from the start angle sweeping range degrees (counter-clockwise on screen) as the
   values go from min to max; labels outside the ellipse when labelsOutside, else inside. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvCircularScale extends IlvScale {
	private final IlvRect drawrect = new IlvRect();
	private float start;
	private float range;
	private boolean labelsOutside;

	public IlvCircularScale(IlvRect rect, String format, float min, float max, float start, float range,
			boolean labelsOutside, int numberOfSteps, int numberOfSubSteps, int stepSize, int subStepSize) {
		super(format, min, max, numberOfSteps, numberOfSubSteps, stepSize, subStepSize);
		drawrect.reshape(rect);
		this.start = start;
		this.range = range;
		this.labelsOutside = labelsOutside;
	}

	public IlvCircularScale(IlvCircularScale source) {
		super(source);
		drawrect.reshape(source.drawrect);
		start = source.start;
		range = source.range;
		labelsOutside = source.labelsOutside;
	}

	public IlvCircularScale(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		start = stream.readFloat("start");
		range = stream.readFloat("range");
		labelsOutside = stream.readBoolean("labelsOutside");
	}

	public IlvGraphic copy() {
		return new IlvCircularScale(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("start", start);
		stream.write("range", range);
		stream.write("labelsOutside", labelsOutside);
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public float getRange() {
		return range;
	}

	public void setRange(float range) {
		this.range = range;
	}

	public float getCenterX() {
		return drawrect.x + drawrect.width / 2;
	}

	public float getCenterY() {
		return drawrect.y + drawrect.height / 2;
	}

	/** Draws (g != null) and returns the bounding box in view coordinates. */
	private IlvRect layout(Graphics2D g, IlvTransformer t) {
		IlvRect r = GraphicSupport.transformed(drawrect, t);
		double z = GraphicSupport.zoom(t);
		double cx = r.x + r.width / 2.0, cy = r.y + r.height / 2.0, rx = r.width / 2.0, ry = r.height / 2.0;
		if (g != null)
			g.draw(new Arc2D.Double(r.x, r.y, r.width, r.height, start, range, Arc2D.OPEN));
		IlvRect box = new IlvRect(r);
		boolean[][] major = new boolean[1][];
		float[] fr = tickFractions(major);
		Font font = getFont().deriveFont((float) (getFont().getSize2D() * z));
		double sign = labelsOutside ? 1 : -1;
		int step = 0;
		for (int i = 0; i < fr.length; i++) {
			double a = Math.toRadians(start + fr[i] * range), c = Math.cos(a), s = -Math.sin(a);
			double tick = (major[0][i] ? getStepSize() : getSubStepSize()) * z * sign;
			double x = cx + rx * c, y = cy + ry * s, x2 = cx + (rx + tick) * c, y2 = cy + (ry + tick) * s;
			if (g != null)
				g.draw(new Line2D.Double(x, y, x2, y2));
			box.add((float) x2, (float) y2);
			if (major[0][i]) {
				String label = getLabel(step++);
				if (Math.abs(range) >= 360 && i == fr.length - 1)
					continue;
				Rectangle2D b = font.getStringBounds(label, GraphicSupport.FRC);
				double d = Math.max(b.getWidth(), b.getHeight()) / 2 + 2 * z;
				double lx = cx + (rx + tick + sign * d) * c, ly = cy + (ry + tick + sign * d) * s;
				IlvRect lr = new IlvRect(lx - b.getWidth() / 2, ly - b.getHeight() / 2, b.getWidth(), b.getHeight());
				if (g != null)
					GraphicSupport.drawCenteredText(g, label, getFont(), z, lr);
				box.add(lr);
			}
		}
		return box;
	}

	public void draw(Graphics g, IlvTransformer t) {
		Graphics2D g2 = GraphicSupport.g2(g);
		g2.setColor(getForeground());
		layout(g2, t);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return layout(null, t);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
