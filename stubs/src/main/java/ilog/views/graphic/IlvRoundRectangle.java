/* Stand-in for the host graphics library's rounded rectangle: a rectangle with a corner radius. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvRoundRectangle extends IlvRectangle {
	public IlvRoundRectangle(IlvRect rect, int radius) {
		super(rect);
		setRadius(radius);
	}

	public IlvRoundRectangle(IlvRoundRectangle source) {
		super(source);
	}

	public IlvRoundRectangle(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public IlvGraphic copy() {
		return new IlvRoundRectangle(this);
	}
}
