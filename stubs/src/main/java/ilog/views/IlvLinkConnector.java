/* Stand-in for the host graphics library's link connector: attached to a node, it decides where the links of the
   node connect to it. It is kept (and saved) as a named property of its node. */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public abstract class IlvLinkConnector extends IlvNamedProperty {
	public static final String PROPERTY_NAME = "__IlvLinkConnector";

	private IlvGraphic node;

	protected IlvLinkConnector() {
		super(PROPERTY_NAME);
	}

	/** Creates the connector and attaches it to node. */
	protected IlvLinkConnector(IlvGraphic node) {
		super(PROPERTY_NAME);
		if (node != null)
			attach(node, false);
	}

	protected IlvLinkConnector(IlvLinkConnector source) {
		super(source);
	}

	public IlvLinkConnector(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public static IlvLinkConnector GetAttached(IlvGraphic node) {
		IlvNamedProperty p = node == null ? null : node.getNamedProperty(PROPERTY_NAME);
		return p instanceof IlvLinkConnector ? (IlvLinkConnector) p : null;
	}

	public IlvGraphic getNode() {
		return node;
	}

	public void attach(IlvGraphic node, boolean redraw) {
		if (this.node != null && this.node != node)
			detach(false);
		node.setNamedProperty(this);
		if (redraw)
			node.reDraw();
	}

	public void detach(boolean redraw) {
		IlvGraphic n = node;
		if (n == null)
			return;
		if (n.getNamedProperty(PROPERTY_NAME) == this)
			n.removeNamedProperty(PROPERTY_NAME);
		node = null;
		if (redraw)
			n.reDraw();
	}

	public void propertyAdded(IlvGraphic graphic) {
		node = graphic;
	}

	public void propertyRemoved(IlvGraphic graphic) {
		if (node == graphic)
			node = null;
	}

	/** Where link connects to the node (its origin end if origin), for transformer t. */
	public abstract IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t);

	/** Asks to connect the given end of link at point p (coordinates for t); the default keeps its own rule. */
	public void connect(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t) {
	}

	/** Forgets what it kept about the given end of link. */
	public void disconnect(IlvLinkImage link, boolean origin) {
	}
}
