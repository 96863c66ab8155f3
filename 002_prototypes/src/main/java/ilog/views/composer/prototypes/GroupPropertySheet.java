/*
 * Pairs the Composer property panel with a docked JTree that shows the edited prototype: its
 * elements in one branch, and in another its behavior-backed values together with the behaviors
 * tied to each value. updateTree resolves the top prototype from a target, starts listening to
 * that prototype's manager, and rebuilds the tree. After that, valueChanged and selectionChanged
 * copy selection between the tree and the manager, and the shared _lock flag stops each from
 * reacting to the events the other causes. The _objectsToNodes table maps every shown object to
 * its node, and selection, removal, deletion and reordering all look nodes up through it. Renames,
 * deletions and moves change the prototype, record an undoable edit on the active document's undo
 * manager, and rebuild the tree.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.appframe.swing.mdi.IlvInternalFrame;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.util.IlvPropertySheetPanel;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvInheritBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvTriggerBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * The Composer property sheet that displays properties and behaviors
 * for the edited prototype. Interesting methods include:
 * 
 * <ul>
 * <li>buildTree(): Displays the tree representation of the group</li>
 * <li>isTreeVisible(): Tells if the tree is visible</li>
 * <li>showTree(): Shows the tree</li>
 * <li>clearTree(): Removes the tree from the panel</li>
 * </ul>
 */
