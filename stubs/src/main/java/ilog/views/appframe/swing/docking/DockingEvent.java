/* Stand-in for the host framework's docking event: a dockable shown or hidden. */
package ilog.views.appframe.swing.docking;

import java.util.EventObject;

public class DockingEvent extends EventObject {
	public static final int DOCKABLE_SHOWN = 103;
	public static final int DOCKABLE_HIDDEN = 104;

	private final int _id;
	private final String _dockableName;

	public DockingEvent(Object source, int id, String dockableName) {
		super(source);
		_id = id;
		_dockableName = dockableName;
	}

	public int getID() {
		return _id;
	}

	public String getDockableName() {
		return _dockableName;
	}
}
