/* Stand-in for the host graphics library's polygon: a closed polyline through its points. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Shape;

public class IlvPolygon extends IlvPolyPoints {
	public IlvPolygon(IlvPoint[] points) {
		super(points);
	}

	public IlvPolygon(IlvPolygon source) {
		super(source);
	}

	public IlvPolygon(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public IlvGraphic copy() {
		return new IlvPolygon(this);
	}

	protected Shape getOutline(IlvTransformer t) {
		return GraphicSupport.path(getPoints(t), false, true);
	}
}
