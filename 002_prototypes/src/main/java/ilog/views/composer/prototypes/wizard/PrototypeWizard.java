/*
 * Runs a multi-page wizard that creates and edits a prototype group. edit keeps the caller's group
 * as _originalGroup and a copy of it in _group. It walks the original group with itself as
 * traverser to find a selected graphic, then uses setTarget to choose the first page and to fill
 * the state the pages share: property name, edited behavior, condition, expressions and trigger
 * type. Pages work on the copy. finish writes the copy back into the original group through
 * applyChanges and records a PrototypeWizardEdit in the buffer's undo manager, and that edit calls
 * applyChanges again to undo or redo. finish and cancel also toggle the helper PrototypeAssistant
 * window while its flag is set.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GraphicEffect;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.GroupProperty;
import ilog.views.composer.prototypes.GroupPropertySheet;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.WizardPanel;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This wizard is used by the Views Composer to help the user create and edit Prototypes.
 */
public
class PrototypeWizard
    extends WizardPanel
    implements IlvGroupTraverser {
    
    /**
     * Titles the wizard and asks for a 600x600 preferred size.
     */
    public
        PrototypeWizard(Composer.Application application)
    {
        super(application, I18N.Get("PrototypeWizard_1743"+
                                    "_Prototype_Wizard"));
        setPreferredSize(new Dimension(600, 600));
    }

    /**
     * Creates a page by reflection through its no-argument constructor; instantiation errors reach
     * the caller.
     */
    protected WizardPage createPage(Class cl)
        throws IllegalAccessException, InstantiationException {
        return (WizardPage) cl.newInstance();
    }

    IlvGroup     getGroup()    { return _group; }
    IlvSingleBehavior getEditedBehavior() { return _editedBehavior; }
    void              setEditedBehavior(IlvSingleBehavior behavior)
    { _editedBehavior = behavior; }
    boolean      editedBehaviorIsNew()                { return _editedBehaviorIsNew; }
    void         editedBehaviorIsNew(boolean isNew)   { _editedBehaviorIsNew = isNew; }
    String       getProperty()                        { return _property; }
    void         setProperty(String property)         { _property = property; }
    String       getBehaviorClassName()               { return _behaviorClassName; }
    void         setBehaviorClassName(String name)    { _behaviorClassName = name; }
    boolean      isModified()                         { return _modified; }
    void         setModified(boolean b)               { _modified = b; }
    boolean      isInteraction()                      { return _interaction; }
    void         setInteraction(boolean b)            { _interaction = b; }
    void         setCondition(String c)               { _condition = c; }
    String       getCondition()                       { return _condition; }
    void         setTriggerExpression(String s)       { _triggerExpression = s; }
    String       getTriggerExpression()               { return _triggerExpression; }
    void         setElseExpression(String s)          { _elseExpression = s; }
    String       getElseExpression()                  { return _elseExpression; }
    int          getTriggerProperty()                 { return _triggerProperty; }
    void         setTriggerProperty(int p)            { _triggerProperty = p; }
    /**
     * setTarget sends a condition behavior whose target starts with this prefix to the
     * GraphicEffects page instead of a behavior-specific page.
     */
    String       getInternalPropertyPrefix()          { return "_"; }

    /**
     * Specifies whether the prototype assistant should be displayed or not.
     */
    public void  setShowAssistant(boolean b)          { _showAssistant = b; }
    /**
     * Returns a Boolean indicating whether the prototype assistant should be displayed or not.
     */
    public boolean getShowAssistant()                  { return _showAssistant; }
    
    /**
     * Specifies whether the user is an expert user.
     */
    public void  setExpertUser(boolean b)             { _expertUser = b; }
    /**
     * Returns a Boolean indicating whether the user is an expert user.
     */
    public boolean isExpertUser()                      { return _expertUser; }

    /**
     * Resets the modified flag of the wizard.
     */
    protected void init() {
        setModified(false);
    }

    /**
     * Applies the changes done in the wizard to the edited <CODE>IlvGroup</CODE>
     * and records them as an undoable edit.
     */
    protected void finish() {
        // Copy of the original group, kept for undo.
        IlvGroup temp;
        try {
            // The copy is taken before applyChanges overwrites the original, so undo can restore
            // it. If copying fails, the changes are still applied but no undo edit is recorded.
            temp = (IlvGroup) _originalGroup.copy();
        } catch (IlvValueException e) {
            temp = null;
        }
        // applyChanges is the left operand, so it runs whatever temp is. Only a successful apply
        // with an available copy creates the undo edit.
        if (applyChanges(_originalGroup, _group, _editedBehavior) &&
            temp != null) {
            GroupBuffer buffer = (GroupBuffer)
                getApplication().getActiveDocument(true);
            // The edit holds the pre-change copy and the live original group, which now has the
            // new contents.
            buffer.getUndoManager().
                addEdit(new PrototypeWizardEdit(this,temp,_originalGroup,
                                                _editedBehavior));
            
        }
        // showAssistant toggles visibility, so finishing hides an already visible assistant.
        if (_showAssistant)
            showAssistant();
    }

    /**
     * Replaces the contents of group with those of modified and refreshes the views. It returns
     * true on success, or shows the error and returns false when an IlvValueException occurs.
     */
    private boolean applyChanges(IlvGroup group,
                                 IlvGroup modified,
                                 IlvSingleBehavior behavior)
    {
        try {
            GroupBuffer buffer = null;
            IlvDocument[] documents = getApplication().getOpenDocuments();
            // Looks for the open GroupBuffer whose edited prototype is this same group object. The
            // loop bound comes from getOpenedDocumentCount rather than the array length.
            for (int i = 0;
                 i < getApplication().getOpenedDocumentCount();
                 i++)
            {
                if (!(documents[i] instanceof GroupBuffer)) {
                    continue;
                }
                if (documents[i] instanceof GroupBuffer) {
                    GroupBuffer doc = (GroupBuffer) documents[i];
                    if (doc.getEditedPrototype() == group) {
                        buffer = doc;
                        break;
                    }
                }
            }
            boolean b = false;
            if (buffer != null) {
                // The buffer's contents-changed notification is switched off while the group is
                // rebuilt, and its previous setting is restored afterwards.
                b = buffer.isContentsChangedEnabled();
                buffer.setContentsChangedEnabled(false);
            }
            // The group is taken out of its bag while it is cleared and refilled, then added back.
            // A group with no bag is edited in place.
            IlvGroupBag bag = group.getGroupBag();
            if (bag != null)
                bag.removeGroup(group);

            group.clear();
            group.copy(modified);
            if (bag != null)
                bag.addGroup(group);
            if (buffer != null) {
                // _fitBuffer is true only when edit started on FirstPage, for a new or "unnamed"
                // group.
                if (_fitBuffer) {
                    buffer.fitToGroup(group);
                }
                buffer.setContentsChangedEnabled(b);
            }
            Object newTarget = null; // Object to select in property sheet.
            // The edited behavior is looked up in the updated group through
            // GroupUtils.findBehavior, so the property sheet selects the behavior's counterpart
            // there. With no behavior, the group itself is selected.
            if (behavior != null)
                newTarget = GroupUtils.findBehavior(group, behavior);
            else newTarget = group;
            GroupPropertySheet props = (GroupPropertySheet)
                PrototypesExtension.Get().getPropertySheet();
            if (props != null) props.rebuildTree(newTarget);
            else PrototypesExtension.Get().getPropertySheet().setTarget(newTarget);
            return true;
        } catch (IlvValueException e) {
            JOptionPane.showMessageDialog((JFrame) getApplication().getMainWindow(),
                                          e,
                                          I18N.Get("PrototypeWizard_1744"+
                                                   "_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            // A false result stops finish from recording an undo edit.
            return false;
        }
    }

    /**
     * Toggles the assistant when it is enabled.
     */
    protected void cancel() {
        // Cancelling only toggles the assistant; the original group is left as it was.
        if (_showAssistant) showAssistant();
    }

    /**
     * Returns the path to online documentation files for this wizard.
     */
    protected String getDocumentationBase() {
        String sep = File.separator;
        // Builds the documentation path from the parent base plus "protos", the separator, the
        // localized wizard name and a trailing separator.
        return (super.getDocumentationBase() +
                "protos" + sep +
                I18N.Get("PrototypeWizard_1746"+
                         "_PrototypeWizard") + sep);
    }

    /**
     * Fills the icon box with the wizard image and title.
     */
    protected void initIconBox(JPanel p) {
        // Shows the wizard image above three centred caption lines.
        p.add(new JLabel(getApplication().getImageIcon("images/prototypes/protwizi.gif")));
        BoxUtils.vspace(p, 10);
        BoxUtils.add(p, I18N.Get("PrototypeWizard_1748"+
                                 "_ILOG_JViews"));
        BoxUtils.add(p, I18N.Get("PrototypeWizard_1749"+
                                 "_Prototype"));
        BoxUtils.add(p, I18N.Get("PrototypeWizard_1750"+
                                 "_Wizard"));
        WizardPage.alignCenter(p);
    }

    public
        /**
     * Edits <CODE>group</CODE> in the wizard.
     * <br>If <CODE>pageName</CODE> is not null, that page is shown first.
     * <br>Otherwise, if <CODE>isNew</CODE> is <CODE>true</CODE> or the group is unnamed,
     * the FirstPage is shown, else the EditProperties page. The <CODE>setTarget</CODE>
     * method is then called with <CODE>target</CODE>.
     * <P>
     * @see #setTarget(Object)
     */
        boolean edit(IlvGroup      group,
                     boolean       isNew,
                     Object        target,
                     String        pageName)
    {
        // Public entry point that only reorders the arguments for the package-private overload.
        return edit(group, target, isNew, pageName);
    }

    boolean edit(IlvGroup group,
                 Object  target,
                 boolean isNew,
                 String  pageName)
    {
        // A null group produces an error dialog and false, before any wizard state changes.
        if (group == null) {
            final String[] msg = {
                I18N.Get("PrototypeWizard_1751"+
                         "_No_prototype_is_currently_edited_"),
                I18N.Get("PrototypeWizard_1752"+
                         "_To_edit_a_prototype,"+
                         "_double-click_on_it_in_the_Pro"),
                I18N.Get("PrototypeWizard_1753"+
                         "_or_create_a_new_prototype_with"+
                         "_the_New_Prototype_c")
            };
            JOptionPane.showMessageDialog((JFrame) getApplication().getMainWindow(), msg,
                                          I18N.Get("PrototypeWizard_1754"+
                                                   "_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            // The pages edit the _group copy, while _originalGroup stays untouched until finish.
            // Traversing the original with this as traverser runs preOrder on its elements, which
            // can set _defaultElement.
            _originalGroup = group;
            _group = (IlvGroup) group.copy();
            _originalGroup.traverse(this);
        } catch (IlvValueException e) {
            JOptionPane.showMessageDialog((JFrame) getApplication().getMainWindow(), e,
                                          I18N.Get("PrototypeWizard_1755"+
                                                   "_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // An explicit page name always wins. Otherwise a new group or one named "unnamed" starts
        // on FirstPage and refits the buffer afterwards, and any other group starts on
        // EditProperties with its properties button selected.
        _fitBuffer = false;
        if (pageName != null)
            setFirstPage(getPage(pageName));
        else if (isNew || group.getName().equals("unnamed")) {
            setFirstPage(getPage("FirstPage"));
            _fitBuffer = true;
        } else {
            setFirstPage(getPage("EditProperties"));
            ((EditProperties) getFirstPage())._propertiesButton.setSelected(true);
        }
        // The page that setTarget chooses replaces the first page only when no page name was
        // given. The result of go is returned.
        WizardPage page = setTarget(target);
        if ((page != null) && (pageName == null))
            setFirstPage(page);
        return go();
    }

    /**
     * Creates the assistant on first use and flips its visibility. When it becomes visible it is
     * raised and focused, and its check box is cleared, which sets _showAssistant back to true
     * through the dialog's item listener.
     */
    public void showAssistant() {
        if (_assistant == null)
            _assistant = new PrototypeAssistant(this);
        boolean b = _assistant.isVisible();
        _assistant.setVisible(!b);
        if (!b) {
            _assistant.toFront();
            _assistant.requestFocus();
            _assistant.setShowAssistant(true);
        }
    }

    /**
     * Resets the edited property, behavior, condition and expressions,
     * then sets them according to <CODE>target</CODE>.
     * <P>
     * Returns the page the wizard should start on for <CODE>target</CODE>,
     * or <CODE>null</CODE> if there is none.
     */
    public WizardPage setTarget(Object target) {
        // All shared target state is cleared first, so a null or unrecognised target leaves none
        // of it set and the method returns null.
        WizardPage next = null;
        _property       = null;
        _editedBehavior = null;
        _condition      = null;
        _triggerExpression  = null;
        _elseExpression = null;
        if (target != null) {
            // Group properties and export behaviors both edit a property by name on the
            // AddRemoveProperties page.
            if (target instanceof GroupProperty) {
                _property  = ((GroupProperty) target).getName();
                next = getPage("AddRemoveProperties");
            } else if (target instanceof IlvExportBehavior) {
                _property  = ((IlvExportBehavior) target).getName();
                next = getPage("AddRemoveProperties");
            } else if ((target instanceof String) &&
                       target.equals("Properties")) {
                next = getPage("EditProperties");
            } else if (target instanceof IlvBehavior) {
                IlvBehavior behavior = (IlvBehavior) target;
                if (behavior instanceof IlvSingleBehavior) {
                    // An event behavior is edited as it is, on the AddEvent page.
                    if (behavior instanceof IlvEventBehavior) {
                        IlvEventBehavior eb =(IlvEventBehavior) behavior;
                        _editedBehavior = eb;
                        next = getPage("AddEvent");
                    } else {
                        // Any other single behavior is decoded against the working copy into a
                        // graphic effect. That effect supplies the property, behavior, condition,
                        // trigger and else expressions, and the trigger type.
                        GraphicEffect eff = GraphicEffect.decompile(_group, (IlvSingleBehavior) behavior);
                        _property           = eff.getProperty();
                        _editedBehavior     = eff.getBehavior();
                        _condition          = eff.getCondition();
                        _triggerExpression  = eff.getExpression();
                        _elseExpression     = eff.getElseExpression();
                        setTriggerProperty(eff.getPropertyType());
                        // If no behavior was decoded, the property itself is edited on
                        // AddRemoveProperties.
                        if (_editedBehavior == null) {
                            next = getPage("AddRemoveProperties");
                        } else {
                            // Keeps only the simple class name; for example
                            // "ilog.views.prototypes.IlvConditionBehavior" becomes
                            // "IlvConditionBehavior".
                            _behaviorClassName = _editedBehavior.getClass().getName();
                            int dot = _behaviorClassName.lastIndexOf('.');
                            if (dot >= 0) _behaviorClassName = _behaviorClassName.substring(dot + 1);
                            if ((behavior instanceof IlvConditionBehavior) &&
                                ((IlvConditionBehavior) behavior).getTarget().startsWith(getInternalPropertyPrefix())) {
                                next = getPage("GraphicEffects");
                            } else {
                                next = getBehaviorPage();
                            }
                        }
                    }
                } else next = getPage("EditProperties");
            } else if (((target instanceof IlvGroupElement) &&
                        (target != _originalGroup)) ||
                       ((target instanceof String) &&
                        target.equals(I18N.Get("PrototypeWizard_1767"+
                                               "_Elements")))) { 
                    next = getPage("EditProperties");
                    ((EditProperties) next)._graphicsButton.setSelected(true);
            }
        }
        // findBehavior searches _group, so the behavior is replaced by its counterpart in the
        // working copy that the pages modify.
        if (_editedBehavior != null)
            _editedBehavior = (IlvSingleBehavior) findBehavior(_editedBehavior);
        return next;
    }

    /**
     * Element of the working copy that matches a graphic selected in its manager, found while edit
     * traverses the original group.
     */
    IlvGroupElement _defaultElement;
    
    /**
     * For a graphic element whose graphic is selected in an IlvManager, computes the element's
     * path in the original group and resolves the same path in _group. Returns false once a match
     * is found, true otherwise.
     */
    public boolean preOrder(IlvGroupElement element) {
        if (element instanceof IlvGraphicElement) {
            IlvGraphic g = ((IlvGraphicElement) element).getGraphic();
            IlvGraphicBag bag = g.getGraphicBag();
            if ((bag instanceof IlvManager) &&
                ((IlvManager) bag).isSelected(g))
            {
                // Dealing with an object selected in an IlvManager.
                // Iterate over original group to find path of element.
                _defaultElement =
                    GroupUtils.getElement(_group,
                                          GroupUtils.getPath(_originalGroup,
                                                             element,
                                                             false),
                                          false);
                if (_defaultElement != null)
                    return false;
            }
        }
        return true;
    }

    public boolean postOrder(IlvGroupElement element) {
        return true;
    }

    /**
     * Prefers the selected element found during traversal, otherwise the first acceptable graphic
     * element of the working copy.
     */
    public IlvGroupElement getDefaultElement(ChooserContext vbExtension,
                                             Component component)
    {
        if (_defaultElement != null)
            return _defaultElement;
        return GroupUtils.getFirstAcceptableGraphicElement(_group,
                                                           vbExtension,
                                                           component);
    }

    /**
     * Derives a page name from _behaviorClassName, which must be set. For example
     * "IlvConditionBehavior" loses "Ilv" to give "ConditionBehavior", then "Behavior" to give
     * "Condition", and gets "Page" to give "ConditionPage". If no such page is registered, it
     * loads ilog.views.composer.prototypes.ConditionPage by reflection; any exception falls back
     * to a DefaultBehaviorPage. The new page is added so later lookups find it.
     */
    WizardPage getBehaviorPage() {
        String s = _behaviorClassName;
        int dot = s.lastIndexOf('.');
        if (dot >=0) s = s.substring(dot + 1);
        if (s.startsWith("Ilv")) s = s.substring(3);
        if (s.endsWith("Behavior")) {
            s = s.substring(0, s.length() - "Behavior".length());
        }
        s = s + "Page";
        WizardPage page = getPage(s);
        if (page == null) {
            try {
                page = (WizardPage)
                    Class.forName("ilog.views.composer.prototypes." + s).newInstance();
                addPage(page);
            } catch (Exception e) {
                page = new DefaultBehaviorPage(_behaviorClassName);
                addPage(page);
            }
        }
        return page;
    }

    /**
     * Returns the target of this wizard.
     */
    protected Object getTarget() {
        // Parameter getters and setters act on the edited behavior returned here.
        return getEditedBehavior();
    }

    /**
     * Returns the parameter names of the given class.
     */
    public String[] getParameterNames(String className) {
        return GroupUtils.getParameterNames(className);
    }

    private
        String[] getParameterNames(Class cl) {
        return GroupUtils.getParameterNames(cl);
    }
    
    /**
     * Sets the parameter <CODE>name</CODE> of the target and marks the wizard as modified when it was set.
     */
    public void setParameter(String name, Object value) {
        // The wizard is marked modified only when GroupUtils reports that the parameter was set.
        if (GroupUtils.setParameter(getTarget(), name, value))
            setModified(true);
    }

    /**
     * Returns the value of the parameter <CODE>name</CODE>.
     */
    public Object getParameter(String name) {
        return getParameter(getTarget(), name);
    }

    private
        Object getParameter(Object behavior, String name) {
        return GroupUtils.getParameter(behavior, name);
    }

    /**
     * Returns the value of the parameter <CODE>name</CODE>, with <CODE>def</CODE> as default.
     */
    public
        Object getParameter(String name, Object def) {
        return GroupUtils.getParameter(getTarget(), name, def);
    }

    /**
     * Searches the working copy, not the original group.
     */
    public IlvBehavior findBehavior(IlvBehavior behavior) {
        return GroupUtils.findBehavior(getGroup(), behavior);
    }

    /**
     * Created on the first call to showAssistant.
     */
    private PrototypeAssistant _assistant;
    /**
     * Read by finish, cancel and the assistant's check box; true by default.
     */
    boolean    _showAssistant = true;
    boolean    _expertUser = false;
    
    /**
     * The group that stays in the document and receives the changes at finish.
     */
    IlvGroup   _originalGroup;
    /**
     * Working copy made by edit; the pages change this one.
     */
    IlvGroup   _group;
    String     _property;
    JList      _behaviorList;
    DefaultListModel _behaviorListModel = new DefaultListModel();
    String     _behaviorClassName;
    int        _triggerProperty;
    IlvSingleBehavior  _editedBehavior;
    boolean            _editedBehaviorIsNew;
    String     _condition;
    String     _triggerExpression;
    String     _elseExpression;
    boolean    _interaction;
    boolean    _modified = false;
    /**
     * Set by edit and read by applyChanges to decide whether to fit the buffer to the group.
     */
    boolean    _fitBuffer;
    
    /**
     * Undo edit that swaps the live group's contents with a stored snapshot. If the contents were
     * A before the wizard and B after, undo copies A into the live group and stores B; redo copies
     * B back and stores A. The same steps therefore serve both directions, and any exception
     * becomes CannotUndoException or CannotRedoException.
     */
    static class PrototypeWizardEdit extends AbstractUndoableEdit {
        
        PrototypeWizardEdit(PrototypeWizard wizard,
                            IlvGroup original,
                            IlvGroup modifiedCopy,
                            IlvSingleBehavior behavior){
            this.wizard = wizard;
            _original = original;
            _modified = modifiedCopy;
            _behavior = behavior;
        }

        public void undo() throws CannotUndoException{
            // AbstractUndoableEdit.undo throws when the edit cannot be undone and otherwise
            // updates its undo/redo state before the contents are swapped.
            super.undo();
            try{
                // The live contents are copied before they are overwritten, so they become the
                // next snapshot.
                IlvGroup temp = (IlvGroup)_modified.copy();
                wizard.applyChanges(_modified,_original, _behavior);
                _original=temp;
            }catch(Exception ex){
                throw new CannotUndoException();
            }
        }

        public void redo() throws CannotRedoException{
            super.redo();
            try{
                IlvGroup temp = (IlvGroup)_modified.copy();
                wizard.applyChanges(_modified,_original, _behavior);
                _original=temp;
            }catch(Exception ex){
                throw new CannotRedoException();
            }
        }

        /**
         * Localized name used when the undo manager labels undo and redo.
         */
        public String getPresentationName(){
            return I18N.Get("PrototypeWizard_1774"+ 
                            "_Prototype_Wizard_Changes");
        }

        /**
         * Snapshot to apply next; it is swapped on each undo and redo.
         */
        IlvGroup _original;
        /**
         * The live group in the document, which applyChanges refills.
         */
        IlvGroup _modified;
        IlvSingleBehavior _behavior;
        private final PrototypeWizard wizard;
    }
    
    /**
     * Named int values in the range accepted by setTriggerProperty.
     */
    public static final int TriggerAny    = 0;
    public static final int TriggerColor  = 1;
    public static final int TriggerVisible = 2;

    private boolean _firstTime = true;
}
