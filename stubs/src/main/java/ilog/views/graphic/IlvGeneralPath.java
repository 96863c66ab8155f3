/* Stand-in for the host graphics library's general path graphic: any java.awt shape, stroked in the
   foreground and optionally filled in the background. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvGeneralPath extends IlvGraphic {
	private GeneralPath shape;
	private boolean fillOn;
	private boolean strokeOn = true;

	public IlvGeneralPath(Shape shape) {
		this.shape = new GeneralPath(shape);
	}

	public IlvGeneralPath(IlvGeneralPath source) {
		super(source);
		shape = new GeneralPath(source.shape);
		fillOn = source.fillOn;
		strokeOn = source.strokeOn;
	}

	/** The path is read back as its segments: type then the coordinates the type takes. */
	public IlvGeneralPath(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		fillOn = stream.readBoolean("fillOn");
		strokeOn = stream.readBoolean("strokeOn");
		shape = new GeneralPath(stream.readInt("windingRule"));
		int n = stream.readInt("segments");
		float[] c = new float[6];
		for (int i = 0; i < n; i++) {
			int type = stream.readInt("type" + i);
			for (int k = 0; k < coordCount(type); k++)
				c[k] = stream.readFloat("c" + i + "." + k);
			switch (type) {
			case PathIterator.SEG_MOVETO -> shape.moveTo(c[0], c[1]);
			case PathIterator.SEG_LINETO -> shape.lineTo(c[0], c[1]);
			case PathIterator.SEG_QUADTO -> shape.quadTo(c[0], c[1], c[2], c[3]);
			case PathIterator.SEG_CUBICTO -> shape.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
			default -> shape.closePath();
			}
		}
	}

	private static int coordCount(int type) {
		return switch (type) {
		case PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO -> 2;
		case PathIterator.SEG_QUADTO -> 4;
		case PathIterator.SEG_CUBICTO -> 6;
		default -> 0;
		};
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("fillOn", fillOn);
		stream.write("strokeOn", strokeOn);
		stream.write("windingRule", shape.getWindingRule());
		int n = 0;
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
			n++;
		stream.write("segments", n);
		float[] c = new float[6];
		int i = 0;
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next(), i++) {
			int type = it.currentSegment(c);
			stream.write("type" + i, type);
			for (int k = 0; k < coordCount(type); k++)
				stream.write("c" + i + "." + k, c[k]);
		}
	}

	public IlvGraphic copy() {
		return new IlvGeneralPath(this);
	}

	/** The path in the object's coordinates. */
	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = new GeneralPath(shape);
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

	private Shape transformed(IlvTransformer t) {
		return t == null ? shape : t.toAffineTransform().createTransformedShape(shape);
	}

	public void draw(Graphics g, IlvTransformer t) {
		Shape s = transformed(t);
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
		Rectangle2D b = transformed(t).getBounds2D();
		return new IlvRect(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		Shape s = transformed(t);
		return (fillOn && s.contains(tp.x, tp.y))
				|| new java.awt.BasicStroke(4f).createStrokedShape(s).contains(tp.x, tp.y);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			shape = new GeneralPath(t.toAffineTransform().createTransformedShape(shape));
	}
}
