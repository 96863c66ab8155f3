/* Stand-in for the prototype library's group frame: the graphic through which a group is selected in a manager.
   It is drawn as a dashed rectangle around the group, is hit only near its border (so the graphics of the group
   stay reachable) unless its bag lets a click on the group select the whole group, and moving or reshaping it
   transforms the group. Taken out of its manager, it no longer frames the group; put back (as a grapher node, say),
   it frames it again unless the group got another frame meanwhile. */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.IOException;

public class IlvGroupFrame extends IlvGraphic {
	private static final float MARGIN = 3;
	private IlvGroup group;

	public IlvGroupFrame(IlvGroup group) {
		this.group = group;
		if (group != null)
			group.setGroupFrame(this);
	}

	private IlvGroupFrame(IlvGroupFrame source) {
		super(source);
		group = source.group;
	}

	public IlvGroupFrame(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		Object g = stream.readValue("group");
		if (g instanceof IlvGroup) {
			group = (IlvGroup) g;
			group.setGroupFrame(this);
		}
	}

	public IlvGroup getGroup() {
		return group;
	}

	/** A frame taken out of its manager no longer frames its group; put back, it does again if the group has none. */
	public void setGraphicBag(IlvGraphicBag bag) {
		super.setGraphicBag(bag);
		if (bag == null && group != null && group.getGroupFrame() == this)
			group.setGroupFrame(null);
		else if (bag != null && group != null && group.getGroupFrame() == null)
			group.setGroupFrame(this);
	}

	public IlvGraphic copy() {
		return new IlvGroupFrame(this);
	}

	public void draw(Graphics dst, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		Graphics2D g = (Graphics2D) dst;
		Stroke old = g.getStroke();
		g.setColor(getForeground());
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 3 }, 0));
		g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
		g.setStroke(old);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = group == null ? new IlvRect() : group.boundingBox(t, false);
		r.expand(MARGIN);
		return r;
	}

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		IlvRect inner = new IlvRect(r);
		inner.expand(-2 * MARGIN);
		IlvGroupBag bag = group == null ? null : group.getGroupBag();
		if (bag != null && bag.groupSelectionEnabled)
			return r.contains(tp);
		return r.contains(tp) && (inner.width <= 0 || inner.height <= 0 || !inner.contains(tp));
	}

	public void applyTransform(IlvTransformer t) {
		if (group != null)
			group.applyTransform(t);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeValue("group", group);
	}
}
