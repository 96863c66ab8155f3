/*
 * Stand-in for the host framework's application: plug-in resources (actions, static views,
 * settings defaults, message bundles), action dispatch to the registered handlers, document
 * templates, open documents and their views, the active view, application events, settings kept
 * in an XML file, strings, images, file choosers and the main window.
 */
package ilog.views.appframe;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.docview.IlvRecentFileList;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.appframe.settings.SettingsListener;
import ilog.views.appframe.util.IlvFileChooserSelection;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class IlvApplication {
	/** showFileChooser mode bits. */
	public static final int FILE_SAVE = 1;
	public static final int FILE_MULTI_SELECTION = 4;

	private JFrame _mainWindow;

	private final IlvResourceBundleManager _bundles = new IlvResourceBundleManager();
	private final List<String> _resourceFolders = new ArrayList<>();
	private final List<IlvPlugin> _plugins = new ArrayList<>();
	private final Map<String, Boolean> _staticViewVisibility = new LinkedHashMap<>();

	private final IlvSettings _settings = new IlvSettings();
	private final File _settingsFile;
	private final List<SettingsListener> _settingsListeners = new ArrayList<>();

	private final Map<String, IlvAction> _actions = new LinkedHashMap<>();
	private final List<ActionHandler> _handlers = new ArrayList<>();
	private boolean _updatingActions;
	private boolean _actionsDirty;

	private final Map<String, IlvFileDocumentTemplate> _templates = new LinkedHashMap<>();
	private final List<IlvDocument> _documents = new ArrayList<>();
	private IlvDocumentView _activeView;
	private int _untitledCount;
	private final IlvRecentFileList _recentFiles = new IlvRecentFileList(8);
	private File _currentDirectory;

	private final List<ApplicationListener> _listeners = new ArrayList<>();

	private Cursor _savedCursor;
	private URL _blankImage;

	public IlvApplication() {
		_resourceFolders.add("/");
		_settingsFile = new File(System.getProperty("composer.settings",
				System.getProperty("user.home") + File.separator + ".composer-settings.xml"));
		if (_settingsFile.isFile()) {
			try {
				_settings.read(_settingsFile);
			} catch (IOException e) {
				System.err.println("Settings not read from " + _settingsFile + ": " + e.getMessage());
			}
		}
		IlvSettingsElement recent = _settings.selectElement(new IlvSettingsQuery("recentFiles"));
		if (recent != null) {
			IlvSettingsElement[] files = recent.getChildren("file");
			for (int i = files.length - 1; i >= 0; i--) {
				try {
					_recentFiles.addRecentFileURL(new URL(files[i].getString("url")));
				} catch (MalformedURLException | NullPointerException e) {
					// skipped
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// main window

	public JFrame getMainWindow() {
		return _mainWindow;
	}

	protected void setMainWindow(JFrame window) {
		_mainWindow = window;
	}

	// ---------------------------------------------------------------------------------------
	// plug-ins

	/**
	 * Loads a plug-in's resource: its message bundle, its actions (placed in menus and toolbars),
	 * its static views and its settings defaults. Called before the extension is installed.
	 */
	public void loadPlugin(IlvPlugin plugin) throws IOException {
		IlvSettingsElement description = plugin.getDescription();
		_plugins.add(plugin);
		if (!_resourceFolders.contains(plugin.getResourceFolder()))
			_resourceFolders.add(0, plugin.getResourceFolder());
		_bundles.addResourcePropertyFile(description.getString("bundle"));
		IlvSettingsElement actions = description.getChild("actions", null, null);
		if (actions != null) {
			for (IlvSettingsElement a : actions.getChildren()) {
				if (a.getName().equals("separator")) {
					addMenuSeparator(a.getString("menu"), a.getString("toolbar"));
					continue;
				}
				if (!a.getName().equals("action"))
					continue;
				String command = a.getString("command");
				IlvAction action = new IlvAction(this, command,
						getString(a.getString("label", command)));
				if (a.getString("tooltip") != null)
					action.putValue(IlvAction.SHORT_DESCRIPTION, getString(a.getString("tooltip")));
				if (a.getString("icon") != null)
					action.putValue(IlvAction.SMALL_ICON, getImageIcon(a.getString("icon")));
				action.setMenu(a.getString("menu"));
				action.setToolbar(a.getString("toolbar"));
				action.setCategory(a.getString("category"));
				action.setCheckable(a.getBoolean("checkable", false));
				// checkable actions of one category are checked one at a time
				action.setGroup(a.getString("group",
						action.isCheckable() ? action.getCategory() : null));
				addAction(action);
			}
		}
		IlvSettingsElement views = description.getChild("views", null, null);
		if (views != null)
			for (IlvSettingsElement v : views.getChildren("view"))
				_staticViewVisibility.put(v.getString("name"), v.getBoolean("visible", true));
		IlvSettingsElement defaults = description.getChild("settings", null, null);
		if (defaults != null)
			_settings.addDefaults(defaults);
	}

	/** Whether a plug-in's resource shows this static view at start (true when not listed). */
	public boolean isStaticViewVisibleAtStart(String name) {
		Boolean visible = _staticViewVisibility.get(name);
		return visible == null || visible.booleanValue();
	}

	// ---------------------------------------------------------------------------------------
	// strings and images

	public IlvResourceBundleManager getResourceBundleManager() {
		return _bundles;
	}

	/** The string of the key in the loaded bundles, or the key itself when missing. */
	public String getString(String key) {
		if (key == null)
			return null;
		String s = _bundles.getString(key);
		return s == null ? key : s;
	}

	public String getFormattedString(String key, Object[] arguments) {
		return MessageFormat.format(getString(key), arguments);
	}

	/** The resource of this name, looked up in the plug-in folders then the class path root. */
	public URL findResource(String name) {
		if (name == null)
			return null;
		for (String folder : _resourceFolders) {
			URL url = IlvApplication.class.getResource(folder + name);
			if (url != null)
				return url;
		}
		File file = new File(name);
		if (file.isFile()) {
			try {
				return file.toURI().toURL();
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return null;
	}

	/** Like findResource, but a blank image stands in for a missing one. */
	public URL resolveURL(String name) {
		URL url = findResource(name);
		return url != null ? url : getBlankImageURL();
	}

	/** The image of this name, or a blank icon when it is missing. */
	public ImageIcon getImageIcon(String name) {
		URL url = findResource(name);
		if (url != null)
			return new ImageIcon(url);
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	private URL getBlankImageURL() {
		if (_blankImage == null) {
			try {
				File file = File.createTempFile("blank", ".png");
				file.deleteOnExit();
				ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", file);
				_blankImage = file.toURI().toURL();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot create a blank image", e);
			}
		}
		return _blankImage;
	}

	// ---------------------------------------------------------------------------------------
	// settings

	public IlvSettings getSettingsManager() {
		return _settings;
	}

	public IlvSettingsElement selectElement(IlvSettingsQuery query) {
		return _settings.selectElement(query);
	}

	/** Settings are initialized from the start, so a new listener is told at once. */
	public void addSettingsListener(SettingsListener listener) {
		_settingsListeners.add(listener);
		listener.settingsInitialized(_settings);
	}

	/** Lets the listeners store their state, then writes the user settings file. */
	public void saveSettings() {
		for (SettingsListener l : new ArrayList<>(_settingsListeners)) {
			try {
				l.saveChanges(_settings);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		IlvSettingsElement root = _settings.getRoot();
		IlvSettingsElement old = root.getChild("recentFiles", null, null);
		if (old != null)
			root.remove(old);
		IlvSettingsElement recent = root.ensureChildElement("recentFiles");
		for (URL url : _recentFiles.getRecentFileURLs())
			recent.ensureChildElement("file", "url", url.toString());
		try {
			_settings.write(_settingsFile);
		} catch (IOException e) {
			System.err.println("Settings not written to " + _settingsFile + ": " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------
	// actions

	public void addActionHandler(ActionHandler handler) {
		if (!_handlers.contains(handler))
			_handlers.add(handler);
	}

	public IlvAction getAction(String command) {
		return _actions.get(command);
	}

	public IlvAction[] getActions() {
		return _actions.values().toArray(new IlvAction[0]);
	}

	/** Registers an action; an action already registered for the command is kept. */
	public IlvAction addAction(IlvAction action) {
		IlvAction old = _actions.get(action.getCommand());
		if (old != null)
			return old;
		_actions.put(action.getCommand(), action);
		actionAdded(action);
		return action;
	}

	/** The action of this command, created in the given menu when missing. */
	public IlvAction ensureAction(String command, String label, String menu, boolean checkable) {
		IlvAction action = _actions.get(command);
		if (action == null) {
			action = new IlvAction(this, command, getString(label));
			action.setMenu(menu);
			action.setCheckable(checkable);
			addAction(action);
		} else if (checkable) {
			action.setCheckable(true);
		}
		return action;
	}

	/** Places a new action in the main window; the base application has none. */
	protected void actionAdded(IlvAction action) {
	}

	/** Adds a separator to a menu (and a toolbar); the base application has none. */
	protected void addMenuSeparator(String menu, String toolbar) {
	}

	public void sendActionEvent(String command) {
		sendActionEvent(command, 0);
	}

	/** Sends the command to the last registered handler that processes it. */
	public void sendActionEvent(String command, int modifiers) {
		IlvAction action = _actions.get(command);
		ActionEvent event = new ActionEvent(action != null ? action : this,
				ActionEvent.ACTION_PERFORMED, command, modifiers);
		for (int i = _handlers.size() - 1; i >= 0; i--) {
			ActionHandler handler = _handlers.get(i);
			if (handler.isProcessingAction(command)) {
				try {
					handler.actionPerformed(event);
				} catch (RuntimeException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(_mainWindow, String.valueOf(e),
							command, JOptionPane.ERROR_MESSAGE);
				}
				break;
			}
		}
		updateActions();
	}

	public void updateAction(String command) {
		IlvAction action = _actions.get(command);
		if (action != null)
			updateAction(action);
	}

	/**
	 * Asks the handlers that process the action, last registered first, to update it until one
	 * says it did; an action that no handler processes is disabled.
	 */
	protected void updateAction(IlvAction action) {
		String command = action.getCommand();
		boolean processed = false;
		for (int i = _handlers.size() - 1; i >= 0; i--) {
			ActionHandler handler = _handlers.get(i);
			try {
				if (!handler.isProcessingAction(command))
					continue;
				processed = true;
				if (handler.updateAction(action))
					return;
			} catch (RuntimeException e) {
				// a handler that cannot tell leaves the action as it is
			}
		}
		if (!processed)
			action.setEnabled(false);
	}

	public void updateActions() {
		updateActionsByCategory(null);
	}

	/** Updates the actions of a category (all actions for null). */
	public void updateActionsByCategory(String category) {
		if (_updatingActions) {
			_actionsDirty = true;
			return;
		}
		_updatingActions = true;
		try {
			for (int pass = 0; pass < 3; pass++) {
				_actionsDirty = false;
				for (IlvAction action : getActions())
					if (category == null || category.equals(action.getCategory()))
						updateAction(action);
				if (!_actionsDirty)
					break;
			}
		} finally {
			_updatingActions = false;
		}
	}

	// ---------------------------------------------------------------------------------------
	// templates and documents

	public void addDocumentTemplate(IlvFileDocumentTemplate template) {
		_templates.put(template.getName(), template);
	}

	public IlvFileDocumentTemplate getDocumentTemplate(String name) {
		return _templates.get(name);
	}

	public IlvFileDocumentTemplate[] getDocumentTemplates() {
		return _templates.values().toArray(new IlvFileDocumentTemplate[0]);
	}

	public IlvDocument[] getOpenDocuments() {
		return _documents.toArray(new IlvDocument[0]);
	}

	public int getOpenedDocumentCount() {
		return _documents.size();
	}

	public IlvRecentFileList getRecentFileList() {
		return _recentFiles;
	}

	/** A new visible document of the first template. */
	public IlvDocument newDocument() {
		IlvFileDocumentTemplate[] templates = getDocumentTemplates();
		return templates.length == 0 ? null : newDocument(templates[0], true, null);
	}

	/**
	 * Creates a document of the template with the given content resource (null for an empty
	 * one). A visible document is opened with a view that becomes the active one; an invisible
	 * one is only returned.
	 */
	public IlvDocument newDocument(IlvFileDocumentTemplate template, boolean visible,
			Object resource) {
		IlvDocument document = template.createDocument();
		document.initializeDocument(this, template, resource);
		document.setTitle(template.getName() + " " + (++_untitledCount));
		if (visible) {
			_documents.add(document);
			openView(document);
		}
		return document;
	}

	/** Creates the document's view, tells the listeners, shows it and activates it. */
	protected IlvDocumentView openView(IlvDocument document) {
		IlvDocumentView view = createView(document);
		if (view == null)
			return null;
		document.addView(view);
		view.initializeView(document);
		fireApplicationEvent(new ApplicationEvent(this, ApplicationEvent.DOCUMENT_VIEW_CREATED,
				document, view));
		showView(view);
		fireApplicationEvent(new ApplicationEvent(this, ApplicationEvent.DOCUMENT_VIEW_INITIALIZED,
				document, view));
		setActiveView(view, true);
		return view;
	}

	/** Creates the view of a document; the base application has none. */
	protected IlvDocumentView createView(IlvDocument document) {
		return null;
	}

	/** Puts a view into the main window. */
	protected void showView(IlvDocumentView view) {
	}

	/** Takes a view out of the main window. */
	protected void hideView(IlvDocumentView view) {
	}

	/** Brings a view's container to the front. */
	protected void raiseView(IlvDocumentView view) {
	}

	/** Called when a document's title or modified flag changed. */
	public void documentChanged(IlvDocument document) {
	}

	/** Asks for a file and opens it. */
	public IlvDocument openDocument() {
		IlvFileChooserSelection[] selection = showFileChooser("Open", null, 0, null, _mainWindow);
		if (selection == null || selection.length == 0)
			return null;
		return openDocument(selection[0].getURL(), selection[0].getFilter());
	}

	/**
	 * Opens a file in a new document of the filter's template (of the template whose filter
	 * accepts the file when the filter is null); an already open file is only activated.
	 */
	public IlvDocument openDocument(URL url, IlvFileFilter filter) {
		for (IlvDocument d : _documents)
			if (d.getPathName() != null && d.getPathName().toString().equals(url.toString())) {
				setActiveDocument(d, d.getView(0), true);
				return d;
			}
		if (filter == null)
			filter = findFilter(new File(url.getFile()), false);
		IlvFileDocumentTemplate template = filter != null ? filter.getDocumentTemplate()
				: getDocumentTemplates()[0];
		IlvDocument document = template.createDocument();
		document.initializeDocument(this, template, null);
		document.setPathName(url);
		document.setTitle(fileName(url));
		beforeRead(document, url, filter);
		boolean keep;
		try {
			keep = document.readDocument(url, filter);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(_mainWindow, "Cannot read " + url + ":\n" + e,
					"Open", JOptionPane.ERROR_MESSAGE);
			document.clean();
			return null;
		}
		if (!keep) {
			document.clean();
			return null;
		}
		document.setModified(false);
		_documents.add(document);
		afterRead(document, url, filter);
		if (document.getProperty("MRU") != Boolean.FALSE)
			_recentFiles.addRecentFileURL(url);
		openView(document);
		return document;
	}

	/** Called before a file is read into a document. */
	protected void beforeRead(IlvDocument document, URL url, IlvFileFilter filter) {
	}

	/** Called after a file was read into a document. */
	protected void afterRead(IlvDocument document, URL url, IlvFileFilter filter) {
	}

	/** Called before a document is written to a file. */
	protected void beforeWrite(IlvDocument document, URL url, IlvFileFilter filter) {
	}

	/** Called after a document was written to a file (also when writing failed). */
	protected void afterWrite(IlvDocument document, URL url, IlvFileFilter filter) {
	}

	private IlvFileFilter findFilter(File file, boolean write) {
		for (IlvFileDocumentTemplate t : getDocumentTemplates())
			for (int i = 0; i < t.getFilterCount(); i++) {
				IlvFileFilter f = t.getFilter(i);
				if ((write ? f.isWritable() : f.isReadable()) && !file.isDirectory() && f.accept(file))
					return f;
			}
		return null;
	}

	private static String fileName(URL url) {
		String path = url.getPath();
		int i = path.lastIndexOf('/');
		return i < 0 ? path : path.substring(i + 1);
	}

	public boolean saveActiveDocument(boolean interactive) {
		IlvDocument document = getActiveDocument(true);
		return document != null && saveDocument(document, false);
	}

	public boolean saveAsActiveDocument(boolean interactive) {
		IlvDocument document = getActiveDocument(true);
		return document != null && saveDocument(document, true);
	}

	public void saveAllDocuments() {
		for (IlvDocument document : getOpenDocuments())
			if (document.isModified() || document.getPathName() == null)
				saveDocument(document, false);
	}

	/**
	 * Writes the document to its file with its template's default filter; asks for a file and
	 * filter when saving as, or when the document has no file yet.
	 */
	public boolean saveDocument(IlvDocument document, boolean saveAs) {
		IlvFileDocumentTemplate template = document.getDocumentTemplate();
		IlvFileFilter filter = template == null ? null : template.getDefaultFilter();
		URL url = document.getPathName();
		if (saveAs || url == null) {
			IlvFileChooserSelection[] selection = showFileChooser("Save " + document.getTitle(),
					template, FILE_SAVE, filter, _mainWindow);
			if (selection == null || selection.length == 0)
				return false;
			url = selection[0].getURL();
			filter = selection[0].getFilter();
		}
		beforeWrite(document, url, filter);
		boolean written = false;
		try {
			written = document.writeDocument(url, filter);
			if (written) {
				if (document.getPathName() == null
						|| !url.toString().equals(document.getPathName().toString()))
					document.setPathName(url);
				document.setTitle(fileName(url));
				document.setModified(false);
				if (document.getProperty("MRU") != Boolean.FALSE)
					_recentFiles.addRecentFileURL(url);
			}
		} finally {
			afterWrite(document, url, filter);
		}
		updateActions();
		return written;
	}

	/** Closes a document and its views, offering to save it first; false when cancelled. */
	public boolean closeDocument(IlvDocument document) {
		if (document.isModified()) {
			int answer = JOptionPane.showConfirmDialog(_mainWindow,
					"Save the changes of " + document.getTitle() + "?", "Close",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
				return false;
			if (answer == JOptionPane.YES_OPTION && !saveDocument(document, false))
				return false;
		}
		IlvDocumentView[] views = document.getViews();
		for (IlvDocumentView view : views) {
			fireApplicationEvent(new ApplicationEvent(this, ApplicationEvent.DOCUMENT_VIEW_CLOSING,
					document, view));
			view.viewClosing();
		}
		document.documentClosing();
		for (IlvDocumentView view : views) {
			if (view == _activeView) {
				fireApplicationEvent(new ApplicationEvent(this,
						ApplicationEvent.DOCUMENT_VIEW_DEACTIVATED, document, view));
				_activeView = null;
				activeViewChanged(null);
			}
			hideView(view);
			document.removeView(view);
			view.viewClosed();
			fireApplicationEvent(new ApplicationEvent(this, ApplicationEvent.DOCUMENT_VIEW_CLOSED,
					document, view));
		}
		_documents.remove(document);
		document.clean();
		if (_activeView == null && !_documents.isEmpty()) {
			IlvDocument next = _documents.get(_documents.size() - 1);
			if (next.getViewCount() > 0)
				setActiveView(next.getView(0), true);
		}
		updateActions();
		return true;
	}

	public boolean closeAllDocuments() {
		for (IlvDocument document : getOpenDocuments())
			if (!closeDocument(document))
				return false;
		return true;
	}

	/** Closes the documents, saves the settings and ends the program. */
	public void exit() {
		if (!closeAllDocuments())
			return;
		saveSettings();
		if (_mainWindow != null)
			_mainWindow.dispose();
		terminate();
	}

	protected void terminate() {
		System.exit(0);
	}

	// ---------------------------------------------------------------------------------------
	// active view

	public IlvDocumentView getActiveView(boolean inMainWindow) {
		return _activeView;
	}

	public IlvDocument getActiveDocument(boolean inMainWindow) {
		return _activeView == null ? null : _activeView.getDocument();
	}

	public void setActiveView(IlvDocumentView view, boolean raise) {
		if (raise && view != null)
			raiseView(view);
		viewActivated(view);
	}

	public void setActiveDocument(IlvDocument document, IlvDocumentView view, boolean raise) {
		setActiveView(view != null ? view : document.getView(0), raise);
	}

	/** Called by the main window when a view gets the focus. */
	public void viewActivated(IlvDocumentView view) {
		if (view == _activeView)
			return;
		IlvDocumentView old = _activeView;
		if (old != null)
			fireApplicationEvent(new ApplicationEvent(this, ApplicationEvent.DOCUMENT_VIEW_DEACTIVATED,
					old.getDocument(), old));
		_activeView = view;
		if (view != null)
			fireApplicationEvent(new ApplicationEvent(this, ApplicationEvent.DOCUMENT_VIEW_ACTIVATED,
					view.getDocument(), view));
		activeViewChanged(view);
		updateActions();
	}

	/** Called after the active view changed. */
	protected void activeViewChanged(IlvDocumentView view) {
	}

	// ---------------------------------------------------------------------------------------
	// events and messages

	public void addApplicationListener(ApplicationListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void fireApplicationEvent(ApplicationEvent event) {
		for (ApplicationListener l : new ArrayList<>(_listeners))
			l.applicationEventReceived(event);
	}

	/** Sends a named message to the open views. */
	public void sendMessage(String name, MessageEvent event) {
		for (IlvDocument d : getOpenDocuments())
			for (IlvDocumentView v : d.getViews())
				v.receiveMessage(event);
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(_mainWindow, message);
	}

	// ---------------------------------------------------------------------------------------
	// cursor

	public void setCursor(Cursor cursor) {
		if (_mainWindow == null)
			return;
		if (_savedCursor == null)
			_savedCursor = _mainWindow.getCursor();
		_mainWindow.setCursor(cursor);
	}

	public void restoreCursor() {
		if (_mainWindow == null)
			return;
		_mainWindow.setCursor(_savedCursor != null ? _savedCursor : Cursor.getDefaultCursor());
		_savedCursor = null;
	}

	// ---------------------------------------------------------------------------------------
	// file chooser

	/**
	 * Shows a file chooser with the filters of the template (of all templates when null) that
	 * can read, or write in FILE_SAVE mode. Returns the chosen files with the chosen filter, or
	 * null when cancelled.
	 */
	public IlvFileChooserSelection[] showFileChooser(String title,
			IlvFileDocumentTemplate template, int mode, IlvFileFilter selectedFilter,
			Component parent) {
		boolean save = (mode & FILE_SAVE) != 0;
		JFileChooser chooser = new JFileChooser(_currentDirectory);
		if (title != null)
			chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled((mode & FILE_MULTI_SELECTION) != 0);
		IlvFileDocumentTemplate[] templates = template != null
				? new IlvFileDocumentTemplate[] { template } : getDocumentTemplates();
		List<IlvFileFilter> filters = new ArrayList<>();
		for (IlvFileDocumentTemplate t : templates)
			for (int i = 0; i < t.getFilterCount(); i++) {
				IlvFileFilter f = t.getFilter(i);
				if (save ? f.isWritable() : f.isReadable())
					filters.add(f);
			}
		for (IlvFileFilter f : filters)
			chooser.addChoosableFileFilter(f);
		if (save && !filters.isEmpty())
			chooser.setAcceptAllFileFilterUsed(false);
		if (selectedFilter != null && filters.contains(selectedFilter))
			chooser.setFileFilter(selectedFilter);
		else if (!filters.isEmpty())
			chooser.setFileFilter(filters.get(0));
		int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		if (result != JFileChooser.APPROVE_OPTION)
			return null;
		_currentDirectory = chooser.getCurrentDirectory();
		File[] files = chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles()
				: new File[] { chooser.getSelectedFile() };
		IlvFileFilter chosen = chooser.getFileFilter() instanceof IlvFileFilter
				? (IlvFileFilter) chooser.getFileFilter() : null;
		IlvFileChooserSelection[] selection = new IlvFileChooserSelection[files.length];
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			IlvFileFilter filter = chosen;
			if (save && filter != null && !filter.getExtension().isEmpty()
					&& !filter.accept(file))
				file = new File(file.getPath() + filter.getExtension());
			if (filter == null)
				filter = findFilter(file, save);
			if (save && file.exists() && JOptionPane.showConfirmDialog(parent,
					file.getName() + " exists. Replace it?", title,
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return null;
			selection[i] = new IlvFileChooserSelection(file, filter);
		}
		return selection;
	}
}
