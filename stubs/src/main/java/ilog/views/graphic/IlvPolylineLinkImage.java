/* Stand-in for the host graphics library's polyline link: a link through intermediate points. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public class IlvPolylineLinkImage extends IlvLinkImage {
	private IlvPoint[] points;

	/** points are the intermediate points (manager coordinates), or null. */
	public IlvPolylineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
		super(from, to, oriented);
		this.points = points == null || points.length == 0 ? null : GraphicSupport.copy(points);
	}

	public IlvPolylineLinkImage(IlvPolylineLinkImage source) {
		super(source);
		points = GraphicSupport.copy(source.points);
	}

	public IlvPolylineLinkImage(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		points = stream.readPoints("intermediatePoints");
	}

	public IlvGraphic copy() {
		return new IlvPolylineLinkImage(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("intermediatePoints", points);
	}

	/** A copy of the intermediate points, or null when there are none. */
	public IlvPoint[] getIntermediateLinkPoints() {
		return GraphicSupport.copy(points);
	}

	public void setIntermediateLinkPoints(IlvPoint[] pts, int index, int length) {
		if (pts == null || length <= 0) {
			points = null;
			return;
		}
		IlvPoint[] p = new IlvPoint[length];
		for (int i = 0; i < length; i++)
			p[i] = new IlvPoint(pts[index + i]);
		points = p;
	}
}
