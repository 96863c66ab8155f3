/* Stand-in for the host framework's message event: a named message sent through the application. */
package ilog.views.appframe.event;

import java.util.EventObject;

public class MessageEvent extends EventObject {
	private final String _message;
	private final Object _data;

	public MessageEvent(Object source, String message, Object data) {
		super(source);
		_message = message;
		_data = data;
	}

	public String getMessage() {
		return _message;
	}

	public Object getData() {
		return _data;
	}
}
