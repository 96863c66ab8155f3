/* Stand-in for the host graphics library's spline: a smooth curve along its points (the smoothing
   of IlvGraphicUtil.GetSmoothSpline with the spline's smoothness; -1 gives straight segments),
   open or closed. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Shape;
import java.io.IOException;

public class IlvSpline extends IlvPolyPoints {
	private float smoothness = 0.5f;
	private boolean closed;

	public IlvSpline(IlvPoint[] points) {
		super(points);
	}

	public IlvSpline(IlvSpline source) {
		super(source);
		smoothness = source.smoothness;
		closed = source.closed;
	}

	public IlvSpline(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		smoothness = stream.readFloat("smoothness");
		closed = stream.readBoolean("closed");
	}

	public IlvGraphic copy() {
		return new IlvSpline(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("smoothness", smoothness);
		stream.write("closed", closed);
	}

	public float getSmoothness() {
		return smoothness;
	}

	public void setSmoothness(float smoothness) {
		this.smoothness = smoothness;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	protected Shape getOutline(IlvTransformer t) {
		IlvPoint[] pts = getPoints(t);
		if (smoothness == -1 || pts.length < 3)
			return GraphicSupport.path(pts, false, closed);
		return GraphicSupport.path(IlvGraphicUtil.GetSmoothSpline(pts, pts.length, smoothness, closed, null), true, closed);
	}
}
