/* Stand-in for the host graphics library's center link connector: links connect at the centre of
   the node's bounding box. */
package ilog.views.linkconnector;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvCenterLinkConnector extends IlvLinkConnector {
	public IlvCenterLinkConnector(IlvGraphic node) {
		super(node);
	}

	public IlvCenterLinkConnector(IlvCenterLinkConnector source) {
		super(source);
	}

	public IlvCenterLinkConnector(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public IlvNamedProperty copy() {
		return new IlvCenterLinkConnector(this);
	}

	public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
		IlvGraphic node = getNode() != null ? getNode() : origin ? link.getVisibleFrom() : link.getVisibleTo();
		return node == null ? new IlvPoint() : node.getCenter(t);
	}
}
