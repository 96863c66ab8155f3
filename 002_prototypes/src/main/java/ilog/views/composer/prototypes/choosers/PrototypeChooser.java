/*
 * Shows prototype libraries in a lazily loaded tree and reports the chosen prototype or library to
 * registered listeners. The root node wraps the given directory, or no object at all, in which
 * case the libraries of the prototype palette that come from files are appended under it. Each
 * tree node registers its user object in a map shared with the chooser when the node is created,
 * and setPrototype and setLibrary use that map to find the node to expand and select. Selecting a
 * prototype clears the selected library and selecting a library clears the selected prototype, and
 * both paths end in one listener notification.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypePalette;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class is the bean used to choose and load a prototype.
 */
public class PrototypeChooser
        extends Box implements
        TreeSelectionListener, ActionListener {
    private ChooserContext _context;
    private String _directory;
    private PrototypeTreeNode _root;
    /**
     * Maps each non-null node user object (a File or an IlvPrototype) to its node. It is filled
     * only by the PrototypeTreeNode constructor, so objects whose parent has not been loaded yet
     * are not found. File keys match by path string, so a path rebuilt from a URL must be spelled
     * the same way as the one the node was created with.
     */
    private Hashtable _objectToNode;
    private JTree _tree;
    private JScrollPane _scroller;
    private JButton _openButton;
    /**
     * After any setPrototype or setLibrary call, at most one of these two fields is non-null.
     */
    private IlvPrototype _selectedPrototype;
    private IlvPrototypeLibrary _selectedLibrary;
    private Vector _listeners = new Vector();

    /**
     * Sets only the context, so init must run before the chooser is used; _tree, _root and
     * _objectToNode are null until then.
     */
    PrototypeChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis());
        _context = context;
    }

    /**
     * Creates a prototype chooser.
     * @param context The chooser context.
     * @param directory The directory used as the default root directory.
     */
    public PrototypeChooser(ChooserContext context, String directory) {
        this(context);
        _directory = directory;
        init();
    }

    void init() {
        // The map must exist before the root node is built, because the node constructor registers
        // its user object in it.
        _objectToNode = new Hashtable();
        _root = new PrototypeTreeNode(this,
            (_directory != null) ? new File(_directory) : null);
        _tree = new JTree(_root);

        Font font = _tree.getFont();
        _tree.setFont(BoxUtils.deriveFont(font, 14.0f));
        _tree.setLargeModel(true);
        _tree.putClientProperty("JTree.lineStyle", "Angled");
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _tree.addTreeSelectionListener(this);
        _tree.setCellRenderer(new PrototypeTreeCellRenderer(this));
        _scroller = new JScrollPane(_tree);
        add(_scroller);
        BoxUtils.vspace(this, 1);
        _openButton =
            new JButton(I18N.Get("PrototypeChooser_787_Load_Library_from_File___"));
        _openButton.addActionListener(this);
        add(_openButton);
        BoxUtils.alignLeft(this);
        // With no directory, the root has a null user object and loadChildren adds nothing to it,
        // so its children come only from addLibrary. Palette libraries without a URL or with a
        // non-file protocol are skipped. For example, "/libs/shapes.ivl" becomes
        // "\libs\shapes.ivl" when the separator is a backslash.
        if (_directory == null) {
            IlvPrototypeLibrary[] libraries = PrototypesExtension.Get().getPrototypePalette().getLibraries();
            for (int i = 0; i < libraries.length; i++) {
                URL url = libraries[i].getURL();
                if (url != null && url.getProtocol().equals("file")) {
                    String path = url.getFile();
                    path = path.replace('/', java.io.File.separatorChar);
                    addLibrary(path, false);
                }
            }
        }
    }

    public float getAlignmentX() {
        return 0;
    }

    /**
     * A selected File node, whether a directory or an .ivl file, is resolved to a library by its
     * base name. If the lookup throws, the library stays null, and setLibrary(null) then clears
     * any selected prototype. A node with any other user object, such as the null root, clears the
     * prototype instead.
     */
    public void valueChanged(TreeSelectionEvent event) {
        TreePath path = _tree.getSelectionPath();
        if (path == null)
            setPrototype(null);
        else {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) path.getLastPathComponent();
            Object userObject = node.getUserObject();
            if (userObject instanceof IlvPrototype)
                setPrototype((IlvPrototype) userObject);
            else if (userObject instanceof File) {
                File file = (File) userObject;
                String name = file.getName();
                // Only the last extension is stripped: "a.b.ivl" gives "a.b", and a directory name
                // with no dot is kept as is.
                int index = name.lastIndexOf('.');
                if (index >= 0)
                    name = name.substring(0, index);
                IlvPrototypeLibrary library = null;
                try {
                    library = IlvPrototypeLibrary.getLibrary(name);
                } catch (IlvReadFileException e) {
                }
                setLibrary(library);
            } else
                setPrototype(null);
        }
    }

    /**
     * This method is called when the user selects the "Load library from file" button.
     * @param event Ignored.
     */
	public void actionPerformed(ActionEvent event) {
        File file =
            ilog.views.composer.util.swing.
            SwingFactories.
            chooseFile(
                I18N.Get("PrototypeChooser_789_Open_a_JViews_Prototype_Library"),
                false, false,
                ".ivl",
                I18N.Get("PrototypeChooser_791_ILOG_JViews_Files"),
                null,
                (JFrame) Composer.CONTEXT.getMainWindow(),
                null);
        // A null result from the file dialog leaves the tree unchanged. Otherwise the absolute
        // path is added as a new top-level node and expanded.
        if (file != null) {
            String filename = file.getAbsolutePath();
            addLibrary(filename, true);
        }
    }

    /**
     * Inserts a new library file.
     * @param filename The name of the library file.
     * @param select If <code>true</code>, the library will be selected.
     */
    public void addLibrary(String filename, boolean select) {
        // The node is appended last under the root, and its index is read after the add so that
        // the model event reports the right position. Adding the same path twice creates two
        // nodes, and the map then points at the newer one. Expanding the path calls getChildCount,
        // which loads the library's prototypes.
        File file = new File(filename);
        PrototypeTreeNode newNode = new PrototypeTreeNode(this, file);
        _root.add(newNode);
        int[] indices = new int[1];
        indices[0] = _root.getIndex(newNode);
        ((DefaultTreeModel) _tree.getModel()).nodesWereInserted(_root, indices);
        if (select)
            _tree.expandPath(new TreePath(newNode.getPath()));
    }

    /**
     * Returns the currently selected prototype.
     */
    public IlvPrototype getPrototype() {
        return _selectedPrototype;
    }

    /**
     * Selects a prototype in the chooser.
     * @param prototype A prototype.
     */
    public void setPrototype(IlvPrototype prototype) {
        // The early return happens only when no library is selected. For example, with library L
        // selected, setPrototype(null) still runs and fires an event whose old library is L and
        // whose new prototype and library are both null.
        if (prototype == _selectedPrototype && _selectedLibrary == null)
            return;
        if (prototype != null) {
            IlvPrototypeLibrary library = prototype.getLibrary();
            if (library != null) {
                URL url = library.getURL();
                // The library node is expanded first so that its children are loaded and the
                // prototype's node gets registered. Only then can getNode(prototype) find it.
                // Without this step, a prototype from an unexpanded library would not be selected
                // in the tree.
                if (url != null && url.getProtocol().equals("file")) {
                    String filename = url.getFile();
                    filename = filename.replace('/', java.io.File.separatorChar);
                    File file = new File(filename);
                    DefaultMutableTreeNode node = getNode(file);
                    if (node != null)
                        _tree.expandPath(new TreePath(node.getPath()));
                }
            }
            DefaultMutableTreeNode node = getNode(prototype);
            if (node != null)
                _tree.setSelectionPath(new TreePath(node.getPath()));
        }
        IlvPrototype oldPrototype = _selectedPrototype;
        _selectedPrototype = prototype;
        IlvPrototypeLibrary oldLibrary = _selectedLibrary;
        _selectedLibrary = null;
        firePrototypeSelected(oldPrototype, _selectedPrototype, oldLibrary, _selectedLibrary);
    }

    /**
     * Returns the currently selected library.
     */
    public IlvPrototypeLibrary getLibrary() {
        return _selectedLibrary;
    }

    /**
     * Selects a prototype library in the chooser.
     * @param library A prototype library.
     */
    public void setLibrary(IlvPrototypeLibrary library) {
        // Mirrors setPrototype. The early return needs both the same library and no selected
        // prototype, and the tree is expanded and selected only for libraries loaded from a file
        // URL that already has a node.
        if (library == _selectedLibrary && _selectedPrototype == null)
            return;
        if (library != null) {
            URL url = library.getURL();
            if (url != null && url.getProtocol().equals("file")) {
                String filename = url.getFile();
                filename = filename.replace('/', java.io.File.separatorChar);
                File file = new File(filename);
                DefaultMutableTreeNode node = getNode(file);
                if (node != null) {
                    TreePath path = new TreePath(node.getPath());
                    _tree.expandPath(path);
                    _tree.setSelectionPath(path);
                }
            }
        }
        IlvPrototypeLibrary oldLibrary = _selectedLibrary;
        _selectedLibrary = library;
        IlvPrototype oldPrototype = _selectedPrototype;
        _selectedPrototype = null;
        firePrototypeSelected(oldPrototype, _selectedPrototype, oldLibrary, _selectedLibrary);
    }

    /**
     * Adds a prototype listener.
     * @param listener A prototype listener.
     */
    public void addPrototypeListener(PrototypeListener listener) {
        _listeners.addElement(listener);
    }

    /**
     * Removes a prototype listener.
     * @param listener A prototype listener.
     */
    public void removePrototypeListener(PrototypeListener listener) {
        _listeners.removeElement(listener);
    }

    /**
     * Listeners are called synchronously in the order they were added, all with the same event
     * object.
     */
    private void firePrototypeSelected(
        IlvPrototype oldPrototype, IlvPrototype newPrototype,
        IlvPrototypeLibrary oldLibrary, IlvPrototypeLibrary newLibrary) {
        PrototypeEvent event = new PrototypeEvent(this,
                oldPrototype, newPrototype,
                oldLibrary, newLibrary);
        for (int i = 0; i < _listeners.size(); i++)
            ((PrototypeListener) _listeners.elementAt(i)).prototypeSelected(event);
    }

    /**
     * Returns null for objects that have no node yet, for example prototypes of a library whose
     * node was never expanded.
     */
    private DefaultMutableTreeNode getNode(Object object) {
        return (DefaultMutableTreeNode) _objectToNode.get(object);
    }

    /**
     * Walks up to the nearest enclosing Dialog or Frame and does nothing if the chooser is not
     * inside one. The toolkit sync flushes the cursor change so that it shows before a slow load
     * starts.
     */
    private void waitCursor(boolean selected) {
        Component parent = getParent();
        while (parent != null
            && !(parent instanceof java.awt.Dialog)
            && !(parent instanceof java.awt.Frame))
            parent = parent.getParent();
        if (parent != null) {
            parent.setCursor(selected ?
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
                        : Cursor.getDefaultCursor());
            Toolkit.getDefaultToolkit().sync();
        }
    }

    private Icon getIcon(IlvPrototype prototype) {
        return GroupUtils.getIcon(prototype);
    }

    static class PrototypeTreeNode extends DefaultMutableTreeNode {
        boolean _loaded;
        private final PrototypeChooser chooser;

        PrototypeTreeNode(PrototypeChooser chooser, Object userObject) {
            // Files and the null root may have children, while prototypes are leaves.
            super(userObject, userObject == null ||
                    !(userObject instanceof IlvPrototype));
            this.chooser = chooser;
            if (userObject != null)
                chooser._objectToNode.put(userObject, this);
        }

        /**
         * DefaultMutableTreeNode.isLeaf counts children, which here would load a library just to
         * draw its row. Testing allowsChildren avoids that load.
         */
        public boolean isLeaf() {
            return !getAllowsChildren();
        }

        /**
         * Builds the children on first demand. A directory gets one node per .ivl file and per
         * subdirectory other than RCS, ".", and "..", in the order File.list returns them. A null
         * listing, such as from an I/O error, adds nothing. A library file gets one node per
         * prototype.
         */
        private void loadChildren() {
            Object userObject = getUserObject();
            if (userObject instanceof File) {
                File file = (File) userObject;
                if (file.isDirectory()) {
                    // A directory.
                    String[] names = file.list();
                    for (int i = 0; names != null && i < names.length; i++) {
                        File aFile = new File(file, names[i]);
                        if (aFile.getName().endsWith(".ivl") ||
                            (aFile.isDirectory() && !aFile.getName().equals("RCS") &&
                                !aFile.getName().equals(".") && !aFile.getName().equals(".."))) {
                            PrototypeTreeNode newNode = new PrototypeTreeNode(chooser, aFile);
                            add(newNode);
                        }
                    }
                } else {
                    // A library.
                    String name = file.getName();
                    int index = name.lastIndexOf('.');
                    if (index >= 0)
                        name = name.substring(0, index);
                    PrototypePalette palette = PrototypesExtension.Get().getPrototypePalette();
                    boolean isAutoLoadEnabled = palette.isAutoLoadEnabled();
                    // Auto-loading on the palette is turned off while the library is read, and the
                    // finally block restores the previous setting even when reading fails.
                    palette.setAutoLoadEnabled(false);
                    try {
                        IlvPrototypeLibrary library = null;
                        try {
                            // A library already known under the base name is reused. Otherwise the
                            // file is read and only its first library is shown.
                            library = IlvPrototypeLibrary.getLibrary(name);
                        } catch (IlvReadFileException e) {
                        }
                        if (library == null) {
                            IlvPrototypeLibrary[] libraries = IlvPrototypeLibrary.read(file.getAbsolutePath());
                            if (libraries.length > 0)
                                library = libraries[0];
                        }
                        if (library != null) {
                            Enumeration e = library.getPrototypes();
                            while (e.hasMoreElements()) {
                                IlvPrototype prototype = (IlvPrototype) e.nextElement();
                                PrototypeTreeNode newNode = new PrototypeTreeNode(chooser, prototype);
                                add(newNode);
                                chooser.getIcon(prototype);
                            }
                        }
                    } catch (Exception ex) {
                        String title = I18N.Get("PrototypeChooser_798_Could_not_load_library_") + name + I18N.Get("PrototypeChooser_799__");
                        Object[] items = new Object[] { title, ex.getMessage() };
                        JOptionPane.showMessageDialog(chooser, items,
                            I18N.Get("PrototypeChooser_800_Error"),
                            JOptionPane.ERROR_MESSAGE);
                    } finally {
                        palette.setAutoLoadEnabled(isAutoLoadEnabled);
                    }
                }
            }
        }

        public int getChildCount() {
            // The flag is set before loading, so loading is attempted only once per node, even if
            // it fails or getChildCount is called again while the load is running.
            if (!_loaded) {
                _loaded = true;
                chooser.waitCursor(true);
                loadChildren();
                chooser.waitCursor(false);
            }
            return super.getChildCount();
        }
    }

    static class PrototypeTreeCellRenderer extends DefaultTreeCellRenderer {
        private final PrototypeChooser chooser;

        PrototypeTreeCellRenderer(PrototypeChooser chooser) {
            this.chooser = chooser;
            setIconTextGap(10);
        }

        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            // Each row is made 4 pixels taller than the default renderer would make it.
            dim.height += 4;
            return dim;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            PrototypeTreeNode node = (PrototypeTreeNode) value;
            Object userObject = node.getUserObject();
            // A prototype shows its name and its icon from GroupUtils, keeping the default icon
            // when that returns null. A file shows its name without the last extension.
            if (userObject instanceof IlvPrototype) {
                renderer.setText(((IlvPrototype) userObject).getName());
                Icon icon = chooser.getIcon((IlvPrototype) userObject);
                if (icon != null)
                    setIcon(icon);
            } else if (userObject instanceof File) {
                File file = (File) userObject;
                String name = file.getName();
                int index = name.lastIndexOf('.');
                if (index >= 0)
                    name = name.substring(0, index);
                renderer.setText(name);
            }
            return renderer;
        }
    }
}
