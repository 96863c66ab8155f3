/* Stand-in for the host graphics library's default frame of a nested manager: a rectangle around the contents,
   filled with its background when opaque. */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.io.IOException;

/**
 * Draws a rectangle around the nested manager's bounding box, filled with the background paint
 * when opaque; expand grows a rectangle by the margin times the zoom factor, and copying or stream
 * reading carries all four settings.
 */
public class IlvDefaultManagerFrame extends IlvManagerFrame {
	private boolean opaque;
	private Paint background = Color.lightGray;
	private Color foreground = Color.darkGray;
	private float margin = 5;

	public IlvDefaultManagerFrame() {
	}

	public IlvDefaultManagerFrame(IlvDefaultManagerFrame source) {
		opaque = source.opaque;
		background = source.background;
		foreground = source.foreground;
		margin = source.margin;
	}

	public IlvDefaultManagerFrame(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		opaque = stream.readBoolean("opaque");
		background = stream.readColor("background");
		foreground = stream.readColor("foreground");
		margin = stream.readFloat("margin");
	}

	public IlvManagerFrame copy() {
		return new IlvDefaultManagerFrame(this);
	}

	public boolean isOpaque() {
		return opaque;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public Paint getBackground() {
		return background;
	}

	public void setBackground(Paint background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void expand(IlvRect r, IlvTransformer t) {
		float m = (float) (margin * (t != null ? t.zoomFactor() : 1));
		r.expand(m);
	}

	public void draw(Graphics g, IlvTransformer t) {
		IlvManager m = getManager();
		if (m == null)
			return;
		IlvRect r = m.boundingBox(t);
		if (opaque && background != null) {
			((Graphics2D) g).setPaint(background);
			g.fillRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
		}
		g.setColor(foreground);
		g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("opaque", opaque);
		stream.write("background", background instanceof Color ? (Color) background : null);
		stream.write("foreground", foreground);
		stream.write("margin", margin);
	}
}
