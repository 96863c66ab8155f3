/* Stand-in for the prototype library's graphic group: a graphic that holds a whole group (out of any group bag), so
   that the group can be a node of a grapher. It draws the graphics of the group and transforms them. */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

public class IlvGraphicGroup extends IlvGraphic {
	private final IlvGroup group;

	public IlvGraphicGroup(IlvGroup group) {
		this.group = group;
	}

	public IlvGraphicGroup(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		Object g = stream.readValue("group");
		if (!(g instanceof IlvGroup))
			throw new IlvReadFileException("Graphic group without group");
		group = (IlvGroup) g;
	}

	public IlvGroup getGroup() {
		return group;
	}

	public IlvGraphic copy() {
		try {
			IlvGraphicGroup c = new IlvGraphicGroup(group.copy());
			c.setObjectInteractor(getObjectInteractor());
			return c;
		} catch (IlvValueException e) {
			throw new IllegalStateException("Cannot copy group " + group.getName() + ": " + e.getMessage(), e);
		}
	}

	public void draw(Graphics dst, IlvTransformer t) {
		group.forEachGraphic(e -> {
			if (e.getGraphic().isVisible())
				e.getGraphic().draw(dst, t);
		});
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return group.boundingBox(t, false);
	}

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		return getElementAt(p, tp, t) != null;
	}

	/** The visible graphic element of the group at the point, or null. */
	IlvGraphicElement getElementAt(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		IlvGraphicElement[] found = new IlvGraphicElement[1];
		group.forEachGraphic(e -> {
			if (e.getGraphic().isVisible() && e.getGraphic().contains(p, tp, t))
				found[0] = e;
		});
		return found[0];
	}

	public void applyTransform(IlvTransformer t) {
		group.applyTransform(t);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeValue("group", group);
	}
}
