/* Stand-in for the host graphics library's marker: a small symbol of fixed size (not zoomed) at a
   point. The type is a mask of SQUARE 1, DIAMOND 2, CIRCLE 4, CROSS 8, PLUS 16, FILLED_SQUARE 32,
   FILLED_CIRCLE 64, FILLED_DIAMOND 128. */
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvMarker extends IlvGraphic {
	private final IlvPoint point = new IlvPoint();
	private int type = 1;
	private int size = 4;

	public IlvMarker(IlvPoint point) {
		this.point.move(point.x, point.y);
	}

	public IlvMarker(IlvPoint point, int type) {
		this(point);
		this.type = type;
	}

	public IlvMarker(IlvMarker source) {
		super(source);
		point.move(source.point.x, source.point.y);
		type = source.type;
		size = source.size;
	}

	public IlvMarker(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		point.setLocation(stream.readPoint("point"));
		type = stream.readInt("type");
		size = stream.readInt("size");
	}

	public IlvGraphic copy() {
		return new IlvMarker(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("point", point);
		stream.write("type", type);
		stream.write("size", size);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public IlvPoint getPoint() {
		return new IlvPoint(point);
	}

	public void setPoint(IlvPoint p) {
		point.move(p.x, p.y);
	}

	public void draw(Graphics g, IlvTransformer t) {
		IlvPoint c = GraphicSupport.transformed(point, t);
		float s = size;
		Graphics2D g2 = GraphicSupport.g2(g);
		g2.setColor(getForeground());
		Rectangle2D.Float square = new Rectangle2D.Float(c.x - s, c.y - s, 2 * s, 2 * s);
		Ellipse2D.Float circle = new Ellipse2D.Float(c.x - s, c.y - s, 2 * s, 2 * s);
		Path2D.Float diamond = new Path2D.Float();
		diamond.moveTo(c.x, c.y - s);
		diamond.lineTo(c.x + s, c.y);
		diamond.lineTo(c.x, c.y + s);
		diamond.lineTo(c.x - s, c.y);
		diamond.closePath();
		if ((type & 1) != 0)
			g2.draw(square);
		if ((type & 2) != 0)
			g2.draw(diamond);
		if ((type & 4) != 0)
			g2.draw(circle);
		if ((type & 8) != 0) {
			g2.draw(new Line2D.Float(c.x - s, c.y - s, c.x + s, c.y + s));
			g2.draw(new Line2D.Float(c.x - s, c.y + s, c.x + s, c.y - s));
		}
		if ((type & 16) != 0) {
			g2.draw(new Line2D.Float(c.x - s, c.y, c.x + s, c.y));
			g2.draw(new Line2D.Float(c.x, c.y - s, c.x, c.y + s));
		}
		if ((type & 32) != 0)
			g2.fill(square);
		if ((type & 64) != 0)
			g2.fill(circle);
		if ((type & 128) != 0)
			g2.fill(diamond);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvPoint c = GraphicSupport.transformed(point, t);
		return new IlvRect(c.x - size, c.y - size, 2 * size + 1, 2 * size + 1);
	}

	public boolean zoomable() {
		return false;
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(point);
	}
}
