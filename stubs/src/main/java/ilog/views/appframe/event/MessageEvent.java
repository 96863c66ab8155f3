/* Stand-in for the host framework's message event: a named message sent through the application. */
package ilog.views.appframe.event;

import java.util.EventObject;

public class MessageEvent extends EventObject {
	private final String _message;

	public MessageEvent(Object source, String message, Object data) {
		super(source);
		_message = message;
	}

	public String getMessage() {
		return _message;
	}
}
