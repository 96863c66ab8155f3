/*
 * Stand-in for the host editor's manager document: a document whose content is an IlvManager,
 * read from and written to .ivl files through the manager, with an undo manager and the host's
 * editing commands (delete, cut, copy, paste, group, ungroup) on the selection.
 */
package ilog.views.composer.docview;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.io.IlvReadFileException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class IlvManagerDocument extends IlvDocument implements ManagerSelectionListener {
	private static final List<IlvGraphic> CLIPBOARD = new ArrayList<>();

	private IlvManager _manager;
	private final UndoManager _undoManager = new UndoManager() {
		// an edit recorded outside a command (a click of an interactor) enables Undo too
		public synchronized boolean addEdit(UndoableEdit edit) {
			boolean added = super.addEdit(edit);
			if (getApplication() != null)
				SwingUtilities.invokeLater(getApplication()::updateActions);
			return added;
		}
	};

	protected void initialize(Object resource) {
		ensureManager(resource);
	}

	/** Takes the given manager as content, or creates one when the resource is not a manager. */
	protected void ensureManager(Object resource) {
		if (_manager != null)
			return;
		_manager = resource instanceof IlvManager ? (IlvManager) resource : createManager();
	}

	protected IlvManager createManager() {
		return new IlvManager();
	}

	public IlvManager getManager() {
		return _manager;
	}

	public UndoManager getUndoManager() {
		return _undoManager;
	}

	/** Selection changes of the manager; subclasses that listen to the manager extend it. */
	public void selectionChanged(ManagerSelectionChangedEvent event) {
	}

	public static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(url.getFile());
		}
	}

	/** Reads the .ivl file into the manager; false means the document should not stay open. */
	protected boolean readIVLDocument(URL url) throws IOException, IlvReadFileException {
		_manager.read(toFile(url).getPath());
		return true;
	}

	/** Writes the manager to the .ivl file; false when it could not be written. */
	public boolean writeIVLDocument(URL url, boolean documentOptions) {
		try {
			_manager.write(toFile(url).getPath());
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getApplication() == null ? null
					: getApplication().getMainWindow(), e.getMessage(), "Cannot save " + url,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean readDocument(URL url, IlvFileFilter filter) throws Exception {
		boolean open = readIVLDocument(url);
		_manager.reDraw();
		return open;
	}

	public boolean writeDocument(URL url, IlvFileFilter filter) {
		return writeIVLDocument(url, true);
	}

	public void clean() {
		_undoManager.discardAllEdits();
	}

	// ---------------------------------------------------------------------------------------
	// editing commands on the selection

	private List<IlvGraphic> selection() {
		List<IlvGraphic> result = new ArrayList<>();
		for (IlvGraphicEnumeration e = _manager.getSelectedObjects(); e.hasMoreElements();)
			result.add(e.nextElement());
		return result;
	}

	public void deleteSelection() {
		List<IlvGraphic> selected = selection();
		if (selected.isEmpty())
			return;
		ContentEdit edit = new ContentEdit("Delete");
		// links first; removing a node also takes its other links, which the edit records
		for (IlvGraphic g : selected)
			if (g instanceof IlvLinkImage)
				edit.remove(g);
		for (IlvGraphic g : selected)
			if (!(g instanceof IlvLinkImage))
				edit.remove(g);
		_undoManager.addEdit(edit);
		setModified(true);
	}

	public void copySelection() {
		CLIPBOARD.clear();
		for (IlvGraphic g : selection())
			if (!(g instanceof IlvLinkImage))
				CLIPBOARD.add(g.copy());
	}

	public void cutSelection() {
		copySelection();
		deleteSelection();
	}

	/** Adds a graphic (a node or a link in a grapher), as an undoable edit. */
	public void addGraphic(IlvGraphic g, String name) {
		ContentEdit edit = new ContentEdit(name);
		edit.add(g, _manager, _manager instanceof IlvGrapher);
		_undoManager.addEdit(edit);
		setModified(true);
	}

	public boolean canPaste() {
		return !CLIPBOARD.isEmpty();
	}

	public void paste() {
		if (CLIPBOARD.isEmpty())
			return;
		ContentEdit edit = new ContentEdit("Paste");
		_manager.deSelectAll(true);
		for (IlvGraphic g : CLIPBOARD) {
			IlvGraphic copy = g.copy();
			copy.translate(10, 10);
			edit.add(copy, _manager, _manager instanceof IlvGrapher);
			_manager.setSelected(copy, true, true);
		}
		_undoManager.addEdit(edit);
		setModified(true);
	}

	public void groupAsManager() {
		group(new IlvGrapher(), "Group");
	}

	public void groupAsSet() {
		group(new IlvManager(), "Group");
	}

	private void group(IlvManager sub, String name) {
		List<IlvGraphic> selected = selection();
		selected.removeIf(g -> g.getGraphicBag() != _manager || g instanceof IlvLinkImage);
		if (selected.isEmpty())
			return;
		ContentEdit edit = new ContentEdit(name);
		for (IlvGraphic g : selected)
			edit.remove(g);
		for (IlvGraphic g : selected)
			edit.add(g, sub, sub instanceof IlvGrapher);
		edit.add(sub, _manager, _manager instanceof IlvGrapher);
		// the links of the grouped nodes come back: inside the group when both ends are in it
		for (IlvGraphic g : edit.removedLinks()) {
			IlvLinkImage link = (IlvLinkImage) g;
			boolean inside = selected.contains(link.getFrom()) && selected.contains(link.getTo());
			edit.add(link, inside ? sub : _manager, true);
		}
		_manager.setSelected(sub, true, true);
		_undoManager.addEdit(edit);
		setModified(true);
	}

	/**
	 * Ungroups the selected managers; on a selection the edit is recorded even when it holds no
	 * manager, so that a subclass's ungroup edit takes its place.
	 */
	public void unGroupObjects() {
		ContentEdit edit = new ContentEdit("Ungroup");
		List<IlvGraphic> selected = selection();
		for (IlvGraphic g : selected) {
			if (!(g instanceof IlvManager) || g.getGraphicBag() != _manager)
				continue;
			IlvManager sub = (IlvManager) g;
			List<IlvGraphic> content = new ArrayList<>();
			for (IlvGraphicEnumeration e = sub.getObjects(); e.hasMoreElements();) {
				IlvGraphic c = e.nextElement();
				if (!(c instanceof IlvLinkImage))
					content.add(c);
			}
			for (IlvGraphic c : content)
				edit.remove(c);
			edit.remove(sub);
			for (IlvGraphic c : content)
				edit.add(c, _manager, _manager instanceof IlvGrapher);
		}
		if (selected.isEmpty())
			return;
		for (IlvGraphic link : edit.removedLinks())
			edit.add(link, _manager, true);
		_undoManager.addEdit(edit);
		if (!edit.isEmpty())
			setModified(true);
	}

	/** Makes grapher nodes of the selected graphics that are neither nodes nor links. */
	public void convertNodes() {
		if (!(_manager instanceof IlvGrapher))
			return;
		IlvGrapher grapher = (IlvGrapher) _manager;
		ContentEdit edit = new ContentEdit("Convert to Nodes");
		for (IlvGraphic g : selection()) {
			if (g.getGraphicBag() != grapher || grapher.isNode(g) || grapher.isLink(g))
				continue;
			edit.remove(g);
			edit.add(g, grapher, true);
			grapher.setSelected(g, true, true);
		}
		if (edit.isEmpty())
			return;
		_undoManager.addEdit(edit);
		setModified(true);
	}

	/**
	 * An undoable list of insertions and removals of graphics, replayed backwards on undo. Nodes
	 * of graphers are put back as nodes, links as links.
	 */
	private class ContentEdit extends AbstractUndoableEdit {
		private final String _name;
		private final List<Object[]> _steps = new ArrayList<>();

		ContentEdit(String name) {
			_name = name;
		}

		boolean isEmpty() {
			return _steps.isEmpty();
		}

		/** Removes a graphic; for a grapher node, its links are removed (and recorded) first. */
		void remove(IlvGraphic g) {
			IlvManager bag = (IlvManager) g.getGraphicBag();
			if (bag == null)
				return;
			boolean node = bag instanceof IlvGrapher && ((IlvGrapher) bag).isNode(g);
			if (node) {
				List<IlvGraphic> links = new ArrayList<>();
				for (IlvGraphicEnumeration e = ((IlvGrapher) bag).getLinks(g); e.hasMoreElements();)
					links.add(e.nextElement());
				for (IlvGraphic link : links)
					remove(link);
			}
			bag.removeObject(g, true);
			_steps.add(new Object[] { Boolean.FALSE, g, bag, node });
		}

		/** The links this edit removed and has not added back. */
		List<IlvGraphic> removedLinks() {
			List<IlvGraphic> result = new ArrayList<>();
			for (Object[] step : _steps)
				if (step[1] instanceof IlvLinkImage) {
					if (step[0] == Boolean.FALSE)
						result.add((IlvGraphic) step[1]);
					else
						result.remove(step[1]);
				}
			return result;
		}

		void add(IlvGraphic g, IlvManager bag, boolean node) {
			insert(g, bag, node);
			_steps.add(new Object[] { Boolean.TRUE, g, bag, node });
		}

		private void insert(IlvGraphic g, IlvManager bag, boolean node) {
			if (bag instanceof IlvGrapher && g instanceof IlvLinkImage)
				((IlvGrapher) bag).addLink((IlvLinkImage) g, true);
			else if (bag instanceof IlvGrapher && node)
				((IlvGrapher) bag).addNode(g, true);
			else
				bag.addObject(g, true);
		}

		private void apply(Object[] step, boolean forward) {
			IlvGraphic g = (IlvGraphic) step[1];
			IlvManager bag = (IlvManager) step[2];
			boolean added = ((Boolean) step[0]) == forward;
			if (added)
				insert(g, bag, (Boolean) step[3]);
			else if (g.getGraphicBag() == bag)
				bag.removeObject(g, true);
		}

		public void undo() throws CannotUndoException {
			super.undo();
			for (int i = _steps.size() - 1; i >= 0; i--)
				apply(_steps.get(i), false);
			setModified(true);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			for (Object[] step : _steps)
				apply(step, true);
			setModified(true);
		}

		public String getPresentationName() {
			return _name;
		}
	}
}
