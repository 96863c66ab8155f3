/* Stand-in for the host graphics library's shadow label: text centred in a box that casts a shadow
   of the given thickness. The shadow position is a mask of LEFT, RIGHT, TOP and BOTTOM (e.g.
   RIGHT | BOTTOM = 10). The box is filled in the background; text, border and shadow use the
   foreground. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;

public class IlvShadowLabel extends IlvGraphic implements IlvLabelInterface {
	private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8;

	private final IlvRect drawrect = new IlvRect();
	private String label;
	private int thickness;
	private int shadowPosition;
	private Font font = new Font("Dialog", Font.PLAIN, 12);

	public IlvShadowLabel(IlvRect rect, String label, int thickness, int shadowPosition) {
		drawrect.reshape(rect);
		this.label = label;
		this.thickness = thickness;
		this.shadowPosition = shadowPosition;
	}

	public IlvShadowLabel(IlvShadowLabel source) {
		super(source);
		drawrect.reshape(source.drawrect);
		label = source.label;
		thickness = source.thickness;
		shadowPosition = source.shadowPosition;
		font = source.font;
	}

	public IlvShadowLabel(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		label = stream.readString("label");
		thickness = stream.readInt("thickness");
		shadowPosition = stream.readInt("shadowPosition");
		font = stream.readFont("font");
	}

	public IlvGraphic copy() {
		return new IlvShadowLabel(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("label", label);
		stream.write("thickness", thickness);
		stream.write("shadowPosition", shadowPosition);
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
		IlvRect r = boundingBox(t);
		float th = (float) (thickness * GraphicSupport.zoom(t));
		float dx = (shadowPosition & RIGHT) != 0 ? th : (shadowPosition & LEFT) != 0 ? -th : 0;
		float dy = (shadowPosition & BOTTOM) != 0 ? th : (shadowPosition & TOP) != 0 ? -th : 0;
		IlvRect box = new IlvRect(r.x + Math.max(0, -dx), r.y + Math.max(0, -dy), r.width - Math.abs(dx),
				r.height - Math.abs(dy));
		Graphics2D g2 = GraphicSupport.g2(g);
		g2.setColor(getForeground());
		g2.fill(new IlvRect(box.x + dx, box.y + dy, box.width, box.height));
		g2.setColor(getBackground());
		g2.fill(box);
		g2.setColor(getForeground());
		g2.draw(box);
		GraphicSupport.drawCenteredText(g2, label, font, GraphicSupport.zoom(t), box);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return GraphicSupport.transformed(drawrect, t);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
