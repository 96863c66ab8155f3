/*
 * Lets the user pick an element of a prototype group, either from a tree of the group's elements
 * or from a graphic view of a copy of the group, with two radio buttons switching between the two
 * cards of a card layout. Tree nodes map to elements through _elementsToNodes, and _treeToView and
 * _viewToTree pair the original with the copy, so a selection made in one widget is mirrored in
 * the other and reported in terms of the original group. setElement is where the current element
 * is recorded and listeners are notified, and _lock keeps the widgets' own listeners from
 * re-entering it. A Group/Ungroup button restructures the group, rewrites behavior paths and
 * rebuilds the widgets.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupTreeRenderer;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvValueException;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.util.swing.SwingFactories;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Each listener interface serves one widget: the traverser builds the tree, the tree selection
 * listener follows the tree, the item listener follows the radio buttons, the action listener the
 * group button, and the manager selection listener the graphic view.
 */
public class ElementChooser
        extends Box
        implements IlvGroupTraverser,
        TreeSelectionListener,
        ItemListener,
        ActionListener,
        ManagerSelectionListener
{
    private ChooserContext _context;
    private IlvGroup _group;
    private JPanel _cardPanel;
    private JTree _groupTree;
    private JScrollPane _scroller;
    private JRadioButton _treeButton;
    private JRadioButton _viewButton;
    private JButton _groupButton;

    /**
     * True while the group button acts as Ungroup for the selected subgroup; actionPerformed uses
     * it to choose between ungroup and group.
     */
    private boolean _ungroup;
    /**
     * Null means the tree must be rebuilt from _group on the next showTree, which update relies
     * on.
     */
    private DefaultMutableTreeNode _groupRoot;
    /**
     * Maps _group and each element accepted by the context to its tree node; rejected elements
     * have no entry.
     */
    private Hashtable _elementsToNodes;
    private IlvGroupElement _selectedElement;
    /**
     * Null means the view must be rebuilt from a fresh copy on the next showView.
     */
    private IlvGrapher _grapher;
    private IlvGroupBag _groupBag;
    private IlvManagerView _managerView;
    private IlvSelectInteractor _inter;
    private IlvJScrollManagerView _scrollView;
    /**
     * Together with _treeToView, pairs each element of _group with the element at the same
     * position in _groupCopy, one map per direction.
     */
    private Hashtable _treeToView;
    private Hashtable _viewToTree;
    private IlvGroup _groupCopy;
    private boolean _selectionAllowed = true;
    /**
     * Static, so unchecking the box in the tip dialog stops the tip for every chooser in the
     * process.
     */
    private static boolean _showGroupTip = true;
    /**
     * Set while this code is itself changing the tree or view selection, so the listener callbacks
     * those changes trigger do not turn into further setElement calls.
     */
    private boolean _lock;

    /**
     * Notified in order of registration by fireElementSelected.
     */
    private Vector _listeners = new Vector();

    /**
     * Builds only the empty box; init must run before the chooser is used, as the public
     * constructor does.
     */
    ElementChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis());
        _context = context;
    }

    public ElementChooser(ChooserContext context, IlvGroup group) {
        this(context);
        init(group);
    }

    /**
     * Builds the card panel and the button row; the tree button is selected last, after both
     * buttons have their listener, so its item event reaches itemStateChanged and makes the tree
     * the initial card.
     */
    void init(IlvGroup group) {
        _group = group;

        _cardPanel = new JPanel(new CardLayout());
        add(_cardPanel);
        BoxUtils.vspace(this, 1);

        Box box = BoxUtils.hbox();

        _treeButton = new JRadioButton(I18N.Get("ElementChooser_709_Tree"));
        _viewButton = new JRadioButton(I18N.Get("ElementChooser_710_View"));

        _treeButton.setFont(BoxUtils.plainFont);
        _viewButton.setFont(BoxUtils.plainFont);

        _treeButton.addItemListener(this);
        _viewButton.addItemListener(this);

        ButtonGroup grp = new ButtonGroup();
        grp.add(_treeButton);
        grp.add(_viewButton);

        _groupButton = new JButton(I18N.Get("ElementChooser_711_Group"));
        // Stays disabled until a multi-selection or a subgroup selection gives it something to do.
        _groupButton.setEnabled(false);
        _groupButton.addActionListener(this);

        box.add(_treeButton);
        BoxUtils.hspace(box, 1);
        box.add(_viewButton);
        BoxUtils.hspace(box);
        box.add(_groupButton);

        add(box);
        BoxUtils.alignLeft(this);

        _treeButton.setSelected(true);
    }

    /**
     * Rebuilds the tree only when _groupRoot is null, filling it through the traversal callbacks;
     * the JTree itself is created once and later just given a new model. Then it brings the tree
     * card forward and mirrors the current element in it.
     */
    private void showTree() {
        if (_groupRoot == null) {
            _elementsToNodes = new Hashtable();
            _groupRoot = new DefaultMutableTreeNode(_group);
            // The root goes into the map first so preOrder can find it as the parent of the
            // top-level elements.
            _elementsToNodes.put(_group, _groupRoot);
            _group.traverse(this);

            if (_groupTree == null) {
                _groupTree = new JTree(_groupRoot);
                _groupTree.putClientProperty("JTree.lineStyle", "Angled");
                _groupTree.setCellRenderer(new GroupTreeRenderer());
                _groupTree.addTreeSelectionListener(this);
                _scroller = new JScrollPane(_groupTree);
                _cardPanel.add(_scroller, I18N.Get("ElementChooser_714_Tree"));
            } else {
                _groupTree.setModel(new DefaultTreeModel(_groupRoot));
            }
        }
        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel,
                                                  I18N.Get("ElementChooser_715_Tree"));
        selectElementInTree(getElement());
    }

    /**
     * Builds a fresh grapher and group bag when _grapher is null; the manager view, its scroll
     * pane and a select interactor that forbids editing and moving are created once and later just
     * pointed at the new grapher.
     */
    private void showView(boolean center) {
        if (_grapher == null) {
            _grapher = new IlvGrapher();
            _groupBag = new IlvGroupBag(_grapher);

            if (_managerView == null) {
                _managerView = new IlvManagerView(_grapher);
                _scrollView = new IlvJScrollManagerView(_managerView);
                _managerView.setBackground(Color.white);
                _managerView.setKeepingAspectRatio(true);
                _managerView.setAntialiasing(true);

                _inter = new IlvSelectInteractor();
                _inter.setEditionAllowed(false);
                _inter.setMoveAllowed(false);
                _managerView.pushInteractor(_inter);
            } else {
                _managerView.setManager(_grapher);
            }

            _groupBag.setGroupSelectionEnabled(false);
            _grapher.addManagerSelectionListener(this);
            try {
                // The view shows a copy, so nothing done in the view touches _group; both maps are
                // rebuilt right after copying so they match the copy placed in the bag.
                _groupCopy = (IlvGroup)_group.copy();
                _treeToView = new Hashtable();
                _viewToTree = new Hashtable();
                map(_group, _groupCopy);
                _groupBag.addGroup(_groupCopy);
            } catch (IlvValueException e) {
            }

            _cardPanel.add(_scrollView, I18N.Get("ElementChooser_716_View"));
        }
        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel,
                                                  I18N.Get("ElementChooser_717_View"));
        // Centering is asked for when the user switches to the view, not when update rebuilds it.
        if (center) {
            centerView();
        }
        selectElementInView(getElement());
    }

    /**
     * Does nothing until the view has been built with a copy.
     */
    public void centerView() {
        if (_groupCopy != null && _managerView != null) {
            GroupUtils.centerGroupInView(_groupCopy, _managerView);
        }
    }

    /**
     * Discards both cached representations; the visible one is rebuilt at once from the current
     * _group and the hidden one when its button is next chosen. group and ungroup call it after
     * changing the structure.
     */
    public void update() {
        _groupRoot = null;
        _grapher = null;
        if (_treeButton.isSelected()) {
            showTree();
        } else {
            showView(false);
        }

        repaint();
    }

    /**
     * Walks the original and its copy in step, pairing elements by position and recursing into
     * subgroups, so the copy must list its elements in the same number and order. For example, if
     * _group holds A then subgroup G containing B, the copy's first element pairs with A, its
     * second with G, and G's copy's first with B.
     */
    private void map(IlvGroup tree,
                     IlvGroup view)
    {
        _treeToView.put(tree, view);
        _viewToTree.put(view, tree);
        Enumeration tes = tree.getElements();
        Enumeration ves = view.getElements();
        IlvGroupElement te, ve;
        while (tes.hasMoreElements()) {
            te = (IlvGroupElement)tes.nextElement();
            ve = (IlvGroupElement)ves.nextElement();
            _treeToView.put(te, ve);
            _viewToTree.put(ve, te);
            if (te instanceof IlvGroup) {
                map((IlvGroup)te, (IlvGroup)ve);
            }
        }
    }

    /**
     * Zero keeps the chooser left-aligned inside an enclosing box layout.
     */
    public float getAlignmentX() {
        return 0;
    }
    
    /**
     * Adds a node for each element the context accepts, under the node of its parent, which must
     * already be in _elementsToNodes, so the parent has to have been visited and accepted first.
     * The root is skipped because it is already the tree root, and returning true keeps the
     * traversal going past rejected elements.
     */
    public boolean preOrder(IlvGroupElement ie) {
        if (ie == _group) {
            return true;
        } else if (!_context.acceptElement(this, ie)) {
            return true;
        }
        
        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)
        _elementsToNodes.get(ie.getParent());
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(ie);
        dmtn.add(child);
        _elementsToNodes.put(ie, child);
        return true;
    }
    
    /**
     * Nothing to do after the children; true continues the traversal.
     */
    public boolean postOrder(IlvGroupElement ie) {
        return true;
    }
    
    /**
     * More than one selected node means no single element, so the current element is cleared and
     * the button offers Group. Otherwise the node's element becomes current with the tree as
     * source, so setElement does not reselect it in the tree, and the button is disabled unless
     * setElement found a subgroup and set _ungroup.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (_groupTree.getSelectionCount() > 1) {
            setElement(null, _groupTree);
            enableGroup(true);
        } else {
            TreePath tp = _groupTree.getSelectionPath();
            if (tp == null) {
                setElement(null, _groupTree);
            } else {
                setElement((IlvGroupElement)((DefaultMutableTreeNode)
                                             tp.getLastPathComponent())
                           .getUserObject(), _groupTree);
            }
            if (!_ungroup) {
                _groupButton.setEnabled(false);
            }
        }
    }

    /**
     * The selection is read from the card that is still visible before switching, then reapplied
     * on the new card, so a multi-selection carries over. The handler runs for events from both
     * buttons of the pair and each time follows whichever button is selected now.
     */
    public void itemStateChanged(ItemEvent e) {
        IlvGroupElement[] elements = getSelectedElements();
        if (_treeButton.isSelected()) {
            showTree();
            if (elements != null) {
                selectElementsInTree(elements);
            }

        } else {
            showView(true);
            if (elements != null) {
                selectElementsInView(elements);
            }
        }
    }

    /**
     * The same button groups or ungroups; _ungroup is kept in step with its label by setElement
     * and enableGroup.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _groupButton) {
            if (_ungroup) {
                ungroup();
            } else {
                group();
            }
        }
    }

    /**
     * Selecting the view button fires itemStateChanged, which builds and shows the view if needed.
     */
    public void setViewVisible(boolean value) {
        _viewButton.setSelected(value);
    }

    public boolean isViewVisible() {
        return _viewButton.isSelected();
    }
    
    /**
     * Switching to the view first makes sure _managerView exists before the push; a null argument
     * pops the top interactor, which needs the view to have been built already.
     */
    public void setInteractor(IlvManagerViewInteractor inter) {
        if (inter != null) {
            setViewVisible(true);
            _managerView.pushInteractor(inter);
        } else {
            _managerView.popInteractor();
        }
    }
            
    /**
     * Enabling pushes the shared select interactor back onto the view; disabling pops whatever
     * interactor is on top.
     */
    public void setSelectionAllowed(boolean value) {
        _selectionAllowed = value;
        if (_scroller != null) {
            _scroller.setEnabled(value);
            _groupTree.setEnabled(value);
        }
        if (_managerView != null) {
            if (value) {
                _managerView.pushInteractor(_inter);
            } else {
                _managerView.popInteractor();
            }
        }
    }
            
    public boolean isSelectionAllowed() {
        return _selectionAllowed;
    }
            
    /**
     * Turns the changed graphic into a group element: a group frame stands for its group, any
     * other graphic for its graphic element. A rejected element is refused with a beep and
     * deselected, which raises a new event for the same graphic, now unselected.
     */
    public void selectionChanged(ManagerSelectionChangedEvent e) {
        IlvGroupElement element = null;
        IlvGraphic gr = e.getGraphic();
        if (gr != null) {
            if (e.getManager().isSelected(gr)) {
                if (gr instanceof IlvGroupFrame) {
                    element = ((IlvGroupFrame)gr).getGroup();
                } else {
                    element = IlvGraphicElement.getElement(gr);
                }
            }
        }
        if (element != null && !_context.acceptElement(this, element)) {
            Toolkit.getDefaultToolkit().beep();
            e.getManager().setSelected(gr, false, true);
        }
        else {
            // Counts every selected object, since the event describes only the one graphic that
            // changed.
            int count = 0;
            IlvGraphicEnumeration objects =
                    e.getManager().getSelectedObjects();
            while (objects.hasMoreElements()) {
                objects.nextElement();
                count++;
            }
    
            if (count > 1) {
                setElement(null, _managerView);
                // The tip is only offered at the end of an adjustment, not in the middle of a
                // selection made over several events.
                enableGroup(e.isAdjustmentEnd());
            } else {
                if (element != null) {
                    // The view holds copies, so the element is translated back to the original
                    // before it is recorded.
                    element = (IlvGroupElement)_viewToTree.get(element);
                }
    
                setElement(element, _managerView);
                if (!_ungroup) {
                    _groupButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Puts the button in Group mode and, when asked and still allowed, shows a tip whose check box
     * sets the static flag for later multi-selections.
     */
    private void enableGroup(boolean showTip) {
        _groupButton.setText(I18N.Get("ElementChooser_718_Group"));
        _ungroup    = false;
        _groupButton.setEnabled(true);

        JCheckBox box = new JCheckBox(I18N.Get("ElementChooser_719_Show_this_message_next_time"));
        box.setFont(BoxUtils.plainFont);
        box.setSelected(true);

        if (showTip && _showGroupTip) {
            Object[] contents = {
                I18N.Get("ElementChooser_720_You_have_select_several_elements_"),

                " ", I18N.Get("ElementChooser_721_To_act_upon_several_elements,_you_must_group_them_"),

                I18N.Get("ElementChooser_722_For_this,_use_the___Group___button_below_the_eleme"),
                " ",
                box };
            String[] buttons = { I18N.Get("ElementChooser_723_OK") };

            JOptionPane.showOptionDialog(this, contents,
                                         I18N.Get("ElementChooser_724_Tip"),
                                         JOptionPane.YES_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE,
                                         null,
                                         buttons,
                                         I18N.Get("ElementChooser_725_OK"));
            _showGroupTip = box.isSelected();
        }
    }

    /**
     * Collects the selected originals from the tree, or from the view through _viewToTree, and
     * refuses if the top-level group is among them. The user names the new group, with unnamed as
     * default; cancelling or entering only spaces leaves everything unchanged.
     */
    private void group() {
        Vector sel = new Vector();
        if (_treeButton.isSelected()) {
            TreePath[] paths = _groupTree.getSelectionPaths();
            for (int i = 0; i < paths.length; i++) {
                sel.addElement(((DefaultMutableTreeNode)
                                paths[i].getLastPathComponent()).getUserObject());
            }
        } else {
            IlvGraphicEnumeration ens = _grapher.getSelectedObjects();
            while (ens.hasMoreElements()) {
                IlvGraphic gr = ens.nextElement();
                IlvGroupElement ie = null;
                if (gr instanceof IlvGroupFrame) {
                    ie = ((IlvGroupFrame)gr).getGroup();
                } else {
                    ie = IlvGraphicElement.getElement(gr);
                }
                if (ie != null) {
                    sel.addElement((IlvGroupElement)_viewToTree.get(ie));
                }
            }
        }
        for (int i = 0; i < sel.size(); i++) {
            if ((IlvGroupElement)sel.elementAt(i) ==_group) {
                JOptionPane.showMessageDialog(this,
                                              I18N.Get("ElementChooser_726_Cannot_group_toplevel_prototype!"),
                                              I18N.Get("ElementChooser_727_Error"),
                                              JOptionPane.ERROR_MESSAGE);
                setElement(null);
                return;
            }
        }
        String name = (String)JOptionPane.showInputDialog(this,
                                                          I18N.Get("ElementChooser_728_Enter_the_name_of_the_group_"),
                                                          I18N.Get("ElementChooser_729_Group_Name"),
                                                          JOptionPane.PLAIN_MESSAGE, 
                                                          null,
                                                          null,
                                                          "unnamed");
        if (name != null && !name.trim().equals("")) {
            IlvGroup ne = new IlvGroup(name);
            IlvGroup p = null;
            // Paths are recorded before each element moves, because behavior parameters refer to
            // elements by path and are rewritten from old path to new.
            String[] oldpaths = new String[sel.size()];
            IlvGroup np;

            // Remove elements from group and determine new parent
            for (int i = 0; i < sel.size(); i++) {
                IlvGroupElement ie = (IlvGroupElement)sel.elementAt(i);
                oldpaths[i] = GroupUtils.getPath(_group, ie, false);
                np = ie.getParent();
                np.removeElement(ie);
                // The new group goes into a group that lies on every former parent's chain,
                // combined pairwise by commonAncestor; elements taken from A/B and A/C end up in a
                // new group under A, elements all taken from B stay under B.
                if (p == null) {
                    p = np;
                } else {
                    p = commonAncestor(p, np);
                }
                ne.addElement(ie);
            }
            // p stays null only when nothing was selected; the empty group is then added to the
            // top level.
            if (p == null) {
                p = _group;
            }
            p.addElement(ne);

            // Update behaviors
            GroupUtils.startUpdateBehaviorParameters(false);
            // New paths are read only after the new group is attached, so they include it.
            for (int i = 0; i < sel.size(); i++) {
                IlvGroupElement ie = (IlvGroupElement)sel.elementAt(i);
                String oldpath = oldpaths[i];
                String newpath = GroupUtils.getPath(_group, ie, false);
                GroupUtils.updateBehaviorParameters(_group, oldpath, newpath);
            }
            GroupUtils.endUpdateBehaviorParameters();

            // Update tree and view
            update();

            // Selecting the new group after the rebuild switches the button to Ungroup, since it
            // is a plain subgroup of the top level.
            setElement(ne);
        }
    }

    /**
     * Needs the current element to be a subgroup, which holds whenever _ungroup is set. Its
     * children are appended to its parent, the emptied group is removed, each child's behavior
     * path is rewritten from old to new, and the selection is cleared before the widgets are
     * rebuilt.
     */
    private void ungroup() {
        IlvGroup ele = (IlvGroup)getElement();
        IlvGroup par = ele.getParent();
        Vector sel = new Vector();
        Enumeration ens = ele.getElements();

        // Move elements to parent and save their paths
        while (ens.hasMoreElements()) {
            sel.addElement(ens.nextElement());
        }
        String[] oldpaths = new String[sel.size()];
        for (int i = 0; i < sel.size(); i++) {
            IlvGroupElement ie = (IlvGroupElement)sel.elementAt(i);
            oldpaths[i] = GroupUtils.getPath(_group, ie, false);
            ele.removeElement(ie);
            par.addElement(ie);
        }

        // Remove the now empty group
        par.removeElement(ele);

        // update behaviors
        GroupUtils.startUpdateBehaviorParameters(false);
        for (int i = 0; i < sel.size(); i++) {
            IlvGroupElement ie = (IlvGroupElement)sel.elementAt(i);
            String oldpath = oldpaths[i];
            String newpath = GroupUtils.getPath(_group, ie, false);
            GroupUtils.updateBehaviorParameters(_group, oldpath, newpath);
        }
        GroupUtils.endUpdateBehaviorParameters();

        // Update tree and view
        setElement(null);
        update();
    }

    /**
     * Climbs e1's chain first and then e2's, returning the first group both reach, or null if the
     * chains never meet. For e1 = B and e2 = C, both children of root A: the call on (A, C) tries
     * (null, C), which gives null, then (A, A), which returns A.
     */
    private IlvGroup commonAncestor(IlvGroup e1, IlvGroup e2) {
        if (e1 == e2) {
            return e1;
        } else if (e1 == null || e2 == null) {
            return null;
        }
        IlvGroup anc = commonAncestor(e1.getParent(), e2);
        if (anc != null) {
            return anc;
        }
        anc = commonAncestor(e1, e2.getParent());
        if (anc != null) {
            return anc;
        }
        return null;
    }

    /**
     * Always an element of the original group, or null.
     */
    public IlvGroupElement getElement() {
        return _selectedElement;
    }
 
    /**
     * A call from code: with no source, both built widgets are updated, the name is not made
     * unique, and clearing disables the button.
     */
    public void setElement(IlvGroupElement element) {
        setElement(element, null);
    }

    /**
     * source names the widget the selection came from, so that widget is not updated again; null
     * marks a call from code. Calls with the current element or while _lock is held are ignored,
     * and the lock stays held through notification, so a listener's own setElement call is
     * dropped.
     */
    private void setElement(IlvGroupElement element,
                            Object source)
    {
        if (element == _selectedElement) {
            return;
        }
        
        if (_lock) {
            return;
        }
        boolean l = _lock;
        _lock = true;
        // Only a selection made by the user in the tree or view gets its name made unique within
        // _group.
        if (source != null && element != null) {
            GroupUtils.unicizeName(_group, element, true);
        }

        // Any subgroup other than a prototype instance or the top-level group can be ungrouped, so
        // the button becomes Ungroup.
        if (element != null && 
            element instanceof IlvGroup &&
            !(element instanceof IlvPrototypeInstance) &&
            element !=_group)
        {
            _groupButton.setText(I18N.Get("ElementChooser_731_Ungroup"));
            _groupButton.setEnabled(true);
            _ungroup = true;
        } else {
            _ungroup = false;
            // Only a clear from code disables the button here; after a clear from a widget, its
            // caller either enables Group or disables the button itself.
            if (element == null && source == null) {
                _groupButton.setEnabled(false);
            }
        }
        // Each widget that has been built and did not start the change is made to show the
        // element.
        if (_groupRoot != null && source != _groupTree) {
            selectElementInTree(element);
        }
        if (_grapher != null && source != _managerView) {
            selectElementInView(element);
        }
        final IlvGroupElement oldE = _selectedElement;
        _selectedElement = element;
        fireElementSelected(oldE, _selectedElement, null);
        _lock = l;
    }

    /**
     * Holds _lock so the valueChanged raised by the new tree selection does not call setElement
     * again. A non-null element must have a node, that is, it must have been accepted when the
     * tree was built.
     */
    private void selectElementInTree(IlvGroupElement e) {
        boolean l = _lock;
        _lock = true;
        if (e == null) {
            _groupTree.clearSelection();
        } else {
            DefaultMutableTreeNode dmtn =
                    (DefaultMutableTreeNode)_elementsToNodes.get(e);
            TreePath tp = new TreePath(dmtn.getPath());
            _groupTree.setSelectionPath(tp);
            _groupTree.scrollPathToVisible(tp);
        }
        _lock = l;
    }

    /**
     * Translates the original to its copy, then selects its graphic or the whole copied group
     * through the bag; everything else is deselected first.
     */
    private void selectElementInView(IlvGroupElement e) {
        boolean l = _lock;
        _lock = true;
        _grapher.deSelectAll(false);
        if (e != null) {
            e = (IlvGroupElement)_treeToView.get(e);
            if (e instanceof IlvGraphicElement) {
                _grapher.setSelected(((IlvGraphicElement)e).getGraphic(),
                                     true,
                                     false);
            } else if (e instanceof IlvGroup) {
                _groupBag.selectGroup((IlvGroup)e, false);
            }
        }
        _grapher.reDraw();
        _lock = l;
    }

    /**
     * Updates the widgets only; _lock blocks the widgets' callbacks from reaching setElement, so
     * the recorded element does not change.
     */
    public void selectElements(IlvGroupElement[] elements) {
        selectElementsInTree(elements);
        selectElementsInView(elements);
    }

    private void selectElementsInTree(IlvGroupElement[] elements) {
        if (elements == null) {
            return;
        }
        boolean l = _lock;
        _lock = true;
        // valueChanged still calls enableGroup for a multi-selection, since only setElement checks
        // _lock, so the tip is switched off meanwhile and the flag restored afterwards.
        boolean tip = _showGroupTip;
        _showGroupTip = false;

        // Without a built tree only the flags are touched.
        if (_groupRoot != null) {
            _groupTree.clearSelection();
        }
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                IlvGroupElement e = elements[i];

                if (_groupRoot != null) {
                    DefaultMutableTreeNode dmtn =
                            (DefaultMutableTreeNode)_elementsToNodes.get(e);
                    TreePath tp = new TreePath(dmtn.getPath());
                    _groupTree.addSelectionPath(tp);
                    _groupTree.scrollPathToVisible(tp);
                }
            }
        }
        _showGroupTip = tip;
        _lock = l;
    }

    private void selectElementsInView(IlvGroupElement[] elements) {
        if (elements == null) {
            return;
        }
        boolean l = _lock;
        _lock = true;
        boolean tip = _showGroupTip;
        _showGroupTip = false;

        // Same pattern as the tree version: elements are translated to their copies, and the tip
        // is kept from showing through selectionChanged.
        if (_grapher != null) {
            _grapher.deSelectAll(false);
        }
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                IlvGroupElement e = elements[i];
                if (_grapher != null) {
                    e = (IlvGroupElement)_treeToView.get(e);
                    if (e instanceof IlvGraphicElement) {
                        _grapher.setSelected(((IlvGraphicElement)e).getGraphic(),
                                             true,
                                             false);
                    } else if (e instanceof IlvGroup) {
                        _groupBag.selectGroup((IlvGroup)e, false);
                    }
                }
            }
        }
        if (_grapher != null) {
            _grapher.reDraw();
        }
        _showGroupTip = tip;
        _lock = l;
    }

    /**
     * Reads from the card that CardLayout shows, since it hides the other, and reports original
     * elements in both cases, skipping graphics with no element. Returns null rather than an empty
     * array when nothing is selected or no card is visible.
     */
    public IlvGroupElement[] getSelectedElements() {
        IlvGroupElement[] res = null;
        if (_scroller != null && 
            _scroller.getParent() != null &&
            _scroller.isVisible())
        {
            TreePath[] paths = _groupTree.getSelectionPaths();
            if (paths != null) {
                res = new IlvGroupElement[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    res[i] = (IlvGroupElement)((DefaultMutableTreeNode)
                                               paths[i].getLastPathComponent()).getUserObject();
                }
            }
        } else if (_scrollView != null && 
                   _scrollView.getParent() != null &&
                   _scrollView.isVisible())
        {
            IlvGraphicEnumeration ens = _grapher.getSelectedObjects();
            Vector sel = new Vector();
            IlvGraphic gr;
            while (ens.hasMoreElements()) {
                gr = ens.nextElement();
                IlvGroupElement ie = null;
                if (gr instanceof IlvGroupFrame) {
                    ie = ((IlvGroupFrame)gr).getGroup();
                } else {
                    ie = IlvGraphicElement.getElement(gr);
                }
                if (ie != null) {
                    sel.addElement((IlvGroupElement)_viewToTree.get(ie));
                }
            }
            if (sel.size() > 0) {
                res = new IlvGroupElement[sel.size()];
                for (int i = 0; i < sel.size(); i++) {
                    res[i] = (IlvGroupElement)sel.elementAt(i);
                }
            }
        }
        return res;
    }
    
    public void addElementListener(ElementListener listener) {
        _listeners.addElement(listener);
    }

    public void removeElementListener(ElementListener listener) {
        _listeners.removeElement(listener);
    }

    /**
     * Listeners are called in registration order with the element before and after the change;
     * this chooser always passes null for the array.
     */
    private void fireElementSelected(IlvGroupElement oldE,
                                     IlvGroupElement newE,
                                     IlvGroupElement[] sel)
    {
        ElementEvent evt = new ElementEvent(this, _group, oldE, newE, sel);
        for (int i = 0; i < _listeners.size(); i++) {
            ((ElementListener)_listeners.elementAt(i)).elementSelected(evt);
        }
    }
}
