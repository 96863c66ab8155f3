/* Stand-in for the host library's Swing helpers: the box layout axes. */
package ilog.views.util.swing;

import javax.swing.BoxLayout;

public class SwingFactories {
	public static int getBoxLayoutLineAxis() {
		return BoxLayout.LINE_AXIS;
	}

	public static int getBoxLayoutPageAxis() {
		return BoxLayout.PAGE_AXIS;
	}
}
