/*
 * Stand-in for the host framework's panel view: a Swing panel used as a static (docked) view. It
 * has named properties; setting "Document" attaches the view to that document through
 * initializeView.
 */
package ilog.views.appframe.swing;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.MessageEvent;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;

public class IlvPanelView extends JPanel implements IlvDocumentView, ActionHandler {
	private final Map<String, Object> _properties = new HashMap<>();
	private IlvDocument _document;

	public IlvPanelView() {
	}

	public IlvDocument getDocument() {
		return _document;
	}

	public void initializeView(IlvDocument document) {
		_document = document;
	}

	public void viewClosing() {
	}

	public void viewClosed() {
	}

	public void receiveMessage(MessageEvent event) {
	}

	public Object getProperty(String key) {
		return _properties.get(key);
	}

	public void setProperty(String key, Object value) {
		Object old = value == null ? _properties.remove(key) : _properties.put(key, value);
		if ("Document".equals(key) && old != value
				&& (value == null || value instanceof IlvDocument))
			initializeView((IlvDocument) value);
	}

	public boolean isProcessingAction(String actionCommand) {
		return false;
	}

	public boolean updateAction(Action action) {
		return false;
	}

	public void actionPerformed(ActionEvent event) {
	}
}
