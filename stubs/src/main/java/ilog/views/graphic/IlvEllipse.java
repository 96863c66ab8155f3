/* Stand-in for the host graphics library's ellipse graphic: the ellipse inscribed in a rectangle,
   stroked in the foreground and optionally filled in the background. */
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
import java.io.IOException;

public class IlvEllipse extends IlvGraphic {
	protected final IlvRect drawrect = new IlvRect();
	private boolean fillOn;
	private boolean strokeOn = true;

	public IlvEllipse() {
	}

	public IlvEllipse(IlvRect rect) {
		drawrect.reshape(rect);
	}

	public IlvEllipse(IlvEllipse source) {
		super(source);
		drawrect.reshape(source.drawrect);
		fillOn = source.fillOn;
		strokeOn = source.strokeOn;
	}

	public IlvEllipse(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		fillOn = stream.readBoolean("fillOn");
		strokeOn = stream.readBoolean("strokeOn");
	}

	public IlvGraphic copy() {
		return new IlvEllipse(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("fillOn", fillOn);
		stream.write("strokeOn", strokeOn);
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
		Ellipse2D.Float s = new Ellipse2D.Float(r.x, r.y, r.width, r.height);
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

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		return new Ellipse2D.Float(r.x - 2, r.y - 2, r.width + 4, r.height + 4).contains(tp.x, tp.y);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
