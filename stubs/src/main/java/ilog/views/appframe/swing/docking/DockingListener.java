/* Stand-in for the host framework's docking listener. */
package ilog.views.appframe.swing.docking;

public interface DockingListener extends java.util.EventListener {
	void dockingEventReceived(DockingEvent event);
}
