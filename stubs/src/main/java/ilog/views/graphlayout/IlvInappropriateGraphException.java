/* Stand-in for the graph layout library's exception thrown when a layout cannot handle the graph
   it is given. */
package ilog.views.graphlayout;

public class IlvInappropriateGraphException extends IlvGraphLayoutException {
	private IlvGraphLayout _layout;

	public IlvInappropriateGraphException(String message, IlvGraphLayout layout) {
		super(message);
		_layout = layout;
	}

	public IlvGraphLayout getGraphLayout() {
		return _layout;
	}
}
