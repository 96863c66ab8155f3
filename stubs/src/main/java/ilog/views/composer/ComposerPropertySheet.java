/*
 * Stand-in for the host editor's property sheet view: a docked panel ("PropertySheetView")
 * holding a property sheet panel; the host sets its target to the selected object of the active
 * document.
 */
package ilog.views.composer;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.composer.util.IlvPropertySheetPanel;

import java.awt.BorderLayout;

public class ComposerPropertySheet extends IlvPanelView {
	public static final String VIEW_NAME = "PropertySheetView";

	private final IlvApplication _application;
	private final IlvPropertySheetPanel _panel;

	public ComposerPropertySheet(IlvApplication application) {
		_application = application;
		setLayout(new BorderLayout());
		_panel = createPanel(application);
		add(_panel, BorderLayout.CENTER);
	}

	protected IlvPropertySheetPanel createPanel(IlvApplication application) {
		return new IlvPropertySheetPanel(this, application);
	}

	public IlvPropertySheetPanel getPanel() {
		return _panel;
	}

	public void setTarget(Object target) {
		if (_panel == null)
			return;
		_panel.setTarget(target);
		setSheetTitle(_panel.getTarget());
	}

	public Object getTarget() {
		return _panel == null ? null : _panel.getTarget();
	}

	protected void setSheetTitle(Object target) {
		setTitle(target == null ? "Property Sheet"
				: "Properties of " + target.getClass().getSimpleName());
	}

	public void setTitle(String title) {
		if (_application instanceof Composer.Application)
			((Composer.Application) _application).getDockingArea()
					.setDockableProperty(VIEW_NAME, "title", title);
	}
}
