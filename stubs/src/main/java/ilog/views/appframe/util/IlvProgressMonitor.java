/* Stand-in for the host framework's progress monitor: a Swing progress monitor on the main window. */
package ilog.views.appframe.util;

import ilog.views.appframe.IlvApplication;

import javax.swing.ProgressMonitor;

public class IlvProgressMonitor {
	private final ProgressMonitor _monitor;

	public IlvProgressMonitor(IlvApplication application, String title, String note, int min,
			int max) {
		_monitor = new ProgressMonitor(application == null ? null : application.getMainWindow(),
				title, note, min, max);
		_monitor.setMillisToDecideToPopup(100);
		_monitor.setMillisToPopup(300);
	}

	public void setProgress(int progress) {
		_monitor.setProgress(progress);
	}

	public void close() {
		_monitor.close();
	}
}
