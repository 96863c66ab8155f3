/*
 * Stand-in for the host library's slave property sheet: a second sheet that follows a master
 * sheet. It shows its values again whenever a property is set through the master, and tells the
 * master's listeners of the properties set through it.
 */
package ilog.views.applications.util.psheet;

import ilog.views.util.psheet.IlvPropertySheet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IlvSlavePropertySheet extends IlvPropertySheet {
	private final IlvPropertySheet _master;

	public IlvSlavePropertySheet(Object target, IlvPropertySheet master) {
		super(target);
		_master = master;
		if (master != null)
			master.addTargetPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					refreshValues();
				}
			});
	}

	public void firePropertyChanged(String name, Object oldValue, Object newValue, Object target) {
		super.firePropertyChanged(name, oldValue, newValue, target);
		if (_master != null)
			_master.firePropertyChanged(name, oldValue, newValue, target);
	}
}
