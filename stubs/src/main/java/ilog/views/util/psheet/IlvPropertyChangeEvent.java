/* Stand-in for the host library's property sheet event: a property of the target set through a sheet. */
package ilog.views.util.psheet;

import java.beans.PropertyChangeEvent;

public class IlvPropertyChangeEvent extends PropertyChangeEvent {
	private final Object _target;

	public IlvPropertyChangeEvent(Object source, String propertyKey, Object oldValue,
			Object newValue, Object target) {
		super(source, propertyKey, oldValue, newValue);
		_target = target;
	}

	/** The name of the property that was set. */
	public String getPropertyKey() {
		return getPropertyName();
	}

	public Object getTarget() {
		return _target;
	}
}
