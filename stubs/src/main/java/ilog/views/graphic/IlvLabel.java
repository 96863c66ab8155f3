/* Stand-in for the host graphics library's label: one line of text centred on a point, drawn in
   the foreground; the text is zoomed with the view. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvLabel extends IlvGraphic implements IlvLabelInterface {
	private final IlvPoint center = new IlvPoint();
	private String label;
	private Font font = new Font("Dialog", Font.PLAIN, 12);

	public IlvLabel(IlvPoint center, String label) {
		this.center.move(center.x, center.y);
		this.label = label;
	}

	public IlvLabel(IlvLabel source) {
		super(source);
		center.move(source.center.x, source.center.y);
		label = source.label;
		font = source.font;
	}

	public IlvLabel(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		center.setLocation(stream.readPoint("center"));
		label = stream.readString("label");
		font = stream.readFont("font");
	}

	public IlvGraphic copy() {
		return new IlvLabel(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("center", center);
		stream.write("label", label);
		stream.write("font", font);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void draw(Graphics g, IlvTransformer t) {
		g.setColor(getForeground());
		GraphicSupport.drawCenteredText(GraphicSupport.g2(g), label, font, GraphicSupport.zoom(t), boundingBox(t));
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvPoint c = GraphicSupport.transformed(center, t);
		Rectangle2D b = GraphicSupport.textBounds(font, label);
		double z = GraphicSupport.zoom(t);
		float w = (float) (b.getWidth() * z), h = (float) (b.getHeight() * z);
		return new IlvRect(c.x - w / 2, c.y - h / 2, w, h);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(center);
	}
}
