/* Stand-in for the graph layout library's layout exception; several problems found at once are
   chained through getNext. */
package ilog.views.graphlayout;

public class IlvGraphLayoutException extends RuntimeException {
	private IlvGraphLayoutException _next;

	public IlvGraphLayoutException(String message) {
		super(message);
	}

	public IlvGraphLayoutException getNext() {
		return _next;
	}

	public void setNext(IlvGraphLayoutException next) {
		_next = next;
	}
}