public class GroupPropertySheet extends ComposerPropertySheet
        implements TreeSelectionListener, ManagerSelectionListener,
        CellEditorListener {
    /**
     * Created lazily by the first updateTree call and then reused. It stays null until that call,
     * which is why getSelectedObject and nodeChanged test it first.
     */
    JTree _tree;

    /**
     * Scroll pane around _tree. showTree and clearTree add it to or remove it from _treePane, and
     * isTreeVisible reads its parent to tell whether the tree is shown.
     */
    JScrollPane _treeScroller;

    /**
     * Docked panel created once by createTreeFrame and registered under the key
     * "PrototypeInspector".
     */
    IlvPanelView _treePane;

    IlvInternalFrame _treeFrame;

    /**
     * Only updateTree assigns it, and only with an IlvPrototype, which is why getEditedGroup can
     * cast it. It keeps its value when the tree is cleared.
     */
    IlvGroup _group; // the edited group, or null for none

    /**
     * Manager of the edited group's bag. The sheet is registered as its selection listener, and
     * updateTree unregisters it before switching to another prototype.
     */
    IlvManager _manager;

    /**
     * After buildTree, _root holds _group as its user object and has exactly two children:
     * _elements first, then _behaviors.
     */
    DefaultMutableTreeNode _root, _elements, _behaviors;

    /**
     * Keys are the group, its elements, the GroupProperty rows, behaviors and label strings.
     * buildTree clears it on each rebuild, so its contents always describe the current tree.
     */
    Hashtable _objectsToNodes = new Hashtable(); // objects -> nodes

    /**
     * Set while the sheet itself changes tree or manager selection, and during buildTree.
     * valueChanged and selectionChanged return early while it is true, so selection does not
     * bounce back and forth.
     */
    boolean _lock; // mutex access

    /**
     * Built together with the tree in updateTree. notifyMenu checks it for null to tell whether
     * the item fields have been created yet.
     */
    JPopupMenu _menu;

    /**
     * Kept so that rename handling and RenameEdit can refresh the "name" cell after a name
     * changes.
     */
    GroupPropertySheetPanel _sheetPanel;

    /**
     * The tree is not built here. The first updateTree call builds it.
     */
    public GroupPropertySheet(IlvApplication application) {
        super(application);
    }

    @Override
    protected IlvPropertySheetPanel createPanel(IlvApplication application) {
        // The panel is stored as well as returned, so that later rename code can reach it.
        return _sheetPanel = new GroupPropertySheetPanel(this, application);
    }

    IlvGroup getGroup() {
        return _group;
    }

    JTree getTree() {
        return _tree;
    }

    @Override
    public Object getTarget() {
        // Maps the base target to the object the panel should inspect. A graphic element becomes
        // its graphic, a group becomes its group frame, and anything else passes through
        // unchanged.
        Object proto = super.getTarget();
        if (proto instanceof IlvGraphicElement)
            return ((IlvGraphicElement) proto).getGraphic();
        else if (proto instanceof IlvGroup)
            return ((IlvGroup) proto).getGroupFrame();
        else
            return proto;
    }

    @Override
    protected void setSheetTitle(Object target) {
        // A group frame is first turned back into its group so that it takes the element path
        // below.
        if (target != null) {
            if (target instanceof IlvGroupFrame)
                target = ((IlvGroupFrame) target).getGroup();
            if (target instanceof IlvGroupElement) {
                IlvGroupElement elem = (IlvGroupElement) target;
                // The class shown is the graphic's class for graphic elements and the element's
                // own class otherwise. The name shown comes from the element, or from its
                // prototype when the element is a prototype instance.
                if (target instanceof IlvGraphicElement)
                    target = ((IlvGraphicElement) target).getGraphic();
                if (elem instanceof IlvPrototypeInstance)
                    elem = ((IlvPrototypeInstance) elem).getPrototype();
                setTitle(
                        target.getClass().getName() + I18N.Get("GroupPropertySheet_p_88____")
                                + elem.getName());
                return;
            }
        }
        // Non-element targets and null get the generic inspector title before the superclass
        // applies its own titling.
        setTitle(I18N.Get("GroupPropertySheet_282_Prototype_Inspector"));
        super.setSheetTitle(target);
    }

    @Override
    public void setTitle(String title) {
        // The title goes to the "PropertySheetView" dockable in the docking area, not to a window
        // title.
        Composer.CONTEXT
                .getDockingArea()
                .setDockableProperty("PropertySheetView", "title", title);
    }

    /*
     * Updates the tree for the given target and returns the object to
     * inspect.
     */

    Object updateTree(Object target) {
        // Resolves the group to show. A null target falls back to the prototype edited in the
        // active GroupBuffer. A frame maps to its top group. A graphic maps to the top group of
        // its element's parent, and that element becomes the target. Anything else resolves to no
        // group.
        IlvGroup group = null;
        if (target == null) {
            IlvDocument doc = Composer.CONTEXT.getActiveDocument(true);
            if (doc != null && doc instanceof GroupBuffer &&
                    ((GroupBuffer) doc).getEditedPrototype() != null)
                group = ((GroupBuffer) doc).getEditedPrototype();
        } else if (target instanceof IlvGroupFrame) {
            group = ((IlvGroupFrame) target).getGroup().getTopGroup();
        } else if (target instanceof IlvGraphic) {
            IlvGraphicElement elem = IlvGraphicElement
                    .getElement((IlvGraphic) target);
            if (elem != null) {
                group = elem.getParent().getTopGroup();
                // The element, not the raw graphic, is handed back to the caller when the graphic
                // belongs to an element.
                target = elem;
            } else
                group = null;
        } else
            group = null;
        // First call only: builds the tree, its editor, the scroller, the docked pane and the
        // popup menu. Later calls reuse all of them.
        if (_tree == null) {
            _root = new DefaultMutableTreeNode(I18N.Get("GroupPropertySheet_279_No_prototype_selected"));
            _tree = new GroupSheetTree(this, _root);
            setupGroupTree(_tree);
            _tree.addTreeSelectionListener(this);
            _tree.addKeyListener(new GroupSheetKeyAdapter(this));
            // Editing uses GroupTreeEditor. The sheet listens to the editor so that editingStopped
            // can apply a rename when the user commits a name.
            _tree.setEditable(true);
            _treeEditor = new GroupTreeEditor(this, _tree);
            _tree.setCellEditor(_treeEditor);
            _tree.getCellEditor().addCellEditorListener(this);
            _treeScroller = new JScrollPane(_tree);
            // Must run after _tree and _treeScroller exist, because createTreeFrame reads the
            // tree's background and adds the scroller.
            createTreeFrame();
            _menu = new JPopupMenu();
            JMenuItem item = new JMenuItem(I18N.Get("GroupPropertySheet_280_Edit_with_Prototype_Wizard___"));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The wizard receives the current tree selection as reduced by
                    // getSelectedObject, which is null for multiple selection.
                    PrototypesExtension.Get().prototypeWizard(false,
                            getSelectedObject(), null);
                }
            });
            _menu.add(item);
            _menu.add(new JSeparator());
            // Delete, Move Up and Move Down start disabled. notifyMenu enables them according to
            // the current tree selection.
            item = _deleteItem = new JMenuItem(I18N.Get("GroupPropertySheet_281_Delete"));
            item.setEnabled(false);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    deleteSelection();
                }
            });
            _menu.add(item);
            item = _moveUpItem = new JMenuItem(I18N.Get("GroupPropertySheet_Move_Up"));
            item.setEnabled(false);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    moveBehavior(false);
                }
            });
            _menu.add(item);
            item = _moveDownItem = new JMenuItem(I18N.Get("GroupPropertySheet_Move_Down"));
            item.setEnabled(false);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    moveBehavior(true);
                }
            });
            _menu.add(item);
        }
        // The tree is shown before the group is examined, so the first notifyMenu sees it as
        // visible. The branch below may hide it again, and the second notifyMenu reflects that.
        showTree();
        notifyMenu();
        // Only prototypes are edited. Choosing the already edited prototype returns the target
        // unchanged and skips the rebuild, so the tree and its selection are kept.
        if (group != null && group instanceof IlvPrototype) {
            if (group == _group)
                return target;
            _group = group;
            // Stops listening to the previous manager before adopting the new one.
            if (_manager != null) {
                _manager.removeManagerSelectionListener(this);
                _manager = null;
            }
            IlvGroupBag groupBag = group.getGroupBag();
            _manager = groupBag.getManager();
            // Deselection happens before the listener is added, so those events never reach
            // selectionChanged. Selecting the group after buildTree lets any selection events it
            // causes find the new nodes.
            _manager.deSelectAll(true);
            _manager.addManagerSelectionListener(this);
            buildTree();
            groupBag.selectGroup(group, true);
            // The prototype itself, not the clicked object, becomes the object to inspect.
            return group;
        } else if ((target == null && group == null) ||
                target instanceof IlvGraphic ||
                (group != null && group instanceof IlvPrototypeInstance)) {
            // The tree is hidden when nothing resolved, when the target is a graphic that belongs
            // to no element (it stays an IlvGraphic), or when the group is a prototype instance.
            // _group is kept, but getEditedGroup returns null while the tree is hidden.
            clearTree();
        }
        notifyMenu();
        return target;
    }

    public void createTreeFrame() {
        // Does nothing after the first call. The same key "PrototypeInspector" names the static
        // view, the dockable component and its visibility action.
        if (_treePane != null)
            return;
        _treePane = new IlvPanelView();
        _treePane.setLayout(new BorderLayout());
        _treePane.setOpaque(true);
        _treePane.setBackground((_tree.getBackground()));
        _treePane.add(_treeScroller);
        ((Composer) Composer.CONTEXT.getMainWindow())
                .registerStaticView("PrototypeInspector", _treePane);

        IlvDockingArea docking = Composer.CONTEXT.getDockingArea();
        docking.setDockableComponent("PrototypeInspector", _treePane);
        docking.setDockableVisibilityAction("PrototypeInspector",
                        "PrototypeInspector");
    }

    /**
     * Requires _tree and a non-null _group. Rebuilds everything from scratch: the map is reset,
     * the elements are added, then the Properties branch. _lock suppresses the selection events
     * that the reload may fire.
     */
    void buildTree() {
        _lock = true;
        _root.removeAllChildren();
        _root.setUserObject(_group);
        if (_objectsToNodes == null)
            _objectsToNodes = new Hashtable();
        else
            _objectsToNodes.clear();
        _elements = new DefaultMutableTreeNode(I18N.Get("GroupPropertySheet_283_Elements"));
        _root.add(_elements);
        // Mapping the group to the root lets selectNode(group) find the root row.
        _objectsToNodes.put(_group, _root);
        // scan elements first
        Enumeration e = _group.getElements();
        while (e.hasMoreElements())
            addElementTreeNode((IlvGroupElement) e.nextElement(), false);
        // then scan properties/behavior
        _behaviors = buildBehaviorTree(this, _tree, _group, _objectsToNodes,
                false);
        _root.add(_behaviors);
        // update
        ((DefaultTreeModel) _tree.getModel()).reload();
        _tree.expandPath(new TreePath(_elements.getPath()));
        // A depth of -1 expands the whole Properties branch.
        expand(_tree, _behaviors, -1);
        for (int i = 0; i < _behaviors.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) _behaviors
                    .getChildAt(i);
            _tree.expandPath(new TreePath(node.getPath()));
        }
        _lock = false;
    }

    // expand all the tree nodes until the specified depth.
    private static void expand(JTree tree, DefaultMutableTreeNode parent,
            int depth) {
        // Depth counts the levels to expand, and a negative depth never reaches zero, so it
        // expands without limit. Example: depth 2 expands the parent and its children, and the
        // grandchildren are called with depth 0 and return at once.
        int ndepth = depth - 1;
        if (depth == 0)
            return;
        tree.expandPath(new TreePath(parent.getPath()));
        for (int k = 0; k < parent.getChildCount(); k++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent
                    .getChildAt(k);
            expand(tree, child, ndepth);
        }
    }

    // a tree cell editor for element and property names
    static class GroupTreeEditor extends DefaultTreeCellEditor {
        /**
         * The sheet whose _editedObject this editor writes and whose tree renderer it borrows
         * icons from.
         */
        private final GroupPropertySheet sheet;

        GroupTreeEditor(GroupPropertySheet sheet, JTree tree) {
            // The editor gets its own fresh renderer, so the icons have to be copied from the
            // tree's renderer each time editing starts.
            super(tree, new DefaultTreeCellRenderer());
            this.sheet = sheet;
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value,
                boolean isSelected, boolean expanded, boolean leaf, int row) {
            // Renders the cell with the tree's own renderer, assumed to return a JLabel, to get
            // the row's icon. All four icon slots are set so the editor shows that icon whether
            // the node is open, closed or a leaf.
            Component comp = sheet._tree.getCellRenderer()
                    .getTreeCellRendererComponent(tree, value, isSelected,
                            expanded, leaf, row, false);
            Icon icon = ((JLabel) comp).getIcon();
            renderer.setIcon(icon);
            renderer.setOpenIcon(icon);
            renderer.setClosedIcon(icon);
            renderer.setLeafIcon(icon);

            if (value instanceof DefaultMutableTreeNode)
                value = ((DefaultMutableTreeNode) value).getUserObject();
            // Records the object being edited before the editing component is built.
            // editingStopped reads it to know what to rename.
            sheet._editedObject = value;
            // The text field starts with the element's or property's name. Other values are passed
            // through as they are.
            if (value instanceof IlvGroupElement)
                value = ((IlvGroupElement) value).getName();
            else if (value instanceof GroupProperty)
                value = ((GroupProperty) value).getName();
            return super.getTreeCellEditorComponent(tree, value, isSelected,
                    expanded, leaf, row);
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the edited object, not the typed text. Swing's DefaultTreeModel stores the
            // editor value as the node's user object when editing stops, so the node keeps
            // pointing at the same object.
            return sheet._editedObject;
        }

        public String getString() {
            // The typed text, taken from the superclass value. editingStopped uses it as the new
            // name.
            return (String) super.getCellEditorValue();
        }
    }

    private static void setupGroupTree(JTree tree) {
        // Setup shared by the sheet's own tree and by trees passed to the public
        // buildBehaviorTree. Registering with ToolTipManager is what allows the tree to show
        // tooltips.
        tree.setRowHeight(24);
        tree.setVisibleRowCount(15);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new GroupTreeRenderer());
        ToolTipManager.sharedInstance().registerComponent(tree);
    }

    public static Hashtable buildBehaviorTree(JTree tree, IlvGroup group) {
        // Fills another tree with only the Properties branch as its root, fully expanded. It
        // returns the object-to-node map, and its GroupProperty rows are created with no sheet.
        setupGroupTree(tree);
        Hashtable objects = new Hashtable();
        // create root node and buuild tree
        DefaultMutableTreeNode root = buildBehaviorTree(null, tree, group,
                objects, false);
        tree.setModel(new DefaultTreeModel(root));
        // expand the three completely
        expand(tree, root, -1);
        return objects;
    }

    /**
     * Creates one row per behavior value name that does not start with "_". Under each row go the
     * behaviors tied to that name: single behaviors with the same name, and inherit behaviors that
     * list the name. Every other behavior is checked against every name.
     */
    private static DefaultMutableTreeNode buildBehaviorTree(
            GroupPropertySheet sheet, JTree tree, IlvGroup group,
            Hashtable objects, boolean updateTree) {
        DefaultMutableTreeNode behaviors = new DefaultMutableTreeNode(I18N.Get("GroupPropertySheet_286_Properties"));
        // scan properties
        try {
            // An IlvValueException from either query ends the scan. The catch adds one error row,
            // and rows added before the failure are kept.
            String props[] = group.getValueNames(false);
            for (int i = 0; i < props.length; i++) {
                String name = props[i];
                if (group.isABehaviorValue(name, false) && name.startsWith("_") == false) { //$NON-NLS-1$
                    DefaultMutableTreeNode property = addNode(tree, objects,
                            behaviors,
                            new GroupProperty(sheet, group, name),
                            updateTree);
                    // All behaviors are scanned again for each name, so the work grows as names ×
                    // behaviors.
                    Enumeration be = group.getBehaviors();
                    while (be.hasMoreElements()) {
                        IlvBehavior obj = (IlvBehavior) be.nextElement();
                        if (obj instanceof IlvSingleBehavior) {
                            if (!((IlvSingleBehavior) obj).getName()
                                    .equals(name))
                                continue;
                        } else if (obj instanceof IlvInheritBehavior) {
                            String only[] = ((IlvInheritBehavior) obj)
                                    .getValueNames(group);
                            boolean valid = false;
                            for (int j = 0; j < only.length; j++)
                                if (only[j].equals(name)) {
                                    valid = true;
                                    break;
                                }
                            if (!valid)
                                continue;
                        }
                        // Flags only accumulate, always in the order R, W, O. A letter is kept if
                        // an earlier behavior set it or this one reports it. Example: type "R"
                        // plus a writable, non-output behavior gives "RW".
                        String oldStatus = ((GroupProperty) property
                                .getUserObject()).getType();
                        String status = (oldStatus.indexOf('R') < 0 &&
                                obj.isReadable() == false ? ""
                                        : "R") + //$NON-NLS-1$//$NON-NLS-2$
                                (oldStatus.indexOf('W') < 0 &&
                                        obj.isWritable() == false ? ""
                                                : "W") + //$NON-NLS-1$//$NON-NLS-2$
                                (oldStatus.indexOf('O') < 0 &&
                                        obj.isOutput() == false ? ""
                                                : "O"); //$NON-NLS-1$//$NON-NLS-2$
                        ((GroupProperty) property.getUserObject())
                                .setType(status);
                        // Value behaviors add no row, but they still contribute to the type
                        // letters above.
                        if (obj instanceof IlvValueBehavior) { // skip
                        } else if (obj instanceof IlvSingleBehavior) { // single
                            // An event behavior gets its own row. When it has a non-empty filter,
                            // an "if" row sits under it, and the "set name" and "to expression"
                            // rows go under that "if" row; otherwise they go directly under the
                            // behavior row.
                            if (obj instanceof IlvEventBehavior) {
                                IlvEventBehavior eb = (IlvEventBehavior) obj;
                                DefaultMutableTreeNode node = addNode(tree,
                                        objects, property, obj, updateTree);
                                if ((eb.getFilterExpression() != null) &&
                                        !eb.getFilterExpression().equals(""))
                                    node = addNode(tree, objects, node, I18N.Get("GroupPropertySheet_290_if_") +
                                            eb.getFilterExpression(),
                                            updateTree);
                                addNode(tree, objects, node, I18N.Get("GroupPropertySheet_291_set_") +
                                        name, updateTree);
                                addNode(tree, objects, node, I18N.Get("GroupPropertySheet_292_to_") +
                                        eb.getDataExpression(),
                                        updateTree);
                            } else {
                                GraphicEffect effect = GraphicEffect
                                        .decompile(group,
                                                (IlvSingleBehavior) obj);
                                if (effect != null && effect.getBehavior() != null) {
                                    DefaultMutableTreeNode node = addNode(
                                            tree,
                                            objects,
                                            property,
                                            effect.getBehavior(),
                                            updateTree);
                                    if (effect.getConditionBehavior() != null &&
                                            effect.getConditionBehavior() != effect
                                                    .getBehavior()) {
                                        node = addNode(tree, objects, node,
                                                effect.getConditionBehavior(),
                                                updateTree);
                                        if (effect.getExpression() != null)
                                            addNode(
                                                    tree,
                                                    objects,
                                                    node,
                                                    I18N.Get("GroupPropertySheet_293_to_") +
                                                            effect.getExpression(),
                                                    updateTree);
                                        if ((effect.getElseExpression() != null) &&
                                                !effect.getElseExpression()
                                                        .equals(""))
                                            addNode(
                                                    tree,
                                                    objects,
                                                    node,
                                                    I18N.Get("GroupPropertySheet_294_else_to_") +
                                                            effect.getElseExpression(),
                                                    updateTree);
                                    } else if (effect.getTriggerBehavior() != null &&
                                            effect.getTriggerBehavior() != effect
                                                    .getBehavior() &&
                                            effect.getExpression() != null) {
                                        addNode(tree, objects, node, I18N.Get("GroupPropertySheet_295_to_") +
                                                effect.getExpression(),
                                                updateTree);
                                    }
                                } else { // !effect || !effect.getBehavior()
                                    addNode(tree, objects, property, obj,
                                            updateTree);
                                }
                            }
                        } else if (obj instanceof IlvInheritBehavior) { // inherit
                            // Inherit behaviors get a new row under every property they list,
                            // because addNode never reuses rows for them.
                            addNode(tree, objects, property, obj, updateTree);
                        }
                    }
                } // IlvBehaviorValue
            } // for all values
        } catch (IlvValueException e) {
            addNode(tree, objects, behaviors, I18N.Get("GroupPropertySheet_296_Error__") +
                    e.getMessage(), updateTree);
        }
        return behaviors;
    }

    private static DefaultMutableTreeNode addNode(JTree tree,
            Hashtable object2node, DefaultMutableTreeNode parenNode,
            Object object, boolean updateTree) {
        DefaultMutableTreeNode node = null;
        // always add strings
        if (!(object instanceof String) &&
                !(object instanceof IlvInheritBehavior))
            node = (DefaultMutableTreeNode) object2node.get(object);
        if (node == null) {
            node = new DefaultMutableTreeNode(object);
            parenNode.add(node);
            // For a repeated string or inherit behavior, the map entry is overwritten by the
            // newest node.
            object2node.put(object, node);
            // Each insertion is reported to the model only when the caller asks for it; buildTree
            // reloads the model instead.
            if (updateTree) {
                treeNodeAdded(tree, object2node, object);
            }
        }
        return node;
    }

    void removeTreeNode(Object object) {
        // Objects with no node are ignored. The child index is read before the node is detached,
        // because after removal getIndexOfChild would no longer find it and nodesWereRemoved needs
        // the old index.
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _objectsToNodes
                .get(object);
        if (node == null)
            return;
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                .getParent();
        int[] ids = new int[1];
        ids[0] = model.getIndexOfChild(parent, node);
        Object[] nodes = new Object[1];
        nodes[0] = node;

        parent.remove(node);
        _objectsToNodes.remove(object);
        model.nodesWereRemoved(parent, ids, nodes);
    }

    void treeNodeAdded(Object object) {
        // Uses this sheet's tree and map.
        treeNodeAdded(_tree, _objectsToNodes, object);
    }

    static void treeNodeAdded(JTree tree, Hashtable _objectsToNodes, Object object) {
        // The object must already be mapped and attached to its parent. The model is told about
        // one insertion at the node's current index.
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _objectsToNodes
                .get(object);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                .getParent();
        int idx = model.getIndexOfChild(parent, node);
        int[] nodes = new int[1];
        nodes[0] = idx;
        model.nodesWereInserted(parent, nodes);
    }

    // -------------- Implementation of TreeSelectionListener --------------
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Ignores the selection changes the sheet makes itself through selectNode or buildTree.
        if (_lock)
            return;
        _lock = true;
        // Two passes: every removed path first deselects its graphic or group in the manager, then
        // added paths are selected. This way a selection made in this event is not undone by a
        // deselection from the same event.
        TreePath paths[] = e.getPaths();
        for (int i = 0; i < paths.length; i++) {
            if (!e.isAddedPath(paths[i])) {
                Object object = ((DefaultMutableTreeNode) paths[i]
                        .getLastPathComponent()).getUserObject();
                if (object instanceof IlvGraphicElement) {
                    IlvGraphic graphic = ((IlvGraphicElement) object)
                            .getGraphic();
                    // The graphic is deselected only while it still belongs to a manager.
                    IlvManager bag = (IlvManager) graphic.getGraphicBag();
                    if (bag != null)
                        bag.setSelected(graphic, false, true);
                } else if (object instanceof IlvGroup) {
                    IlvGroup group = (IlvGroup) object;
                    IlvGroupBag bag = group.getTopGroup().getGroupBag();
                    if (bag != null)
                        bag.deSelectGroup(group, true);
                }
            }
        }
        for (int i = 0; i < paths.length; i++) {
            if (e.isAddedPath(paths[i])) {
                Object object = ((DefaultMutableTreeNode) paths[i]
                        .getLastPathComponent()).getUserObject();
                // A selected graphic element is selected in its manager. Every enclosing group is
                // deselected in its bag and in the tree, so an element and its ancestors are never
                // selected together.
                if (object instanceof IlvGraphicElement) {
                    IlvGraphic graphic = ((IlvGraphicElement) object)
                            .getGraphic();
                    ((IlvManager) graphic.getGraphicBag()).setSelected(graphic,
                            true, true);
                    for (IlvGroup parent = ((IlvGraphicElement) object)
                            .getParent(); parent != null; parent = parent
                            .getParent()) {
                        parent.getTopGroup().getGroupBag().deSelectGroup(
                                parent, true);
                        selectNode(parent, false);
                    }
                } else if (object instanceof IlvGroup) {
                    final IlvGroup group = (IlvGroup) object;
                    // The visitor deselects each descendant that is not itself among the added
                    // paths, in the manager and in the tree. It returns false as soon as it meets
                    // an added descendant, and the group is selected in its bag only when traverse
                    // returns true.
                    if (group.traverse(new IlvGroupTraverser() {
                        @Override
                        public boolean preOrder(IlvGroupElement elem) {
                            if (elem != group) {
                                for (int i = 0; i < paths.length; i++) {
                                    if (e.isAddedPath(paths[i]) &&
                                            ((DefaultMutableTreeNode) paths[i]
                                                    .getLastPathComponent())
                                                            .getUserObject() == elem) {
                                        return false;
                                    }
                                }
                                if (elem instanceof IlvGroup) {
                                    ((IlvGroup) elem).getTopGroup()
                                            .getGroupBag().deSelectGroup(
                                                    ((IlvGroup) elem), true);
                                } else if (elem instanceof IlvGraphicElement) {
                                    IlvGraphic graphic = ((IlvGraphicElement) elem)
                                            .getGraphic();
                                    IlvManager bag = (IlvManager) graphic
                                            .getGraphicBag();
                                    if (bag != null)
                                        bag.setSelected(graphic, false, true);
                                }
                                selectNode(elem, false);
                            }
                            return true;
                        }

                        @Override
                        public boolean postOrder(IlvGroupElement elem) {
                            return true;
                        }
                    }))
                        group.getTopGroup().getGroupBag().selectGroup(group,
                                true);
                } else if (object instanceof IlvGroupElement ||
                        object instanceof IlvBehavior ||
                        object instanceof GroupProperty) {
                    // Behaviors, property rows and other group elements become the inspected
                    // target. Label rows and anything else clear the target.
                    setTarget(object);
                } else
                    setTarget(null);
            }
        }
        // The menu is refreshed once, after both passes.
        notifyMenu();
        _lock = false;
    }

    @Override
    public void selectionChanged(ManagerSelectionChangedEvent e) {
        // Mirrors manager selection into the tree. A group frame stands for its group, any other
        // graphic for its element. The row is selected or deselected to match m.isSelected(g), and
        // graphics with no row are ignored by selectNode.
        if (_lock)
            return;
        _lock = true;
        IlvGraphic g = e.getGraphic();
        IlvManager m = e.getManager();
        IlvGroupElement elem = null;
        if (g instanceof IlvGroupFrame)
            elem = ((IlvGroupFrame) g).getGroup();
        else
            elem = IlvGraphicElement.getElement(g);
        if (elem != null)
            selectNode(elem, m.isSelected(g));
        notifyMenu();
        _lock = false;
    }

    // -------------------------------------------------
    private GroupTreeEditor _treeEditor;

    /**
     * Written by GroupTreeEditor when editing starts, and read by editingStopped.
     */
    private Object _editedObject; // the edited object or null

    // -- Implementation of CellEditor
    @Override
    public void editingStopped(ChangeEvent e) {
        // The text comes from getString, because the editor's value is the edited object, not the
        // text.
        String name = _treeEditor.getString();
        Object obj = _editedObject;
        // The active document is cast to a manager document, because the undo edit is recorded on
        // its undo manager.
        IlvManagerDocument doc = (IlvManagerDocument) Composer.CONTEXT
                .getActiveDocument(true);
        if (obj instanceof IlvGroupElement) { // rename
            String old = ((IlvGroupElement) obj).getName();
            // An element rename records a RenameEdit only when the name actually changes; that
            // edit wraps the edit returned by GroupUtils.renameElement. setName below runs in both
            // cases.
            if (!name.equals(old)) {
                UndoableEdit edit = GroupUtils.renameElement(
                        (IlvGroupElement) obj, name);
                doc.getUndoManager().addEdit(
                        new RenameEdit(this, obj, old, name, edit));
            }
            ((IlvGroupElement) obj).setName(name);
        } else if (obj instanceof GroupProperty) { // property
            // For properties, the name is set first and the edit is recorded afterwards, and only
            // when the name differs.
            String old = ((GroupProperty) obj).getName();
            ((GroupProperty) obj).setName(name);
            if (!old.equals(name)) {
                UndoableEdit edit = GroupUtils.getUpdateBehaviorParametersUndoableEdit();
                doc.getUndoManager().addEdit(
                        new RenameEdit(this, obj, old, name, edit));
            }
        }
        // Refreshes the panel's name cell so that it shows the committed name.
        _sheetPanel.refreshCell("name"); //$NON-NLS-1$
    }

    /**
     * Cancelling leaves the object as it was, so there is nothing to undo.
     */
    @Override
    public void editingCanceled(ChangeEvent e) {
    }

    // -------------------------------------------------

    private void selectNode(Object object, boolean status) {
        // Adds or removes the object's row in the tree selection. Objects with no row are ignored.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _objectsToNodes
                .get(object);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            if (status)
                _tree.addSelectionPath(path);
            else
                _tree.removeSelectionPath(path);
        }
    }

    /** Update the application menu. */

    private void notifyMenu() {
        // Reports to the extension whether a prototype is being edited and whether a value row
        // (vvs) or a value-or-behavior (vbs) is selected. Delete needs any selection. Move needs
        // exactly one selected property or behavior row: up is enabled when it is not the first
        // sibling, and down when it is not the last. Example: the third of five siblings enables
        // both.
        PrototypesExtension pe = PrototypesExtension.Get();
        pe.prototypeSelected(getEditedGroup() != null);
        boolean vvs = getSelectedValue() != null, vbs = vvs ||
                getSelectedBehavior() != null;
        pe.prototypeBehaviorSelected(vbs, vvs);
        if (_menu != null) {
            _deleteItem.setEnabled(_tree.getSelectionPaths() != null && _tree
                    .getSelectionPaths().length > 0);
            boolean enableUp = false, enableDown = false;
            if (vbs && _tree.getSelectionCount() == 1) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) _tree
                        .getLastSelectedPathComponent();
                Object obj = node.getUserObject();
                if (obj instanceof GroupProperty ||
                        obj instanceof IlvBehavior) {
                    TreeNode parent = node.getParent();
                    int n = parent.getChildCount();
                    int i = parent.getIndex(node);
                    enableUp = i > 0;
                    enableDown = i < n - 1;
                }
            }
            _moveUpItem.setEnabled(enableUp);
            _moveDownItem.setEnabled(enableDown);
        }
    }

    // return the edited group if any
    IlvPrototype getEditedGroup() {
        // Null while the tree is hidden even if _group is set, so hiding the tree disables the
        // prototype actions.
        return _group != null && isTreeVisible() ? (IlvPrototype) _group
                : null;
    }

    /**
     * Return the last selected object or null. This method is safe.
     * 
     * @param tree
     *            the tree to check
     */
    public static Object getSelectedObject(JTree tree) {
        // Returns null for an empty selection or several selected rows. A single label row walks
        // up to the nearest ancestor behavior, so "set" or "to" rows stand for their behavior; if
        // no such ancestor exists, the label itself is returned. Example: a "to" row under an "if"
        // row under an event behavior climbs two levels.
        if (tree == null)
            return null;
        if (tree.getSelectionCount() <= 0) {
            return null;
        }
        if (tree.getSelectionCount() == 1) { // reduce to single
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                    .getLastSelectedPathComponent();
            if (node.getUserObject() instanceof String) {
                DefaultMutableTreeNode current = node;
                do {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) current
                            .getParent();
                    if (parent != null &&
                            parent.getUserObject() instanceof IlvBehavior)
                        return parent.getUserObject();
                    current = parent;
                } while (current != null);
            }
            return node.getUserObject();
        }
        return null;
    }

    /**
     * Return the last selected object or null. This method is safe.
     */
    public Object getSelectedObject() {
        // Null until the tree exists.
        if (_tree == null)
            return null;
        Object obj = getSelectedObject(_tree);
        if (obj != null)
            return obj;
        return null;
    }

    /** Return the selected value if any (GroupProperty) */
    public GroupProperty getSelectedValue() {
        // Narrows the reduced selection to a property row.
        Object selection = getSelectedObject();
        if (selection != null && selection instanceof GroupProperty)
            return (GroupProperty) selection;
        else
            return null;
    }

    /** Return the selected behavior if any (IlvBehavior) */
    public IlvBehavior getSelectedBehavior() {
        // Narrows the reduced selection to a behavior, which may be reached from a label row.
        Object selection = getSelectedObject();
        if (selection != null && selection instanceof IlvBehavior)
            return (IlvBehavior) selection;
        else
            return null;
    }

    public void elementAdded(IlvGroup parent, IlvGroupElement elem) {
        // Only direct children of the edited group are handled here. addElementTreeNode then adds
        // their descendants and notifies the model for each one.
        if (parent == _group)
            addElementTreeNode(elem, true);
    }

    public void elementRemoved(IlvGroup parent, IlvGroupElement elem) {
        // Removing the element's row also takes its subtree out of the tree.
        if (parent == _group)
            removeTreeNode(elem);
    }

    void nodeChanged(Object object) {
        if (_tree == null)
            return;
        // When the changed property now shares its name with another property row, a full rebuild
        // is done so both rows' behaviors are regrouped. Otherwise only that row is redrawn.
        if (object instanceof GroupProperty) // another property with the same
            // name requires a full rebuild
        {
            String name = ((GroupProperty) object).getName();
            for (int i = 0; i < _behaviors.getChildCount(); i++) {
                GroupProperty prop = (GroupProperty) ((DefaultMutableTreeNode) _behaviors
                        .getChildAt(i)).getUserObject();
                if (prop != object && prop.getName().equals(name)) {
                    rebuildTree(getTarget());
                    return;
                }
            }
        }
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _objectsToNodes
                .get(object);
        if (node != null) {
            model.nodeChanged(node);
            _tree.repaint();
        }
    }

    public void rebuildTree(Object keepSelected) {
        // Runs only while a prototype is being edited. The group is deselected in its bag first,
        // then the tree is rebuilt, the target is reset and its row reselected, and the owning
        // buffer is marked as needing to be saved.
        if (getEditedGroup() != null) {
            IlvGroup group = getEditedGroup();
            group.getTopGroup().getGroupBag().deSelectGroup(group, true);
            buildTree();
            notifyMenu();
            setTarget(keepSelected);
            if (keepSelected != null)
                selectNode(keepSelected, true);
            validate();
            repaint();
            if (_manager != null) {
                GroupBuffer doc = managerToBuffer(_manager);
                if (doc != null)
                    doc.needSaving(true);
            }
        }
    }

    void addElementTreeNode(IlvGroupElement elem, boolean notify) {
        // Direct children of the edited group go under _elements, deeper ones under their parent's
        // row. Recursion adds a parent before its children, so the parent's row is always mapped
        // by then.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(elem);
        _objectsToNodes.put(elem, node);
        IlvGroup parent = elem.getParent();
        DefaultMutableTreeNode pnode;
        if (parent == _group)
            pnode = _elements;
        else
            pnode = (DefaultMutableTreeNode) _objectsToNodes.get(parent);
        pnode.add(node);
        if (notify)
            treeNodeAdded(elem);
        // Prototype instances are shown as one row; their inner elements are not listed.
        if (elem instanceof IlvGroup &&
                !(elem instanceof IlvPrototypeInstance)) {
            Enumeration e = ((IlvGroup) elem).getElements();
            while (e.hasMoreElements())
                addElementTreeNode((IlvGroupElement) e.nextElement(), notify);
        }
    }

    void clearTree() {
        // Detaches only the scroller. The docked pane stays in place and shows empty.
        if (_treeScroller != null && _treeScroller.getParent() != null) {
            _treePane.remove(_treeScroller);
            _treePane.repaint();
        }
    }

    void showTree() {
        // Reattaches the scroller when it was detached; otherwise nothing changes.
        if (_treeScroller != null && _treeScroller.getParent() == null) {
            _treePane.add(_treeScroller);
            _treePane.repaint();
        }
    }

    boolean isTreeVisible() {
        return _treeScroller != null && _treeScroller.getParent() != null;
    }

    // ---------------------------------------------------------------------
    // Tree actions
    // ---------------------------------------------------------------------

    void deleteBehavior() {
        // Deletes behaviors only, without merging with a preceding edit.
        deleteBehaviors(false);
    }

    /**
     * Created in updateTree together with the popup menu.
     */
    private JMenuItem _deleteItem;

    private JMenuItem _moveUpItem;

    private JMenuItem _moveDownItem;

    private GroupBuffer managerToBuffer(IlvManager manager) {
        // Looks for the open document whose manager is the given one and returns it cast to
        // GroupBuffer, or null if none matches.
        IlvDocument[] docs = Composer.CONTEXT.getOpenDocuments();
        for (int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount(); i++) {
            IlvManagerDocument doc = (IlvManagerDocument) docs[i];
            if (doc.getManager() == manager)
                return (GroupBuffer) doc;
        }
        return null;
    }

    final void deleteSelection() {
        // The buffer deletes its selected graphics first. Passing replace=true then lets the
        // behavior edit absorb the edit recorded just before it, so undo treats both deletions as
        // one step.
        GroupBuffer doc = managerToBuffer(_manager);
        if (doc != null)
            doc.deleteSelection();
        deleteBehaviors(doc != null);
    }

    /**
     * Undoable removal of behaviors. It snapshots the full behavior list when constructed. Undo
     * restores that list and order; redo removes again the behaviors recorded through addBehavior.
     * It can also take the place of, and drive, a preceding edit.
     */
    static class DeleteBehaviorEdit extends AbstractUndoableEdit {
        UndoableEdit _replaced;

        Vector _behaviors;

        ArrayList _oldBehaviors;

        boolean _replace;

        private final GroupPropertySheet sheet;

        DeleteBehaviorEdit(GroupPropertySheet sheet, boolean replace) {
            this.sheet = sheet;
            _behaviors = new Vector();
            // The snapshot is taken here, so the edit must be created before any behavior is
            // removed, as deleteBehaviors does.
            _oldBehaviors = Collections.list(sheet.getEditedGroup().getBehaviors());
            _replace = replace;
        }

        void addBehavior(IlvBehavior obj) {
            _behaviors.addElement(obj);
        }

        @Override
        public void undo() throws CannotUndoException {
            // The behavior list is restored before the absorbed edit is undone, and the tree is
            // rebuilt last.
            super.undo();
            sheet.setBehaviors(sheet.getEditedGroup(), _oldBehaviors);
            if (_replaced != null)
                _replaced.undo();
            sheet.rebuildTree(sheet.getTarget());
        }

        @Override
        public void redo() throws CannotRedoException {
            // Redo mirrors undo in reverse: the absorbed edit is redone first, then the recorded
            // behaviors are removed.
            super.redo();
            if (_replaced != null)
                _replaced.redo();
            for (int i = 0; i < _behaviors.size(); i++)
                sheet.getEditedGroup().removeBehavior(
                        (IlvBehavior) _behaviors.elementAt(i));
            sheet.rebuildTree(sheet.getTarget());
        }

        @Override
        public boolean replaceEdit(UndoableEdit old) {
            // Swing's undo manager calls this with the previous edit. Returning true when _replace
            // is set makes this edit take that one's place, and undo and redo then run it.
            if (_replace) {
                _replaced = old;
                return true;
            }
            return false;
        }

        @Override
        public String getPresentationName() {
            // Shows the absorbed edit's name when there is one.
            return _replaced != null ? _replaced.getPresentationName() : I18N.Get("GroupPropertySheet_313_Delete");
        }
    }

    private void deleteBehaviors(boolean replace) {
        IlvPrototype group = getEditedGroup();
        if (group == null) {
            error(I18N.Get("GroupPropertySheet_312_Not_editing_a_prototype"));
            return;
        }
        TreePath[] paths = _tree.getSelectionPaths();
        if (paths != null) {
            DeleteBehaviorEdit edit = new DeleteBehaviorEdit(this, replace);
            for (int i = 0; i < paths.length; i++) {
                Object obj = ((DefaultMutableTreeNode) paths[i]
                        .getLastPathComponent()).getUserObject();
                if (obj != null) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) _objectsToNodes
                            .get(obj);
                    if (node != null) {
                        if (obj instanceof GroupProperty) {
                            for (Enumeration e = group.getBehaviors(); e
                                    .hasMoreElements();) {
                                IlvBehavior bh = (IlvBehavior) e
                                        .nextElement();
                                if (bh instanceof IlvValueBehavior &&
                                        ((IlvValueBehavior) bh)
                                                .getName()
                                                .equals(((GroupProperty) obj)
                                                        .getName())) {
                                    if (!removed(group, bh)) {
                                        group.removeBehavior(bh);
                                        edit.addBehavior(bh);
                                    }
                                    break;
                                }
                            }
                        }
                        for (Enumeration e = node.preorderEnumeration(); e
                                .hasMoreElements();) {
                            obj = ((DefaultMutableTreeNode) e.nextElement())
                                    .getUserObject();
                            if (obj instanceof IlvBehavior) {
                                IlvBehavior bh = (IlvBehavior) obj;
                                if (!removed(group, bh)) {
                                    group.removeBehavior(bh);
                                    edit.addBehavior(bh);
                                }
                                // The effect's main, condition and trigger behaviors are removed
                                // too, so deleting a row also deletes the behaviors that were
                                // folded into it.
                                if (bh instanceof IlvSingleBehavior) {
                                    GraphicEffect effect = GraphicEffect
                                            .decompile(group,
                                                    (IlvSingleBehavior) bh);
                                    if (effect != null) {
                                        removeAlso(group, effect.getBehavior(),
                                                edit);
                                        removeAlso(group, effect
                                                .getConditionBehavior(), edit);
                                        removeAlso(group, effect
                                                .getTriggerBehavior(), edit);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ((IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true))
                    .getUndoManager().addEdit(edit);
            // The edit is recorded, then the tree is rebuilt with no kept selection, which clears
            // the inspected target.
            rebuildTree(null);
        }
        if (_manager != null) {
            GroupBuffer doc = managerToBuffer(_manager);
            if (doc != null)
                doc.needSaving(true);
        }
    }

    private void removeAlso(IlvGroup group, IlvSingleBehavior bh,
            DeleteBehaviorEdit edit) {
        // Null parts of an effect are ignored.
        if (bh != null && !removed(group, bh)) {
            group.removeBehavior(bh);
            edit.addBehavior(bh);
        }
    }

    private boolean removed(IlvGroup group, IlvBehavior bh) {
        // Returns true when the behavior is no longer in the group, found by a linear scan of its
        // behaviors.
        for (Enumeration e = group.getBehaviors(); e.hasMoreElements();) {
            if (e.nextElement() == bh)
                return false;
        }
        return true;
    }

    void reorderBehaviors() {
        IlvPrototype group = getEditedGroup();
        if (group == null) {
            error(I18N.Get("GroupPropertySheet_314_Not_editing_a_prototype"));
            return;
        }
        // The tree is rebuilt after showDialog returns, so it shows the order left by the dialog.
        GroupBehaviorReorderDialog.showDialog((JFrame) Composer.CONTEXT
                .getMainWindow(), group);
        rebuildTree(getTarget());
    }

    public void error(String msg) {
        PrototypesExtension.Get().error(msg);
    }

    // ---------------------- move up/down -------------------------

    private void moveBehavior(boolean forward) {
        // Swaps the selected row's behaviors with those of the neighboring sibling. Example: order
        // [A,B,C,D] with C selected and moving up: block=[C], old=[B], the list without the block
        // is [A,B,D], the insert point is 1, and the result is [A,C,B,D].
        IlvPrototype group = getEditedGroup();
        if (group == null) {
            error(I18N.Get("GroupPropertySheet_312_Not_editing_a_prototype"));
            return;
        }
        // The edit snapshots the order before anything changes.
        MoveBehaviorEdit edit = new MoveBehaviorEdit(this, group);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _tree
                .getSelectionPath().getLastPathComponent();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                .getParent();
        // Index of the neighbor. notifyMenu enables the item only when such a sibling exists.
        int ioff = parent.getIndex(node) + (forward ? 1 : -1);
        node = (DefaultMutableTreeNode) parent.getChildAt(ioff);
        ArrayList old = getBehaviorsOfNode(group, node);
        ArrayList behaviors = new ArrayList();
        node = (DefaultMutableTreeNode) _tree.getSelectionPath()
                .getLastPathComponent();
        ArrayList block = getBehaviorsOfNode(group, node);
        Enumeration e = group.getBehaviors();
        int poff = -1;
        while (e.hasMoreElements()) {
            IlvBehavior obj = (IlvBehavior) e.nextElement();
            if (block.contains(obj))
                continue;
            if (!behaviors.contains(obj))
                behaviors.add(obj);
            // The whole neighbor block is placed at its first behavior, keeping it contiguous.
            // Moving up inserts before that block; moving down inserts after it.
            if (old.contains(obj) && poff == -1) { // insert point
                if (!forward)
                    poff = behaviors.size() - 1;
                for (int i = 0; i < old.size(); i++) {
                    IlvBehavior o = (IlvBehavior) old.get(i);
                    if (!behaviors.contains(o))
                        behaviors.add(o);
                }
                if (forward)
                    poff = behaviors.size();
            }
        }
        // The selected block is inserted at the insert point, keeping its own internal order.
        for (int i = 0; i < block.size(); i++) {
            behaviors.add(poff, (IlvBehavior) block.get(i));
            poff++;
        }
        setBehaviors(group, behaviors);
        rebuildTree(getTarget());
        // The new order is read back from the group before the edit is recorded.
        edit.setNewBehaviors(group.getBehaviors());
        ((IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true))
                .getUndoManager().addEdit(edit);
        if (_manager != null) {
            GroupBuffer doc = managerToBuffer(_manager);
            if (doc != null)
                doc.needSaving(true);
        }
    }

    private ArrayList getBehaviorsOfNode(IlvPrototype group,
            DefaultMutableTreeNode node) {
        ArrayList behaviors = new ArrayList();
        Object obj = node.getUserObject();
        if (obj instanceof GroupProperty) {
            GroupProperty property = (GroupProperty) obj;
            Enumeration e = group.getBehaviors();
            while (e.hasMoreElements()) {
                IlvBehavior b = (IlvBehavior) e.nextElement();
                if (b instanceof IlvValueBehavior &&
                        ((IlvValueBehavior) b).getName().equals(property.getName()) &&
                        !behaviors.contains(b))
                    behaviors.add(b);
            }
        }
        for (Enumeration e = node.preorderEnumeration(); e.hasMoreElements();) {
            obj = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (obj instanceof IlvBehavior) {
                IlvBehavior bh = (IlvBehavior) obj;
                if (!behaviors.contains(bh))
                    behaviors.add(bh);
                if (bh instanceof IlvSingleBehavior) {
                    GraphicEffect effect = GraphicEffect.decompile(group,
                            (IlvSingleBehavior) bh);
                    if (effect != null) {
                        IlvSingleBehavior b = effect.getBehavior();
                        if (b != null && !behaviors.contains(b))
                            behaviors.add(b);
                        IlvConditionBehavior c = effect
                                .getConditionBehavior();
                        if (c != null && !behaviors.contains(c))
                            behaviors.add(c);
                        IlvTriggerBehavior t = effect.getTriggerBehavior();
                        if (t != null && !behaviors.contains(t))
                            behaviors.add(t);
                    }
                }
            }
        }
        return behaviors;

    }

    private void setBehaviors(IlvPrototype group, ArrayList behaviors) {
        Enumeration e;
        // The enumeration is fetched again after each removal, so removal never disturbs an
        // iteration in progress. The behaviors are then added back in list order.
        while ((e = group.getBehaviors()).hasMoreElements()) {
            group.removeBehavior((IlvBehavior) e.nextElement());
        }
        for (int i = 0; i < behaviors.size(); i++)
            group.addBehavior((IlvBehavior) behaviors.get(i));
    }

    /**
     * Undoable reorder holding the order before and after the move. Undo and redo reapply one of
     * the two orders and rebuild the tree.
     */
    static class MoveBehaviorEdit extends AbstractUndoableEdit {
        IlvPrototype _prototype;

        ArrayList _oldBehaviors;

        ArrayList _newBehaviors;

        private final GroupPropertySheet sheet;

        MoveBehaviorEdit(GroupPropertySheet sheet, IlvPrototype group) {
            this.sheet = sheet;
            _oldBehaviors = new ArrayList();
            _newBehaviors = new ArrayList();
            _prototype = group;
            for (Enumeration e = group.getBehaviors(); e.hasMoreElements();) {
                Object obj = e.nextElement();
                _oldBehaviors.add(obj);
            }
        }

        void setNewBehaviors(Enumeration e) {
            // Appends to the list, so it is called once, after the move.
            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                _newBehaviors.add(obj);
            }
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            sheet.setBehaviors(_prototype, _oldBehaviors);
            sheet.rebuildTree(sheet.getTarget());
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            sheet.setBehaviors(_prototype, _newBehaviors);
            sheet.rebuildTree(sheet.getTarget());
        }

        @Override
        public String getPresentationName() {
            return I18N.Get("GroupPropertySheet_Move_Behavior");
        }
    }

    // ------------------------------------------------------------------------

    static class RenameEdit extends AbstractUndoableEdit {
        Object _obj;

        String _oldname;

        String _newname;

        UndoableEdit _update;

        private final GroupPropertySheet sheet;

        RenameEdit(GroupPropertySheet sheet, Object obj, String oldName,
                String newName, UndoableEdit update) {
            this.sheet = sheet;
            _obj = obj;
            _oldname = oldName;
            _newname = newName;
            _update = update;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            // The old name is restored before the wrapped update edit is undone; redo applies the
            // update first, then the new name.
            if (_obj instanceof IlvGroupElement) {
                ((IlvGroupElement) _obj).setName(_oldname);
            } else if (_obj instanceof GroupProperty) {
                ((GroupProperty) _obj).setName(_oldname, false);
            }
            if (_update != null)
                _update.undo();
            // The rebuild reselects the renamed object and refreshes the panel's name cell.
            sheet.rebuildTree(_obj);
            sheet._sheetPanel.refreshCell("name"); //$NON-NLS-1$
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            if (_update != null)
                _update.redo();
            if (_obj instanceof IlvGroupElement) {
                ((IlvGroupElement) _obj).setName(_newname);
            } else if (_obj instanceof GroupProperty) {
                ((GroupProperty) _obj).setName(_newname, false);
            }
            sheet.rebuildTree(_obj);
            sheet._sheetPanel.refreshCell("name"); //$NON-NLS-1$
        }

        @Override
        public String getPresentationName() {
            return I18N.Get("GroupPropertySheet_303_Rename");
        }
    }

    static final String _multipleBehaviorName = "<inherited>"; //$NON-NLS-1$

    static final boolean _editAllGroups = false;
}
