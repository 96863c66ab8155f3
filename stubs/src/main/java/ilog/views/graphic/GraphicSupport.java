/* Part of the stand-in for the host graphics library's basic graphics: shared helpers to transform
   geometry and draw text. */
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

final class GraphicSupport {
	static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private GraphicSupport() {
	}

	static IlvPoint[] copy(IlvPoint[] pts) {
		if (pts == null)
			return null;
		IlvPoint[] c = new IlvPoint[pts.length];
		for (int i = 0; i < pts.length; i++)
			c[i] = new IlvPoint(pts[i]);
		return c;
	}

	static IlvRect transformed(IlvRect r, IlvTransformer t) {
		IlvRect c = new IlvRect(r);
		if (t != null)
			t.apply(c);
		return c;
	}

	static IlvPoint transformed(IlvPoint p, IlvTransformer t) {
		IlvPoint c = new IlvPoint(p);
		if (t != null)
			t.apply(c);
		return c;
	}

	static double zoom(IlvTransformer t) {
		return t == null ? 1 : t.zoomFactor();
	}

	static Graphics2D g2(Graphics g) {
		return (Graphics2D) g;
	}

	static Rectangle2D textBounds(Font font, String text) {
		return font.getStringBounds(text == null || text.isEmpty() ? " " : text, FRC);
	}

	/** Draws text centred in the rectangle r (view coordinates) with font scaled by zoom. */
	static void drawCenteredText(Graphics2D g, String text, Font font, double zoom, IlvRect r) {
		if (text == null || text.isEmpty())
			return;
		Font f = zoom == 1 ? font : font.deriveFont((float) (font.getSize2D() * zoom));
		if (f.getSize2D() < 1)
			return;
		Font old = g.getFont();
		g.setFont(f);
		java.awt.font.LineMetrics lm = f.getLineMetrics(text, g.getFontRenderContext());
		Rectangle2D b = f.getStringBounds(text, g.getFontRenderContext());
		float x = (float) (r.x + (r.width - b.getWidth()) / 2);
		float y = r.y + (r.height - lm.getHeight()) / 2 + lm.getAscent();
		g.drawString(text, x, y);
		g.setFont(old);
	}

	/**
	 * A path through pts: a chain of cubic Bezier segments when pts holds 1 + 3k points (k > 0) and
	 * cubic is set, else a polyline.
	 */
	static Path2D.Float path(IlvPoint[] pts, boolean cubic, boolean close) {
		Path2D.Float path = new Path2D.Float();
		if (pts == null || pts.length == 0)
			return path;
		path.moveTo(pts[0].x, pts[0].y);
		if (cubic && pts.length >= 4 && (pts.length - 1) % 3 == 0)
			for (int i = 1; i + 2 < pts.length; i += 3)
				path.curveTo(pts[i].x, pts[i].y, pts[i + 1].x, pts[i + 1].y, pts[i + 2].x, pts[i + 2].y);
		else
			for (int i = 1; i < pts.length; i++)
				path.lineTo(pts[i].x, pts[i].y);
		if (close)
			path.closePath();
		return path;
	}
}
