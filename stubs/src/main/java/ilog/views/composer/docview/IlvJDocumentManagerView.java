/*
 * Stand-in for the host editor's document view: a panel with a scrolled IlvManagerView of the
 * document's manager. The view starts with a selection interactor; one tool interactor at a time
 * is pushed above it. A double click sends the "DoubleClick" action command with its modifiers.
 */
package ilog.views.composer.docview;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class IlvJDocumentManagerView extends JPanel implements IlvDocumentView {
	private final IlvManagerDocument _document;
	private final IlvManagerView _view;
	private final IlvManagerViewInteractor _selectInteractor;
	private final Map<String, Object> _properties = new HashMap<>();

	public IlvJDocumentManagerView(IlvManagerDocument document) {
		super(new BorderLayout());
		_document = document;
		_view = new IlvManagerView(document.getManager());
		_view.setBackground(Color.white);
		add(new IlvJScrollManagerView(_view), BorderLayout.CENTER);
		_selectInteractor = new IlvSelectInteractor();
		_view.pushInteractor(_selectInteractor);
		_view.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				IlvApplication application = _document.getApplication();
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)
						&& application != null)
					application.sendActionEvent("DoubleClick", e.getModifiers());
			}
		});
	}

	public IlvDocument getDocument() {
		return _document;
	}

	public IlvManagerView getView() {
		return _view;
	}

	public IlvManagerView getManagerView() {
		return _view;
	}

	public IlvManagerViewInteractor getInteractor() {
		return _view.getInteractor();
	}

	/** Puts a tool interactor above the selection interactor, replacing the previous tool. */
	public void pushInteractor(IlvManagerViewInteractor interactor) {
		if (interactor == null)
			return;
		IlvManagerViewInteractor top = _view.getInteractor();
		if (top == interactor)
			return;
		if (top != null && top != _selectInteractor)
			_view.popInteractor();
		if (interactor != _selectInteractor || _view.getInteractor() == null)
			_view.pushInteractor(interactor);
	}

	/** Back to the selection interactor alone. */
	public void selectMode() {
		_view.removeAllInteractors();
		_view.pushInteractor(_selectInteractor);
	}

	public void initializeView(IlvDocument document) {
	}

	public void viewClosing() {
	}

	public void viewClosed() {
		_view.removeAllInteractors();
	}

	public void receiveMessage(MessageEvent event) {
	}

	public Object getProperty(String key) {
		return _properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null)
			_properties.remove(key);
		else
			_properties.put(key, value);
	}
}
