/* Stand-in for the host graphics library's free link connector: each link end connects where it
   was put (see connect), kept on the link as a position relative to the node's bounding box so that
   it follows the node when the node moves or is resized; ends never put connect at the centre. */
package ilog.views.linkconnector;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvFreeLinkConnector extends IlvLinkConnector {
	public IlvFreeLinkConnector(IlvGraphic node) {
		super(node);
	}

	public IlvFreeLinkConnector(IlvFreeLinkConnector source) {
		super(source);
	}

	public IlvFreeLinkConnector(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public IlvNamedProperty copy() {
		return new IlvFreeLinkConnector(this);
	}

	public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
		IlvGraphic node = getNode() != null ? getNode() : origin ? link.getVisibleFrom() : link.getVisibleTo();
		if (node == null)
			return new IlvPoint();
		IlvPoint p = relativePoint(node, link.getConnectorData(origin));
		if (p == null)
			return node.getCenter(t);
		if (t != null)
			t.apply(p);
		return p;
	}

	public void connect(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t) {
		IlvGraphic node = getNode();
		if (node == null || p == null)
			return;
		link.setConnectorData(origin, relativeData(node, p, t));
		link.reDraw();
	}

	public void disconnect(IlvLinkImage link, boolean origin) {
		link.setConnectorData(origin, null);
	}

	/** The point p (coordinates for t) as fractions of the node's bounding box. */
	static float[] relativeData(IlvGraphic node, IlvPoint p, IlvTransformer t) {
		IlvPoint q = new IlvPoint(p);
		if (t != null)
			t.inverse(q);
		IlvRect r = node.boundingBox(null);
		float fx = r.width == 0 ? 0.5f : (q.x - r.x) / r.width;
		float fy = r.height == 0 ? 0.5f : (q.y - r.y) / r.height;
		return new float[] { fx, fy };
	}

	/** The point (manager coordinates) the data stands for, or null without data. */
	static IlvPoint relativePoint(IlvGraphic node, float[] data) {
		if (data == null || data.length < 2)
			return null;
		IlvRect r = node.boundingBox(null);
		return new IlvPoint(r.x + data[0] * r.width, r.y + data[1] * r.height);
	}
}
