/* Stand-in for the host graphics library's utilities: Swing helpers. */
package ilog.views;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class IlvUtil {
	private IlvUtil() {
	}

	/** The frame holding component (or the component itself if it is a frame), else null. */
	public static Frame GetFrame(Component component) {
		if (component instanceof Frame)
			return (Frame) component;
		Window w = component == null ? null : SwingUtilities.getWindowAncestor(component);
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return (Frame) w;
	}
}
