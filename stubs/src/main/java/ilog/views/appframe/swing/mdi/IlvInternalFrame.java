/* Stand-in for the host framework's MDI frame: an internal frame holding one document view. */
package ilog.views.appframe.swing.mdi;

import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvViewContainer;

import java.awt.Component;

import javax.swing.JInternalFrame;

public class IlvInternalFrame extends JInternalFrame implements IlvViewContainer {
	private final IlvDocumentView _view;

	public IlvInternalFrame(IlvDocumentView view, String title) {
		super(title, true, true, true, true);
		_view = view;
		getContentPane().add((Component) view);
	}

	public IlvDocumentView getDocumentView() {
		return _view;
	}
}
