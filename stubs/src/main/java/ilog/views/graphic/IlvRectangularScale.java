/* Stand-in for the host graphics library's straight scale: an axis of the given size from an origin
   (its top-left end). The direction (TOP or BOTTOM: vertical, min at the bottom or top; LEFT or
   RIGHT: horizontal, min at the right or left) and the side of the labels (LEFT, RIGHT, TOP,
   BOTTOM) are codes LEFT 1, RIGHT 2, TOP 4, BOTTOM 8. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvRectangularScale extends IlvScale {
	private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8;

	private final IlvPoint origin = new IlvPoint();
	private float size;
	private int direction;
	private int labelPosition;

	public IlvRectangularScale(IlvPoint origin, float size, String format, float min, float max,
			int numberOfSteps, int numberOfSubSteps, int direction, int labelPosition, int stepSize,
			int subStepSize) {
		super(format, min, max, numberOfSteps, numberOfSubSteps, stepSize, subStepSize);
		this.origin.move(origin.x, origin.y);
		this.size = size;
		this.direction = direction;
		this.labelPosition = labelPosition;
	}

	public IlvRectangularScale(IlvRectangularScale source) {
		super(source);
		origin.move(source.origin.x, source.origin.y);
		size = source.size;
		direction = source.direction;
		labelPosition = source.labelPosition;
	}

	public IlvRectangularScale(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		origin.setLocation(stream.readPoint("origin"));
		size = stream.readFloat("size");
		direction = stream.readInt("direction");
		labelPosition = stream.readInt("labelPosition");
	}

	public IlvGraphic copy() {
		return new IlvRectangularScale(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("origin", origin);
		stream.write("size", size);
		stream.write("direction", direction);
		stream.write("labelPosition", labelPosition);
	}

	private boolean vertical() {
		return direction == TOP || direction == BOTTOM;
	}

	/** Draws (g != null) and returns the bounding box in view coordinates. */
	private IlvRect layout(Graphics2D g, IlvTransformer t) {
		IlvPoint o = GraphicSupport.transformed(origin, t);
		double z = GraphicSupport.zoom(t);
		float len = (float) (size * z);
		boolean vertical = vertical();
		IlvRect box = vertical ? new IlvRect(o.x, o.y, 0, len) : new IlvRect(o.x, o.y, len, 0);
		float sign = vertical ? (labelPosition == LEFT ? -1 : 1) : (labelPosition == TOP ? -1 : 1);
		if (g != null)
			g.draw(new Line2D.Float(o.x, o.y, o.x + box.width, o.y + box.height));
		boolean[][] major = new boolean[1][];
		float[] fr = tickFractions(major);
		Font font = getFont().deriveFont((float) (getFont().getSize2D() * z));
		int step = 0;
		for (int i = 0; i < fr.length; i++) {
			float f = (direction == TOP || direction == LEFT) ? 1 - fr[i] : fr[i];
			float x = vertical ? o.x : o.x + f * len, y = vertical ? o.y + f * len : o.y;
			float tick = (float) ((major[0][i] ? getStepSize() : getSubStepSize()) * z) * sign;
			float x2 = vertical ? x + tick : x, y2 = vertical ? y : y + tick;
			if (g != null)
				g.draw(new Line2D.Float(x, y, x2, y2));
			box.add(x2, y2);
			if (major[0][i]) {
				String label = getLabel(step++);
				Rectangle2D b = font.getStringBounds(label, GraphicSupport.FRC);
				float w = (float) b.getWidth(), h = (float) b.getHeight();
				float gap = (float) (2 * z);
				IlvRect lr = vertical
						? new IlvRect(sign > 0 ? x2 + gap : x2 - gap - w, y - h / 2, w, h)
						: new IlvRect(x - w / 2, sign > 0 ? y2 + gap : y2 - gap - h, w, h);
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
		if (t == null)
			return;
		IlvPoint end = vertical() ? new IlvPoint(origin.x, origin.y + size) : new IlvPoint(origin.x + size, origin.y);
		t.apply(origin);
		t.apply(end);
		size = (float) origin.distance(end);
	}
}
