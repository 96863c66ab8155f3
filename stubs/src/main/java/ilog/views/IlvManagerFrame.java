/* Stand-in for the host graphics library's frame of a nested manager: the margin and decoration drawn around
   its contents. */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

public abstract class IlvManagerFrame {
	private IlvManager manager;

	protected IlvManagerFrame() {
	}

	public IlvManagerFrame(IlvInputStream stream) throws IlvReadFileException {
	}

	public IlvManager getManager() {
		return manager;
	}

	void setManager(IlvManager manager) {
		this.manager = manager;
	}

	public abstract IlvManagerFrame copy();

	/** Grows r (the contents' bounding box for t) by the frame's margins. */
	public abstract void expand(IlvRect r, IlvTransformer t);

	public abstract void draw(Graphics g, IlvTransformer t);

	public void write(IlvOutputStream stream) throws IOException {
	}
}
