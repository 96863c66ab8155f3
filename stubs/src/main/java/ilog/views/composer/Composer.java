/*
 * Stand-in for the host editor: its main window (menus and toolbars built from the actions,
 * document views in internal frames, the docking area with the static views, a message console
 * and a status line) and, nested, its application (Composer.Application): the grapher document
 * template, the host's own commands, file reading and writing events, the property sheet that
 * follows the selection, the message console, preferences and extensions.
 */
package ilog.views.composer;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.appframe.IlvAction;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.swing.IlvDockingBarArea;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.appframe.swing.mdi.IlvInternalFrame;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.event.ComposerApplicationEvent;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphic.IlvSpline;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class Composer extends JFrame {
	/** The running application; set by the start before any extension class is loaded. */
	public static Application CONTEXT;

	private static final String TITLE = "Composer";

	private final Application _application;
	private final JDesktopPane _desktop = new JDesktopPane();
	private final IlvDockingArea _dockingArea;
	private final IlvDockingBarArea _barArea;
	private final MessageConsole _console = new MessageConsole();
	private final JLabel _status = new JLabel(" ");
	private final JMenuBar _menuBar = new JMenuBar();
	private final Map<String, JMenu> _menus = new HashMap<>();
	private final Map<IlvDocumentView, IlvInternalFrame> _frames = new LinkedHashMap<>();
	private JMenu _recentMenu;

	Composer(Application application) {
		super(TITLE);
		_application = application;
		_dockingArea = new IlvDockingArea(application);
		_barArea = new IlvDockingBarArea(application);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_application.exit();
			}
		});
		_desktop.setBackground(new Color(0x90, 0xA0, 0xB0));
		JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _desktop,
				_console.getComponent());
		center.setResizeWeight(0.8);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, center, _dockingArea);
		main.setResizeWeight(1.0);
		getContentPane().add(_barArea, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);
		_status.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 6, 2, 6));
		getContentPane().add(_status, BorderLayout.SOUTH);
		setJMenuBar(_menuBar);
		for (String menu : new String[] { "File", "Edit", "View", "Tools" })
			getMenu(menu);
		setSize(1200, 850);
		setLocationByPlatform(true);
	}

	public IlvDockingArea getDockingArea() {
		return _dockingArea;
	}

	public IlvDockingBarArea getDockingBarArea() {
		return _barArea;
	}

	public MessageConsole getMessageConsole() {
		return _console;
	}

	/** The internal frame of the active view. */
	public IlvViewContainer getActiveViewContainer() {
		JInternalFrame frame = _desktop.getSelectedFrame();
		return frame instanceof IlvViewContainer ? (IlvViewContainer) frame : null;
	}

	public void registerStaticView(String name, IlvDocumentView view) {
		_application.registerStaticView(name, view);
	}

	public void setStatusMessage(String message) {
		_status.setText(message == null || message.isEmpty() ? " " : message);
	}

	// ---------------------------------------------------------------------------------------
	// menus and toolbars

	/** The menu of a path ("Layout" or "Layout/Select"), created when missing. */
	JMenu getMenu(String path) {
		JMenu menu = _menus.get(path);
		if (menu != null)
			return menu;
		int slash = path.lastIndexOf('/');
		String name = slash < 0 ? path : path.substring(slash + 1);
		menu = new JMenu(_application.getString(name));
		_menus.put(path, menu);
		if (slash < 0)
			_menuBar.add(menu);
		else
			getMenu(path.substring(0, slash)).add(menu);
		return menu;
	}

	void addAction(IlvAction action) {
		if (action.getMenu() != null) {
			JMenuItem item = action.isCheckable() ? new JCheckBoxMenuItem(action)
					: new JMenuItem(action);
			getMenu(action.getMenu()).add(item);
		}
		if (action.getToolbar() != null)
			_barArea.addAction(action.getToolbar(), action);
	}

	void addSeparator(String menu, String toolbar) {
		if (menu != null)
			getMenu(menu).addSeparator();
		if (toolbar != null)
			_barArea.addSeparator(toolbar);
	}

	void rebuildRecentMenu() {
		if (_recentMenu == null)
			return;
		_recentMenu.removeAll();
		for (final URL url : _application.getRecentFileList().getRecentFileURLs()) {
			JMenuItem item = new JMenuItem(url.getPath());
			item.addActionListener(e -> _application.openDocument(url, null));
			_recentMenu.add(item);
		}
		_recentMenu.setEnabled(_recentMenu.getItemCount() > 0);
	}

	// ---------------------------------------------------------------------------------------
	// document views

	void addView(final IlvDocumentView view) {
		IlvDocument document = view.getDocument();
		IlvInternalFrame frame = new IlvInternalFrame(view, frameTitle(document));
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				_application.viewActivated(view);
			}

			public void internalFrameClosing(InternalFrameEvent e) {
				_application.closeDocument(view.getDocument());
			}
		});
		int offset = 24 * (_frames.size() % 8);
		frame.setBounds(offset, offset, 640, 480);
		_frames.put(view, frame);
		_desktop.add(frame);
		frame.setVisible(true);
	}

	void removeView(IlvDocumentView view) {
		IlvInternalFrame frame = _frames.remove(view);
		if (frame != null) {
			frame.dispose();
			_desktop.remove(frame);
			_desktop.repaint();
		}
	}

	void raiseView(IlvDocumentView view) {
		IlvInternalFrame frame = _frames.get(view);
		if (frame == null)
			return;
		try {
			frame.setIcon(false);
			frame.toFront();
			frame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			// stays where it is
		}
	}

	void updateViewTitles(IlvDocument document) {
		for (IlvDocumentView view : document.getViews()) {
			IlvInternalFrame frame = _frames.get(view);
			if (frame != null)
				frame.setTitle(frameTitle(document));
		}
	}

	private static String frameTitle(IlvDocument document) {
		String title = document.getTitle() == null ? "" : document.getTitle();
		return document.isModified() ? title + " *" : title;
	}

	// ---------------------------------------------------------------------------------------

	/** The message console: a text area that keeps every message. */
	public static class MessageConsole {
		private final JTextArea _text = new JTextArea(6, 60);
		private final JScrollPane _scroll = new JScrollPane(_text);

		MessageConsole() {
			_text.setEditable(false);
			_text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		}

		JComponent getComponent() {
			return _scroll;
		}

		/**
		 * Appends the message to the current line, or (when append is false) starts it on a
		 * new line.
		 */
		public void addMessage(final String message, final boolean append) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(() -> addMessage(message, append));
				return;
			}
			String text = _text.getText();
			if (!append && !text.isEmpty() && !text.endsWith("\n"))
				_text.append("\n");
			_text.append(message);
			_text.setCaretPosition(_text.getDocument().getLength());
		}

		public String getText() {
			return _text.getText();
		}
	}

	// ---------------------------------------------------------------------------------------

	/** The host editor's application. */
	public static class Application extends IlvApplication {
		private static final String STANDARD_BAR = "Standard";

		private final Composer _composer;
		private ComposerPropertySheet _propertySheet;
		private final Map<String, IlvDocumentView> _staticViews = new LinkedHashMap<>();
		private final List<ComposerExtensionAdapter> _extensions = new ArrayList<>();
		private final List<JPanel> _preferencePanels = new ArrayList<>();
		private boolean _grapherMode = true;
		private IlvManager _selectionManager;
		private final ManagerSelectionListener _selectionListener = new ManagerSelectionListener() {
			public void selectionChanged(ManagerSelectionChangedEvent event) {
				retargetPropertySheet();
				scheduleActionsUpdate();
			}
		};
		private boolean _retargeting;
		private boolean _updatePending;
		private int _nodeCount;
		// held here: the log manager keeps loggers only while they are referenced, and with this one its handler
		private final java.util.logging.Logger _logger = java.util.logging.Logger.getLogger("ilog.views.composer");

		public Application() {
			IlvFileDocumentTemplate grapher = new IlvFileDocumentTemplate("Grapher",
					IlvGrapherDocument.class);
			grapher.addFilter(new IlvFileFilter(grapher, "*.ivl", "Grapher files (*.ivl)"));
			addDocumentTemplate(grapher);
			_composer = new Composer(this);
			setMainWindow(_composer);
			getRecentFileList().setChangeListener(_composer::rebuildRecentMenu);
			createHostActions();
			_composer.rebuildRecentMenu();
			_logger.addHandler(new Handler() {
				public void publish(LogRecord record) {
					if (record.getLevel().intValue() < java.util.logging.Level.INFO.intValue())
						return;
					String message = record.getMessage();
					if (record.getParameters() != null && message != null)
						message = MessageFormat.format(message, record.getParameters());
					if (record.getThrown() != null)
						message += " " + record.getThrown();
					getMessageConsole().addMessage(message, false);
				}

				public void flush() {
				}

				public void close() {
				}
			});
		}

		public Composer getMainWindow() {
			return _composer;
		}

		public JFrame getMainFrame() {
			return _composer;
		}

		public IlvDockingArea getDockingArea() {
			return _composer.getDockingArea();
		}

		public IlvDockingBarArea getDockingBarArea() {
			return _composer.getDockingBarArea();
		}

		public MessageConsole getMessageConsole() {
			return _composer.getMessageConsole();
		}

		public boolean isGrapherModeOn() {
			return _grapherMode;
		}

		/** The undo manager of the active document, or null. */
		public UndoManager getActiveUndoManager() {
			IlvDocument document = getActiveDocument(true);
			return document instanceof IlvManagerDocument
					? ((IlvManagerDocument) document).getUndoManager() : null;
		}

		public void registerStaticView(String name, IlvDocumentView view) {
			_staticViews.put(name, view);
		}

		public ComposerPropertySheet getPropertySheet() {
			return _propertySheet;
		}

		/**
		 * Takes an installed extension: its preference panels, its property sheet (which
		 * replaces the host's) and its title.
		 */
		public void addExtension(ComposerExtensionAdapter extension, JPanel[] preferencePanels) {
			_extensions.add(extension);
			if (preferencePanels != null)
				_preferencePanels.addAll(Arrays.asList(preferencePanels));
			ComposerPropertySheet sheet = extension.getPropertySheet();
			if (sheet != null)
				_propertySheet = sheet;
			String title = extension.getTitle();
			if (title != null)
				_composer.setTitle(_composer.getTitle() + " " + title);
		}

		/**
		 * Does the host's part for one extension: loads its settings resource (bundle, actions,
		 * views, defaults), installs it and takes its preference panels.
		 */
		public void install(ComposerExtensionAdapter extension, String resource) {
			IlvPlugin plugin = new IlvPlugin(resource);
			try {
				loadPlugin(plugin);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			extension.install(this, plugin);
			addExtension(extension, extension.getResourcesPanels(this));
		}

		/**
		 * Docks the property sheet, shows the main window and opens the given file, or a new
		 * grapher document when there is none.
		 */
		public void start(String file) {
			if (_propertySheet == null)
				_propertySheet = new ComposerPropertySheet(this);
			registerStaticView(ComposerPropertySheet.VIEW_NAME, _propertySheet);
			getDockingArea().setDockableComponent(ComposerPropertySheet.VIEW_NAME, _propertySheet);
			getDockingArea().setDockableVisibilityAction(ComposerPropertySheet.VIEW_NAME,
					"PropertySheet");
			_propertySheet.setTarget(null);
			addActionHandler(getDockingBarArea().getBarVisibilityActionHandler(STANDARD_BAR,
					"ShowHideStandardBar"));
			_composer.setVisible(true);
			IlvDocument document = null;
			if (file != null) {
				try {
					document = openDocument(new File(file).getAbsoluteFile().toURI().toURL(), null);
				} catch (MalformedURLException e) {
					showMessage("Cannot open " + file);
				}
			}
			if (document == null)
				newDocument(getDocumentTemplate("Grapher"), true, null);
			updateActions();
		}

		public void showPreferences() {
			final JDialog dialog = new JDialog(_composer, "Preferences", true);
			JTabbedPane tabs = new JTabbedPane();
			for (JPanel panel : _preferencePanels)
				tabs.addTab(panel.getName(), panel);
			JButton close = new JButton("Close");
			close.addActionListener(e -> dialog.setVisible(false));
			JPanel south = new JPanel();
			south.add(close);
			dialog.getContentPane().add(tabs, BorderLayout.CENTER);
			dialog.getContentPane().add(south, BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(_composer);
			dialog.setVisible(true);
			dialog.getContentPane().removeAll();
			dialog.dispose();
		}

		// -----------------------------------------------------------------------------------
		// hooks of the framework

		protected void actionAdded(IlvAction action) {
			_composer.addAction(action);
		}

		protected void addMenuSeparator(String menu, String toolbar) {
			_composer.addSeparator(menu, toolbar);
		}

		protected IlvDocumentView createView(IlvDocument document) {
			return document instanceof IlvManagerDocument
					? new IlvJDocumentManagerView((IlvManagerDocument) document) : null;
		}

		protected void showView(IlvDocumentView view) {
			_composer.addView(view);
		}

		protected void hideView(IlvDocumentView view) {
			_composer.removeView(view);
		}

		protected void raiseView(IlvDocumentView view) {
			_composer.raiseView(view);
		}

		public void documentChanged(IlvDocument document) {
			_composer.updateViewTitles(document);
		}

		protected void beforeRead(IlvDocument document, URL url, IlvFileFilter filter) {
			fireApplicationEvent(new ComposerApplicationEvent(this,
					ComposerApplicationEvent.BEFORE_DOCUMENT_LOADED, document, url, filter));
		}

		protected void afterRead(IlvDocument document, URL url, IlvFileFilter filter) {
			fireApplicationEvent(new ComposerApplicationEvent(this,
					ComposerApplicationEvent.AFTER_DOCUMENT_LOADED, document, url, filter));
		}

		protected void beforeWrite(IlvDocument document, URL url, IlvFileFilter filter) {
			fireApplicationEvent(new ComposerApplicationEvent(this,
					ComposerApplicationEvent.BEFORE_DOCUMENT_SAVED, document, url, filter));
		}

		protected void afterWrite(IlvDocument document, URL url, IlvFileFilter filter) {
			fireApplicationEvent(new ComposerApplicationEvent(this,
					ComposerApplicationEvent.AFTER_DOCUMENT_SAVED, document, url, filter));
		}

		/** "MainStatusMessage" goes to the status line; every message goes to the views. */
		public void sendMessage(String name, MessageEvent event) {
			if ("MainStatusMessage".equals(name))
				_composer.setStatusMessage(event.getMessage());
			super.sendMessage(name, event);
			for (IlvDocumentView view : _staticViews.values())
				view.receiveMessage(event);
		}

		protected void activeViewChanged(IlvDocumentView view) {
			if (_selectionManager != null)
				_selectionManager.removeManagerSelectionListener(_selectionListener);
			_selectionManager = null;
			IlvDocument document = view == null ? null : view.getDocument();
			if (document instanceof IlvManagerDocument) {
				_selectionManager = ((IlvManagerDocument) document).getManager();
				_selectionManager.addManagerSelectionListener(_selectionListener);
			}
			retargetPropertySheet();
		}

		/** The property sheet shows the single selected object of the active document. */
		private void retargetPropertySheet() {
			if (_propertySheet == null || _retargeting)
				return;
			Object target = null;
			if (_selectionManager != null) {
				IlvGraphicEnumeration e = _selectionManager.getSelectedObjects();
				if (e.hasMoreElements()) {
					target = e.nextElement();
					if (e.hasMoreElements())
						target = null;
				}
			}
			if (target == _propertySheet.getTarget())
				return;
			_retargeting = true;
			try {
				_propertySheet.setTarget(target);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				_retargeting = false;
			}
		}

		private void scheduleActionsUpdate() {
			if (_updatePending)
				return;
			_updatePending = true;
			SwingUtilities.invokeLater(() -> {
				_updatePending = false;
				updateActions();
			});
		}

		// -----------------------------------------------------------------------------------
		// the host's own commands

		private void createHostActions() {
			hostAction("NewDocument", "New", "File", STANDARD_BAR);
			hostAction("OpenDocument", "Open...", "File", STANDARD_BAR);
			hostAction("CloseDocument", "Close", "File", null);
			addMenuSeparator("File", null);
			hostAction("SaveDocument", "Save", "File", STANDARD_BAR);
			hostAction("SaveAsDocument", "Save As...", "File", null);
			hostAction("SaveAllDocuments", "Save All", "File", null);
			addMenuSeparator("File", STANDARD_BAR);
			_composer._recentMenu = _composer.getMenu("File/Recent Files");
			addMenuSeparator("File", null);
			hostAction("Preferences", "Preferences...", "File", null);
			addMenuSeparator("File", null);
			hostAction("Exit", "Exit", "File", null);

			hostAction("Undo", "Undo", "Edit", STANDARD_BAR);
			hostAction("Redo", "Redo", "Edit", STANDARD_BAR);
			addMenuSeparator("Edit", STANDARD_BAR);
			hostAction("Cut", "Cut", "Edit", null);
			hostAction("Copy", "Copy", "Edit", null);
			hostAction("Paste", "Paste", "Edit", null);
			hostAction("Delete", "Delete", "Edit", STANDARD_BAR);
			hostAction("SelectAll", "Select All", "Edit", null);
			addMenuSeparator("Edit", null);
			hostAction("GroupAsManager", "Group in a Subgraph", "Edit", null);
			hostAction("GroupAsSet", "Group as a Set", "Edit", null);
			hostAction("Ungroup", "Ungroup", "Edit", null);
			hostAction("ConvertNodes", "Convert to Nodes", "Edit", null);
			addMenuSeparator("Edit", null);
			IlvAction grapherMode = new IlvAction(this, "GrapherMode", "Grapher Mode");
			grapherMode.setMenu("Edit");
			grapherMode.setCheckable(true);
			addAction(grapherMode);

			hostAction("Select", "Select", "Tools", STANDARD_BAR);
			hostAction("MakeNode", "Node", "Tools", STANDARD_BAR);
			hostAction("MakeLink", "Link", "Tools", STANDARD_BAR);
			hostAction("MakePolyline", "Polyline", "Tools", STANDARD_BAR);
			addMenuSeparator("Tools", STANDARD_BAR);
			hostAction("FitToContent", "Fit to Contents", "Tools", STANDARD_BAR);

			addActionHandler(new HostActions());
		}

		private IlvAction hostAction(String command, String label, String menu, String bar) {
			IlvAction action = new IlvAction(this, command, label);
			action.setMenu(menu);
			action.setToolbar(bar);
			return addAction(action);
		}

		private class HostActions implements ActionHandler {
			private final Set<String> _commands = new HashSet<>(Arrays.asList("NewDocument",
					"OpenDocument", "CloseDocument", "SaveDocument", "SaveAsDocument",
					"SaveAllDocuments", "Preferences", "Exit", "Undo", "Redo", "Cut", "Copy",
					"Paste", "Delete", "SelectAll", "GroupAsManager", "GroupAsSet", "Ungroup",
					"ConvertNodes", "GrapherMode", "Select", "MakeNode", "MakeLink", "MakePolyline",
					"FitToContent"));

			public boolean isProcessingAction(String command) {
				return _commands.contains(command);
			}

			public boolean updateAction(Action action) {
				String command = (String) action.getValue(Action.ACTION_COMMAND_KEY);
				IlvDocument document = getActiveDocument(true);
				IlvManagerDocument md = document instanceof IlvManagerDocument
						? (IlvManagerDocument) document : null;
				boolean selection = md != null && md.getManager().getSelectedObjects().hasMoreElements();
				UndoManager undo = getActiveUndoManager();
				boolean enabled;
				switch (command) {
				case "CloseDocument":
				case "SaveDocument":
				case "SaveAsDocument":
				case "SelectAll":
					enabled = document != null;
					break;
				case "SaveAllDocuments":
					enabled = getOpenedDocumentCount() > 0;
					break;
				case "Undo":
					enabled = undo != null && undo.canUndo();
					break;
				case "Redo":
					enabled = undo != null && undo.canRedo();
					break;
				case "Cut":
				case "Copy":
				case "Delete":
				case "GroupAsManager":
				case "GroupAsSet":
				case "Ungroup":
					enabled = selection;
					break;
				case "ConvertNodes":
					enabled = selection && md.getManager() instanceof IlvGrapher;
					break;
				case "Paste":
					enabled = md != null && md.canPaste();
					break;
				case "Select":
				case "MakeNode":
				case "MakeLink":
				case "MakePolyline":
				case "FitToContent":
					enabled = getActiveView(true) instanceof IlvJDocumentManagerView;
					break;
				case "GrapherMode":
					IlvAction.SetChecked(action, _grapherMode);
					enabled = true;
					break;
				default:
					enabled = true;
				}
				action.setEnabled(enabled);
				return true;
			}

			public void actionPerformed(ActionEvent event) {
				String command = event.getActionCommand();
				IlvDocument document = getActiveDocument(true);
				IlvManagerDocument md = document instanceof IlvManagerDocument
						? (IlvManagerDocument) document : null;
				IlvDocumentView view = getActiveView(true);
				IlvJDocumentManagerView mview = view instanceof IlvJDocumentManagerView
						? (IlvJDocumentManagerView) view : null;
				switch (command) {
				case "NewDocument":
					newDocument(getDocumentTemplate("Grapher"), true, null);
					break;
				case "OpenDocument":
					openDocument();
					break;
				case "CloseDocument":
					if (document != null)
						closeDocument(document);
					break;
				case "SaveDocument":
					saveActiveDocument(true);
					break;
				case "SaveAsDocument":
					saveAsActiveDocument(true);
					break;
				case "SaveAllDocuments":
					saveAllDocuments();
					break;
				case "Preferences":
					showPreferences();
					break;
				case "Exit":
					exit();
					break;
				case "Undo":
				case "Redo":
					UndoManager undo = getActiveUndoManager();
					try {
						if (undo != null && command.equals("Undo"))
							undo.undo();
						else if (undo != null)
							undo.redo();
					} catch (CannotUndoException | CannotRedoException e) {
						java.awt.Toolkit.getDefaultToolkit().beep();
					}
					if (md != null)
						md.getManager().reDraw();
					break;
				case "Cut":
					if (md != null)
						md.cutSelection();
					break;
				case "Copy":
					if (md != null)
						md.copySelection();
					break;
				case "Paste":
					if (md != null)
						md.paste();
					break;
				case "Delete":
					if (md != null)
						md.deleteSelection();
					break;
				case "SelectAll":
					if (md != null)
						md.getManager().selectAll(true);
					break;
				case "GroupAsManager":
					if (md != null)
						md.groupAsManager();
					break;
				case "GroupAsSet":
					if (md != null)
						md.groupAsSet();
					break;
				case "Ungroup":
					if (md != null)
						md.unGroupObjects();
					break;
				case "ConvertNodes":
					if (md != null)
						md.convertNodes();
					break;
				case "GrapherMode":
					_grapherMode = !_grapherMode;
					break;
				case "Select":
					if (mview != null)
						mview.selectMode();
					break;
				case "MakeNode":
				case "MakePolyline":
					if (mview != null)
						mview.pushInteractor(new MakeNodeInteractor(command.equals("MakePolyline")));
					break;
				case "MakeLink":
					if (mview != null)
						mview.pushInteractor(new MakeLinkInteractor());
					break;
				case "FitToContent":
					if (mview != null) {
						mview.getManagerView().fitTransformerToContent();
						mview.getManagerView().repaint();
					}
					break;
				default:
					break;
				}
			}
		}

		private IlvManagerDocument activeManagerDocument() {
			IlvDocument document = getActiveDocument(true);
			return document instanceof IlvManagerDocument ? (IlvManagerDocument) document : null;
		}

		private static IlvPoint managerPoint(IlvManagerViewInteractor interactor, MouseEvent e) {
			IlvPoint p = new IlvPoint(e.getX(), e.getY());
			IlvTransformer t = interactor.getTransformer();
			if (t != null)
				t.inverse(p);
			return p;
		}

		/**
		 * Creates a labelled node where the user clicks or, as a polyline tool, a straight
		 * polyline node from the press to the release.
		 */
		private class MakeNodeInteractor extends IlvManagerViewInteractor {
			private final boolean _polyline;
			private IlvPoint _press;

			MakeNodeInteractor(boolean polyline) {
				_polyline = polyline;
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			}

			protected void processEvent(AWTEvent event) {
				boolean press = event.getID() == MouseEvent.MOUSE_PRESSED;
				if (!press && (!_polyline || event.getID() != MouseEvent.MOUSE_RELEASED || _press == null))
					return;
				MouseEvent e = (MouseEvent) event;
				IlvManagerDocument md = activeManagerDocument();
				if (md == null || !SwingUtilities.isLeftMouseButton(e))
					return;
				IlvPoint p = managerPoint(this, e);
				if (_polyline && press)
					_press = p;
				else if (_polyline)
					md.addGraphic(new IlvSpline(new IlvPoint[] { _press, p }), "New Polyline");
				else
					md.addGraphic(new IlvReliefLabel(p, "N" + (++_nodeCount), 3), "New Node");
				e.consume();
			}
		}

		/** Links the node under the press to the node under the release. */
		private class MakeLinkInteractor extends IlvManagerViewInteractor {
			private IlvGraphic _from;

			MakeLinkInteractor() {
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			}

			private IlvGraphic nodeAt(MouseEvent e) {
				IlvManagerDocument md = activeManagerDocument();
				if (md == null || !(md.getManager() instanceof IlvGrapher))
					return null;
				// the topmost node under the point, whatever link ends there
				IlvGraphic node = null;
				for (IlvGraphicEnumeration n = ((IlvGrapher) md.getManager()).getNodes(); n.hasMoreElements();) {
					IlvGraphic g = n.nextElement();
					if (g.isVisible() && g.contains(managerPoint(this, e), new IlvPoint(e.getX(), e.getY()), getTransformer()))
						node = g;
				}
				return node;
			}

			protected void processEvent(AWTEvent event) {
				if (!(event instanceof MouseEvent))
					return;
				MouseEvent e = (MouseEvent) event;
				if (e.getID() == MouseEvent.MOUSE_PRESSED) {
					_from = nodeAt(e);
				} else if (e.getID() == MouseEvent.MOUSE_RELEASED && _from != null) {
					IlvGraphic to = nodeAt(e);
					IlvManagerDocument md = activeManagerDocument();
					if (to != null && to != _from && md != null) {
						IlvLinkImage link = new IlvPolylineLinkImage(_from, to, true, null);
						md.addGraphic(link, "New Link");
					}
					_from = null;
				}
			}
		}
	}
}
