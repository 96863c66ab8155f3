/* Stand-in for the host graphics library's relief label: text centred in a raised box whose
   border has the given thickness; the box is filled in the background (light grey by default), the text drawn in the
   foreground. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvReliefLabel extends IlvGraphic implements IlvLabelInterface {
	private final IlvRect drawrect = new IlvRect();
	private String label;
	private int thickness;
	private Font font = new Font("Dialog", Font.PLAIN, 12);

	/** A box fitted around the text (with margins), centred on the point. */
	public IlvReliefLabel(IlvPoint center, String label, int thickness) {
		this.label = label;
		this.thickness = thickness;
		setBackground(Color.lightGray);
		Rectangle2D b = GraphicSupport.textBounds(font, label);
		float w = (float) b.getWidth() + 2 * thickness + 8, h = (float) b.getHeight() + 2 * thickness + 4;
		drawrect.reshape(center.x - w / 2, center.y - h / 2, w, h);
	}

	public IlvReliefLabel(IlvRect rect, String label, int thickness) {
		drawrect.reshape(rect);
		this.label = label;
		this.thickness = thickness;
		setBackground(Color.lightGray);
	}

	public IlvReliefLabel(IlvReliefLabel source) {
		super(source);
		drawrect.reshape(source.drawrect);
		label = source.label;
		thickness = source.thickness;
		font = source.font;
	}

	public IlvReliefLabel(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		label = stream.readString("label");
		thickness = stream.readInt("thickness");
		font = stream.readFont("font");
	}

	public IlvGraphic copy() {
		return new IlvReliefLabel(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("label", label);
		stream.write("thickness", thickness);
		stream.write("font", font);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void draw(Graphics g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		Graphics2D g2 = GraphicSupport.g2(g);
		Color bg = getBackground() == null ? Color.lightGray : getBackground();
		g2.setColor(bg);
		g2.fill(r);
		int th = (int) Math.max(1, Math.round(thickness * Math.min(1, GraphicSupport.zoom(t))));
		for (int i = 0; i < th && 2 * i < r.width && 2 * i < r.height; i++) {
			g2.setColor(bg.brighter());
			g2.draw(new java.awt.geom.Line2D.Float(r.x + i, r.y + i, r.x + r.width - i, r.y + i));
			g2.draw(new java.awt.geom.Line2D.Float(r.x + i, r.y + i, r.x + i, r.y + r.height - i));
			g2.setColor(bg.darker());
			g2.draw(new java.awt.geom.Line2D.Float(r.x + i, r.y + r.height - i, r.x + r.width - i, r.y + r.height - i));
			g2.draw(new java.awt.geom.Line2D.Float(r.x + r.width - i, r.y + i, r.x + r.width - i, r.y + r.height - i));
		}
		g2.setColor(getForeground());
		GraphicSupport.drawCenteredText(g2, label, font, GraphicSupport.zoom(t), r);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return GraphicSupport.transformed(drawrect, t);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
