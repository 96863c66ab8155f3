/* Stand-in for the graph layout library's exception thrown when a layout must reshape a link it
   cannot reshape: a link that holds no intermediate points (LINK_WITHOUT_BENDS) or an end node
   whose link connector does not take free connection points (CONNECTOR). */
package ilog.views.graphlayout;

public class IlvInappropriateLinkException extends IlvGraphLayoutException {
	public static final int LINK_WITHOUT_BENDS = 1;
	public static final int CONNECTOR = 4;

	private IlvGraphModel _model;
	private Object _object;
	private int _type;

	public IlvInappropriateLinkException(String message, IlvGraphModel model, Object object, int type) {
		super(message);
		_model = model;
		_object = object;
		_type = type;
	}

	public int getType() {
		return _type;
	}

	/** The link (LINK_WITHOUT_BENDS) or the end node (CONNECTOR) concerned. */
	public Object getObject() {
		return _object;
	}

	public IlvGraphModel getGraphModel() {
		return _model;
	}
}
