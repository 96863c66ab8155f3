/*
 * Lets a document edit either one prototype or free groups held in an IlvGroupBag over its
 * manager, keeping the group tree in step with the graphics the manager gains and loses. Manager
 * events reach contentsChanged and selectionChanged. The _contentsChangedEnabled flag mutes the
 * first while code moves elements itself, and _undoLock stops the second from recording edits
 * while edits replay. Group, ungroup, delete and selection operations become Swing undoable edits
 * that act back on the buffer's fields. Saving a prototype writes a copy into its library file,
 * then reloads other open buffers that hold its instances from snapshots taken before the write.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvRecentFileList;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.swing.mdi.IlvInternalFrame;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectRemovedEvent;
import ilog.views.interactor.IlvMakeLinkInteractor;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvConnectInteractor;
import ilog.views.prototypes.IlvFileValueException;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGraphicGroup;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupException;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Buffers used to edit prototypes.
 */
public class GroupBuffer
    extends IlvGrapherDocument
    implements ManagerContentChangedListener
{
    /**
     * Built by ensureManager over the document's manager and set to null by documentClosing, so
     * every method that reads it must run between those two calls.
     */
    IlvGroupBag                 _groupBag;
    /**
     * The prototype under edit, or null when the buffer holds ordinary groups, in which case most
     * prototype branches below are skipped. For a prototype taken from a library this is a copy,
     * not the library's instance.
     */
    IlvPrototype                _prototype;
    /**
     * The library prototype the edited copy came from, or null for a prototype with no library.
     * writeIVLDocument replaces it with whatever savePrototype returns. updateOriginalPrototypes
     * may swap it for the same-named prototype of a newly registered library.
     */
    IlvPrototype                _original;
    /**
     * When false, contentsChanged only refreshes a connect interactor and returns, so the
     * prototype tree is not touched. Grouping, ungrouping, reloading and the undo edits clear it
     * while they move elements themselves.
     */
    boolean                     _contentsChangedEnabled = true;
    /**
     * True only while deleteSelection runs the superclass deletion; contentsChanged ignores the
     * removal of group frames at any other time.
     */
    boolean                     _deletingSelections;
    /**
     * Elements whose graphics left the manager during an adjusting sequence. An event of type 32
     * removes them all from the prototype, and reinserting a graphic first takes its element back
     * off this list.
     */
    Vector                      _toRemove         = new Vector();
    /**
     * Parallel to _removedElementGroups: entry i was removed from the group at entry i.
     * removeElement fills both, and deleteSelection empties both before each deletion and then
     * hands them to its undo edit.
     */
    Vector                      _removedElements  = new Vector();
    Vector                      _removedElementGroups
        = new Vector();
    /**
     * Set while an undo edit replays group selections, so selectionChanged does not record those
     * changes as new edits.
     */
    boolean                     _undoLock;
    /**
     * Property keys under which deleteSelection stores a graphic's layer and interactor before
     * deletion; DeleteGroupSelectionsEdit.undo reads them back.
     */
    private static final String _savedLayerProperty = "__saved_layer__";
    private static final String _savedInteractorProperty = "__saved_interactor__";

    /**
     * Last entry of the library chooser in beforeSaving; choosing it clears the path name instead
     * of pointing it at an existing library.
     */
    private final static String _newLibrary = I18N.Get("GroupBuffer_212_New_Library");  
    /**
     * Together these two flags cache the user's answer in isGraphLayoutAllowed, so the conversion
     * question is asked at most once per buffer.
     */
    private boolean alreadyAskedAnswer = false; 
    private boolean alreadyAsked = false;

    /**
     * The group bag can only be built after the superclass has created the manager. Both listeners
     * registered here are removed again in clean.
     */
    protected void ensureManager(Object resource) {
        super.ensureManager(resource);
        IlvManager mgr = getManager();
        _groupBag = new IlvGroupBag(mgr);
        mgr.addManagerTreeContentChangedListener(this);
        mgr.addManagerTreeSelectionListener(this);
    }

    public IlvPrototype getPrototype() {
        return _prototype;
    }

    /**
     * Listeners are removed before super.clean, and only when a manager exists, so a buffer whose
     * manager was never created can still be cleaned.
     */
    public void clean() {
        IlvManager mgr = getManager();
        if(mgr != null) {
            mgr.removeManagerTreeContentChangedListener(this);
            mgr.removeManagerTreeSelectionListener(this);
        }
        super.clean();
    }

    /**
     * Views without a manager view get no listener. Once the listener is added, switching that
     * view to a link-making interactor deselects every group in the bag.
     */
    public void viewInitialized(IlvJDocumentManagerView view) {
	if (view.getManagerView() == null)
	    return;
        view.getManagerView().addInteractorListener(
            new InteractorListener() {
                    public void interactorChanged(InteractorChangedEvent evt) {

                        if(evt.getNewValue() instanceof IlvMakeLinkInteractor) {
                            _groupBag.deSelectAllGroups(true);
                        }
                    }
                });
    }

    public ComposerPropertySheet getPropertySheet() {
        return PrototypesExtension.Get().getPropertySheet();
    }

    public IlvGroupBag getGroupBag() {
        return _groupBag;
    }

    /**
     * Reads the interactor of whichever view is active in the application, which need not be a
     * view of this buffer. Returns null when no view is active.
     */
    public IlvManagerViewInteractor getInteractor() {
        IlvJDocumentManagerView view = (IlvJDocumentManagerView)Composer.CONTEXT.getActiveView(true);
        return view==null?null:view.getManagerView().getInteractor();
    }

    /**
     * Sizes the active internal frame to the group's bounding box plus fixed allowances, and
     * shifts the active view so the box's top-left corner lands at (50, 50). Example: a box at
     * (200, 100) of size 300 by 80 gives a frame 420 wide and 230 high and a translation of (-150,
     * -50).
     */
    public void 
    fitToGroup(IlvGroup group) {
        IlvRect box = group.boundingBox(null);

        IlvViewContainer container = Composer.CONTEXT.getMainWindow().getActiveViewContainer();
        if(container instanceof IlvInternalFrame) {
            // Hack. In some ways this should be done after the toolkit has
            // updated the internal frame. The boxJump value is a hack.
            IlvInternalFrame frame = (IlvInternalFrame)container;
            Rectangle bounds = frame.getBounds();
            final int boxJump = 120; // approx of insets (title bar, etc.)
            frame.reshape(bounds.x, bounds.y, 
                          (int)box.width + boxJump, (int)box.height + 150);
        }
            
        ((IlvJDocumentManagerView)Composer.CONTEXT.getActiveView(true)).getManagerView().setTransformer(
                      new IlvTransformer(new IlvPoint(-box.x + 50, -box.y + 50)));

    }

    /**
     * Starts editing prototype <code>prototype</code>
     */
    public void
    editPrototype(IlvPrototype prototype) {
        // The frame is sized from the prototype as passed in, before any copy is made. A library
        // prototype is edited as a copy, so its library instance stays as it is until
        // writeIVLDocument saves the copy back. A prototype with no library is edited in place and
        // has no original.
        fitToGroup(prototype);

        if(prototype.getLibrary() != null) {
            // Make a copy to edit
            try {
                _prototype = (IlvPrototype)prototype.copy();
            } catch(IlvValueException ex) {
                error(I18N.Get("GroupBuffer_213_Could_not_copy_prototype___") + ex.getMessage());
                return;
            }
            _original = prototype;
            // Pointing the path at the library's URL makes a plain Save in beforeSaving go
            // straight to that library file without asking.
            setPathName(prototype.getLibrary().getURL());
        } else {
            _prototype = prototype;
            _original = null;
        }
        _groupBag.addGroup(_prototype);
        
        String path = "";
        // The title path is built only for file URLs, with slashes turned into the platform
        // separator. For example, a URL file part /libs/tanks.ivl becomes \libs\tanks.ivl where
        // the separator is a backslash.
        if(_original != null) {
            URL url = _original.getLibrary().getURL();
            if(url != null && url.getProtocol().equals("file")) {
                path = url.getFile().replace('/', File.separatorChar);
                path.lastIndexOf('.');
            }
        }
        
        setTitle(path);

        // No selection in the library
        _groupBag.setGroupSelectionEnabled(false);

        // The prototype starts unmodified; only later changes call needSaving(true).
        needSaving(false);
        getManager().setSelectionEventSource(null);
    }

    /**
     * Saves a prototype
     */
    public boolean
    writeIVLDocument(URL urlName, boolean documentOptions) {
        // Only a prototype buffer saving to a file URL writes anything here, and any other URL
        // returns false. A buffer without a prototype falls back to the superclass save.
        if(_prototype != null) {
            if(urlName != null && urlName.getProtocol().equals("file")) {
                String path = urlName.getFile().replace('/', File.separatorChar);
                try {
                    // Initial values whose names are not among the visible value names are removed
                    // before saving. Example: initial values a and b with visible names a and c
                    // remove b and keep a. A value exception ends this check but not the save.
                    String[] names = _prototype.getInitialValueNames();
                    // Fixes a problem occuring when some of the initial values are not visible,
                    // thus we remove it
                    if(names != null) {
                        String[] valueNames = _prototype.getValueNames(true); 
                        for(int i = 0; i < names.length; i++) {
                            boolean found = false;
                            for(int j = 0; j < valueNames.length; j++) {
                                if(valueNames[j].equals(names[i])) {
                                    found = true;
                                    break;
                                }
                            }
                            if(!found) {
                                _prototype.removeInitialValue(names[i]);
                            }
                        }
                    }
                } catch(IlvValueException ex) {
                    // ignore this
                }
                IlvPrototype copy;
                // We use a copy instead of _prototype itself in order to perform
                // potential merges
                IlvPrototype originalCopy = _original;
                try {
                    copy = (IlvPrototype)_prototype.copy();
                } catch(IlvValueException ex) {
                    error(I18N.Get("GroupBuffer_213_Could_not_copy_prototype___") + ex.getMessage());
                    return false;
                }
                // _original briefly holds the copy itself. originalCopy keeps the previous
                // original, so it can be restored when the save fails or returns nothing.
                _original = copy;
                // get a list of all documents, the editors of which need to reload
                // after the library is saved.
                Enumeration enumeration = getBuffersToReload(originalCopy);
                // now save the library
                PrototypesExtension ext = PrototypesExtension.Get();
                // The dependent buffers were snapshotted to temporary files just above, while
                // their instances still referred to the old prototype, so that step must come
                // before this one. savePrototype returns the prototype now held by the library. An
                // IOException restores the previous original and deletes every snapshot.
                try {
                    _original = ext.getPrototypePalette().
                        savePrototype(originalCopy, copy, path, this);
                } catch(IOException ex) {
                    _original = originalCopy;
                    for(; enumeration.hasMoreElements(); ) {
                        ((BufferToReload)enumeration.nextElement()).deleteTempFile();
                    }
                    ext.message(ex.getMessage(), true);
                    return false;
                }
                if(_original == null) {
                    // The save operation has been cancelled by the user
                    _original = originalCopy;
                    // Now delete the temporary files
                    for(; enumeration.hasMoreElements(); ) {
                        ((BufferToReload)enumeration.nextElement()).deleteTempFile();
                    }
                    message(I18N.Get("GroupBuffer_218_Save_cancelled"), false);
                    return false;
                } else {
                    // Reload all other documents
                    for(; enumeration.hasMoreElements(); ) {
                        ((BufferToReload)enumeration.nextElement()).reload();
                    }
                    // Reloading rebuilds the other buffers' groups from their snapshots.
                    // Afterwards, updateOriginalPrototypes points each buffer's _original at the
                    // prototype of the library currently registered under the same name.
                    updateOriginalPrototypes();
                    return true;
                }
            } else {
                // Cannot do that
                return false;
            }
        } else {
            return super.writeIVLDocument(urlName, documentOptions);
        }
    }

    // Once we rebuild all opened GroupBuffer's, the original prototypes need to be updated 
    // after a Save As operation
    private static void updateOriginalPrototypes() {
        // Each open GroupBuffer with an original looks up the library registered under its
        // original's library name. Only when that registered library is a different object is
        // _original replaced by that library's prototype of the same name. A read failure leaves
        // _original unchanged.
        IlvDocument[] docs = Composer.CONTEXT.getOpenDocuments();
        // The loop is bounded by the opened-document count, not by the array length.
        for(int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount(); i++) {
            if(docs[i] instanceof GroupBuffer) {
                GroupBuffer docBuffer = (GroupBuffer)docs[i];
                if(docBuffer._original != null) {
                    IlvPrototypeLibrary lib = docBuffer._original.getLibrary();
                    try {
                        IlvPrototypeLibrary ilibrary = IlvPrototypeLibrary.getLibrary(lib.getName());
                        if(ilibrary != lib) {
                            docBuffer._original = 
                                ilibrary.getPrototype(docBuffer._original.getName());
                        }
                    } catch(IlvReadFileException ex) {
                    }
                }
            }
        }
    }


    /**
     * Recovers the newly created library
     */
    protected boolean
    readIVLDocument(URL url) throws IOException, IlvReadFileException {
        // Returns whether the document should stay open: false only when the file brought in at
        // least one library but left neither a group nor a graphic object. A value error during
        // reading is reported, and the result is still true.
        boolean open        = true;
        try {
        
            super.readIVLDocument(url);

            // We must force every library to notify the PrototypesExtension
            // that it has been touched, in case a new libray is being loaded

            // If the document contains no group, close it, unless it already
            // contains graphic objects

            if(_groupBag != null) {
                // Every library found is reported to the palette, made its current library and
                // given this URL, so with several libraries the last one read ends up current. The
                // URL is also removed from the recent file list, and the document's MRU property
                // is set to false.
                Enumeration enumeration = _groupBag.getLibraries();
                if(enumeration != null && enumeration.hasMoreElements()) {
                    for(; enumeration.hasMoreElements(); ) {
                        IlvPrototypeLibrary lib = (IlvPrototypeLibrary)enumeration.nextElement();
                        if(lib != null) {
                            PrototypesExtension ext = PrototypesExtension.Get();
                            try {
                                // A RuntimeException here is swallowed so the remaining libraries
                                // are still processed.
                                ext.getPrototypePalette().libraryLoaded(lib, _groupBag);
                            } catch(RuntimeException ex) {
                                // In case more than two libraries are to be reoaded at the same
                                // time
                            }
                            ext.getPrototypePalette().setCurrentLibrary(lib);
                            lib.setURL(url);
                            IlvRecentFileList mru = Composer.CONTEXT.getRecentFileList();
                            if(mru != null) {
                                mru.removeRecentFileURL(url);
                            }
                            setProperty("MRU", Boolean.FALSE);

                        }
                    }

                    // Normal loading of a library of prototypes
                    if(!_groupBag.getGroups().hasMoreElements() &&
                       !getManager().getObjects().hasMoreElements())
                        open = false;
                }
            }
        } catch(IlvFileValueException ex) {
            // One warning line is shown for the file, then one for each value exception it
            // carries.
            message(I18N.Get("GroupBuffer_219_Warning__") + ex.getMessage(), true);
            IlvValueException[] values = ex.getValueExceptions();
            for(int i = 0; i < values.length; i++) {
                message(I18N.Get("GroupBuffer_p_58_-_") + values[i].getMessage(), true);
            }
        }
        return open;
    }

    /**
     * Calls Save As, and registers in the library - recovered here as in the Save As operation.
     */
    public boolean
    beforeSaving(boolean saveAs) {
        // Returns true only when the user cancels or closes a dialog, or gives a blank prototype
        // name. Every other path returns false, including buffers with no prototype. Apart from
        // the dialogs, its only effects are on the prototype name, the MRU property and the path
        // name.
        if(_prototype != null) {
            setProperty("MRU", Boolean.FALSE);
            PrototypesExtension ext = PrototypesExtension.Get();
            
            // A prototype still carrying NEW_PROTOTYPE_NAME is handled as never saved: the save
            // becomes a Save As, and the user is asked for a name, with the current name offered
            // as default.
            if(_prototype.getName().equals(NEW_PROTOTYPE_NAME)) {
                saveAs = true;
                String name =  (String)JOptionPane.showInputDialog(
                                                                   (JFrame)Composer.CONTEXT.getMainWindow(),
                                                                   I18N.Get("GroupBuffer_226_Enter_the_prototype_s_name_"),
                                                                   I18N.Get("GroupBuffer_227_Enter_Prototype_Name"),
                                                                   -1,
                                                                   null,
                                                                   null,
                                                                   _prototype.getName()
                                                                   );
                if(name == null || name.trim().equals("")) {
                    return true;
                }
                _prototype.setName(name);
                GroupPropertySheet sheet = (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
                // The property sheet tree is rebuilt only when it shows this very prototype, so
                // the new name appears there.
                if(sheet != null && _prototype == sheet.getEditedGroup()) {
                    sheet.rebuildTree(sheet.getTarget());
                }
            }

            // A plain Save of a buffer that already has a path keeps that path and asks nothing.
            if(!saveAs && getPathName() != null) {
                return false;
            }
            PrototypePalette pal = ext.getPrototypePalette();
            IlvPrototypeLibrary[] libs = pal.getLibraries();
            // With no libraries in the palette, no chooser is shown and the path stays unchanged.
            // Otherwise the list holds every library name plus _newLibrary. For libraries A and B
            // it is A, B, _newLibrary, with i ending at 2.
            if(libs.length > 0) {
                String[] list = new String[libs.length + 1];
                int i = 0;
                for(i = 0; i < libs.length; i++) {
                    list[i] = libs[i].getName();
                }
                list[i] = _newLibrary;
                JList chooser = new JList(list);
                if(pal.getCurrentLibrary() != null) {
                    chooser.setSelectedValue(pal.getCurrentLibrary().getName(), true);
                }

                Object[] message = { I18N.Get("GroupBuffer_228_Choose_a_library_to_save_the_prototype_to_"), chooser};
                Object[] options = { I18N.Get("GroupBuffer_229_OK"), I18N.Get("GroupBuffer_230_Cancel")};
                int value = JOptionPane.showOptionDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                                         message,
                                                         I18N.Get("GroupBuffer_231_Choose_Prototype_Library"),
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.PLAIN_MESSAGE,
                                                         null,
                                                         options,
                                                         null);
            
                // Only the first option counts as confirmation; Cancel or closing the dialog
                // returns true.
                if(value != JOptionPane.YES_OPTION) {
                    return true;
                }
                String name = (String)chooser.getSelectedValue();
                if(name == null) {
                    return true;
                }
                if(name.equals(_newLibrary)) {
                    // Create the library from a file chooser
                    setPathName(null);
                } else {
                    // Save the prototype in the selected library
                    IlvPrototypeLibrary lib = pal.getLibrary(name);
                    // A library whose URL is missing or not a file URL leaves the path name
                    // unchanged.
                    if(lib != null) {
                        URL url = lib.getURL();
                        if(url != null && url.getProtocol().equals("file")) {
                            setPathName(url);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Detaches the property sheet only when it is editing this buffer's prototype, leaving alone a
     * sheet that shows another buffer's group.
     */
    public void
    clearSheet() {
        if(_prototype != null) {
            GroupPropertySheet sheet = (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
            if(sheet != null && _prototype == sheet.getEditedGroup()) {
                sheet.setTarget(null);
                sheet.clearTree();
            }
        }
    }

    /**
     * Clears the property sheet and releases the edited prototype and group bag.
     */
    public void documentClosing() {
        // Runs first because clearSheet compares the sheet's group with _prototype, which is
        // cleared next. The group bag is detached from the manager before the superclass closes
        // the document.
        clearSheet();
        _prototype = null;
        _original = null;
        _groupBag.setManager(null);
        _groupBag = null;
        super.documentClosing();
    }


    /**
     * Removes the connections of the deleted elements and records the deletion for undo.
     */
    public void deleteSelection() {
        // When the prototype itself is selected, every object and group is deselected first. The
        // loop below and the superclass deletion then find nothing selected, and the prototype is
        // not deleted.
        if (_prototype != null && _groupBag.isSelected(_prototype))
        {
            getManager().selectAll(false);
            _groupBag.deSelectAllGroups(false);
        }
        IlvGraphicElement element;
        IlvGraphic graphic;
        IlvGroup group;
        
        // The flag lets contentsChanged act on group frames removed by the superclass deletion.
        // The two vectors are emptied so the undo edit holds only this deletion.
        _deletingSelections = true;
        _removedElements.setSize(0);
        _removedElementGroups.setSize(0);
        for(IlvGraphicEnumeration enumeration = getManager().getSelectedObjects();
            enumeration.hasMoreElements();) {
            graphic = enumeration.nextElement();
            element = IlvGraphicElement.getElement(graphic);
            if(element != null) {
                int layer = element.getLayer();
                // Layer and interactor are stored on the graphic, which the undo edit can still
                // reach after the element has left its group, so undo can restore both.
                element.getGraphic().setProperty(_savedLayerProperty, new Integer(layer));
                element.getGraphic().setProperty(_savedInteractorProperty, element.getInteractor());
                // Subscriptions that link the element, or every element of a selected group, to
                // the rest of the buffer are cut before its graphics go.
                deleteConnections(element);
            } else if(graphic instanceof IlvGroupFrame) {
                group = ((IlvGroupFrame)graphic).getGroup();
                if(group != null) {
                    deleteConnections(group);
                }
            }
        }
        // The superclass removals fire contentsChanged, whose removeElement calls fill
        // _removedElements and _removedElementGroups.
        super.deleteSelection();
        // Cleared before the undo edit is added. Unless the previous edit absorbs the new one,
        // Swing's undo manager offers that previous edit to the new edit's replaceEdit. That
        // method always accepts and keeps it, so one undo covers both.
        _deletingSelections = false;

        // The removed elements do not appear in the event object

        getUndoManager().addEdit(new DeleteGroupSelectionsEdit(this, this,
                                                               _removedElements, _removedElementGroups));
    }

    /** Cuts the selected group elements out of their parent groups.
     */
    public void cutSelection() {
        if (_prototype != null && _groupBag.isSelected(_prototype))
        {
            getManager().selectAll(false);
            _groupBag.deSelectAllGroups(false); // unselect all selected groups
        }
        super.cutSelection();
    }

    /** Copies the selected group elements into the internal clipboard.
     */
    public void copySelection() {
        if (_prototype != null && _groupBag.isSelected(_prototype))
        {
            getManager().selectAll(false);
            _groupBag.deSelectAllGroups(true);
        }
        super.copySelection();
    }

    /**
     * Both entry points share groupObjects. The flag only chooses which superclass grouping is
     * offered for plain graphics.
     */
    public void groupAsManager() {
        groupObjects(true);
    }

    public void groupAsSet() {
        groupObjects(false);
    }

    /**
     * Builds a new group from the selection. Plain graphics in a buffer without a prototype may go
     * to the superclass grouping instead, after a dialog. Otherwise each selected element leaves
     * its old parent and joins a new IlvGroup, which is placed under the group commonAncestor
     * returns or, without one, in the bag. Every move is recorded in one GroupEdit.
     */
    private void groupObjects(boolean manager) {
        IlvManager mgr = getManager();

        boolean setUserObject = true;
        Vector v = new Vector();
        IlvGraphicEnumeration enumeration
            = mgr.getSelectedObjects();
        // Check if we can create a group of groups
        while (enumeration.hasMoreElements()) {
            IlvGraphic graphic = enumeration.nextElement();
            if(graphic instanceof IlvGroupFrame) {
                setUserObject = false;
                v.addElement(((IlvGroupFrame)graphic).getGroup());
            } else {
                v.addElement(graphic);
            }
        }
        if(v.size() == 0) {
            // Nothing to do
            return;
        }
        // A prototype buffer always builds an IlvGroup
        if(_prototype != null) {
            setUserObject = false;
        }

        if(setUserObject) {
            String[] names = new String[] { 
                (manager ? "IlvGrapher" : "IlvGraphicSet"),
                "IlvGroup"
            };
                
            // Option 0 names the superclass kind and option 1 IlvGroup. Only a result of 1 builds
            // an IlvGroup. Closing the dialog returns JOptionPane.CLOSED_OPTION, which is -1, so
            // it falls through to the superclass grouping.
            int selection = JOptionPane.showOptionDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                                         I18N.Get("GroupBuffer_235_What_kind_of_group_do_you_want_?"),
                                                         I18N.Get("GroupBuffer_236_Group_Type"),
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE,
                                                         null,
                                                         (Object[])names,
                                                         names[1]
                                                         );

            // The default value is in second position = IlvGroup
            if(selection == 1) { // IlvGroup
                setUserObject = false;
            }
        }
        if(setUserObject) {
            // No support for prototypes here
            if(manager) {
                super.groupAsManager();
            } else {
                super.groupAsSet();
            }
            return;
        }

        // As we are going to remove elements from the group bag itself, we do not
        // want contentsChanged to react to it
        _contentsChangedEnabled = false;

        // New groups start with the name "unnamed", the same text as NEW_PROTOTYPE_NAME. The
        // contents flag stays off until the last line of the method.
        IlvGroup group = new IlvGroup("unnamed");
        IlvGroup common = null;
        GroupEdit groupEdit = new GroupEdit(this, true);
        // Paths inside the prototype are captured before any move, indexed like v. They are
        // compared with the paths after the move to rewrite behavior parameters. Entries stay null
        // for plain graphics that had no element.
        IlvGroupElement[]    protoElements = new IlvGroupElement[v.size()];
        String[]    protoPaths = new String[v.size()];
        for(int i = 0; i < v.size(); i++) {
            Object obj = v.elementAt(i);
            IlvGroupElement element;
            if(obj instanceof IlvGroup) {
                element = (IlvGroup)obj;
                if(_prototype != null) {
                    protoElements[i] = element;
                    protoPaths[i]    = GroupUtils.getPath(_prototype, element, 
                                                          false);
                }
                // A nested group leaves its parent, and that parent joins the running common
                // ancestor. A top-level group leaves the bag through removeGroup, which keeps its
                // children and fires no events.
                IlvGroup parent = (IlvGroup)element.getParent();
                if(parent != null) {
                    parent.removeElement(element);
                    groupEdit.addEdit(new ElementEdit(this,
                                                      parent, element, true));
                    if(common == null) {
                        common = parent;
                    } else {
                        common = commonAncestor(common, parent);
                    }
                } else {
                    removeGroup((IlvGroup)element);
                    groupEdit.addEdit(new ElementEdit(this,
                                                      null, element, true));
                }
            } else {
                element = IlvGraphicElement.getElement((IlvGraphic)obj);
                if(element != null) {
                    if(_prototype != null) {
                        protoElements[i] = element;
                        protoPaths[i]    = GroupUtils.getPath(_prototype,
                                                              element, false);
                    }
                    // For a graphic element, the parent feeds the common ancestor before the
                    // element leaves it. The undo record names that parent so undo can put the
                    // element back.
                    IlvGroup parent = (IlvGroup)element.getParent();
                    if(common == null) {
                        common = parent;
                    } else {
                        common = commonAncestor(common, parent);
                    }
                    parent.removeElement(element);
                    groupEdit.addEdit(new ElementEdit(this,
                                                      parent, element, true));
                } else {
                    // A graphic with no element gets a fresh IlvGraphicElement. It had no group to
                    // leave, so only its addition is recorded.
                    element = new IlvGraphicElement((IlvGraphic)obj);
                }
            }
            // element is now a group element even if obj is an IlvGraphic
            group.addElement(element);
            groupEdit.addEdit(new ElementEdit(this,
                                              group, element, false));
        }

        // The new group goes under the group commonAncestor returned for the old parents. When no
        // moved element had a parent, common stays null and the group joins the bag at top level.
        if(common != null) {
            common.addElement(group);
            groupEdit.addEdit(new ElementEdit(this,
                                              common, group, false));
        } else {
            _groupBag.addGroup(group);
            groupEdit.addEdit(new ElementEdit(this,
                                              null, group, false));
        }
        if(_prototype != null) {
            // Update the value paths
            GroupUtils.startUpdateBehaviorParameters(false);
            // Each moved element's behavior parameters are rewritten from its old path to its new
            // one between the start and end calls. The undoable edit those calls collected then
            // joins groupEdit. Groups emptied by the moves are removed afterwards, and each
            // removal is recorded too.
            for(int i = 0; i < v.size(); i++) {
                IlvGroupElement element = protoElements[i];
                String       old = protoPaths[i];
                String       current = GroupUtils.getPath(_prototype, element,
                                                          false);
                GroupUtils.updateBehaviorParameters(_prototype, 
                                                    old, current);
            }
            GroupUtils.endUpdateBehaviorParameters();
            groupEdit.addEdit(GroupUtils.
                              getUpdateBehaviorParametersUndoableEdit());
            removeEmptyGroups(_prototype, groupEdit);
            // Make sure that the property sheet is not editing some of the 
            // removed elements
            ComposerPropertySheet sheet = PrototypesExtension.Get().getPropertySheet();
            if(sheet != null && sheet instanceof GroupPropertySheet) {
                ((GroupPropertySheet)sheet).rebuildTree(group);
            }
        }
        // The compound edit is closed before it reaches the undo manager. The new group ends up
        // selected after everything else has been deselected.
        groupEdit.end();
        getUndoManager().
            addEdit(groupEdit);
        getManager().deSelectAll(true);
        _groupBag.selectGroup(group, true);
        _contentsChangedEnabled = true;
    }

    /**
     * Runs the superclass ungroup first, then dissolves the group of each selected group frame.
     * Its children move to the group's parent, or to the bag when it was top-level, and the group
     * leaves the hierarchy. Prototypes and prototype instances are refused with an error and
     * skipped. The moves form a GroupEdit whose replaceEdit takes the edit recorded before it, so
     * one undo reverts both steps.
     */
    public void unGroupObjects() {
        super.unGroupObjects();
        // need to check if there are elements into the groups to validate the
        // operation.
        IlvManager mgr = getManager();
        Vector v = new Vector();
        for(IlvGraphicEnumeration enumeration = mgr.getSelectedObjects();
            enumeration.hasMoreElements();) {
            IlvGraphic graphic = enumeration.nextElement();
            if(graphic instanceof IlvGroupFrame) {
                v.addElement(((IlvGroupFrame)graphic).getGroup());
            }
        }
        if(v.size() == 0) {
            return;
        }
        _contentsChangedEnabled = false;

        IlvGroup parent = null;
        IlvGroupElement element;
        Vector          elements = new Vector();
        Vector          protoElements = new Vector();
        Vector          protoPaths = new Vector();
        GroupEdit groupEdit = new GroupEdit(this, false);
        for(int i = 0; i < v.size(); i++) {
            IlvGroup group = (IlvGroup)v.elementAt(i);

            // Cannot ungroup prototypes and prototype instances
            if(group instanceof IlvPrototypeInstance) {
                error(I18N.Get("GroupBuffer_239_Cannot_ungroup_a_prototype_instance!"));
                continue;
            } else if(group instanceof IlvPrototype) {
                error(I18N.Get("GroupBuffer_240_Cannot_ungroup_a_prototype!"));
                continue;
            }
            // Children are copied out first because they are removed one by one further down.
            elements.setSize(0);
            Enumeration enumeration1 = group.getElements();
            while (enumeration1.hasMoreElements()) {
                elements.addElement(enumeration1.nextElement());
            }
            parent = (IlvGroup)group.getParent();
            for(int j = 0; j < elements.size(); j++) {
                element = (IlvGroupElement)elements.elementAt(j);
                if(_prototype != null) {
                    protoElements.addElement(element);
                    protoPaths.addElement(GroupUtils.getPath(_prototype, element, false));
                }
            }
            _groupBag.deSelectGroup(group, true);
            // Remove group, if required
            if(parent != null) {
                // Remove the group itself from the hierarchy
                parent.removeElement(group);
                groupEdit.addEdit(new ElementEdit(this,
                                                  parent, group, true));
            } else {
                // Forces subscriptions update
                removeGroup(group);
                groupEdit.addEdit(new ElementEdit(this,
                                                  null, group, true));
            }
            // Each child leaves the dissolved group. A child group of a top-level group joins the
            // bag. A graphic element of a top-level group is disposed, which leaves its graphic
            // with no group and records no undo step for it.
            for(int j = 0; j < elements.size(); j++) {
                element = (IlvGroupElement)elements.elementAt(j);
                // This will cause element to be removed from its parent too
                group.removeElement(element);
                groupEdit.addEdit(new ElementEdit(this,
                                                  group, element, true));
                if(parent != null) {
                    parent.addElement(element);
                    groupEdit.addEdit(new ElementEdit(this,
                                                      parent, element, false));
                } else {
                    if(element instanceof IlvGroup) {
                        _groupBag.addGroup((IlvGroup)element);
                        groupEdit.addEdit(new ElementEdit(this,
                                                          null, element, false));
                    } else if(element instanceof IlvGraphicElement) {
                        ((IlvGraphicElement)element).dispose();
                    }
                }
            }
        }
        // Unlike groupObjects, this method restores the flag before the path updates and the sheet
        // rebuild.
        _contentsChangedEnabled = true;
        if(_prototype != null) {
            GroupUtils.startUpdateBehaviorParameters(false);
            for(int i = 0; i < protoElements.size(); i++) {
                element = (IlvGroupElement)protoElements.elementAt(i);
                String       old = (String)protoPaths.elementAt(i);
                String       current = GroupUtils.getPath(_prototype, element, false);
                GroupUtils.updateBehaviorParameters(_prototype, old, current);
            }
            GroupUtils.endUpdateBehaviorParameters();
            groupEdit.addEdit(GroupUtils.getUpdateBehaviorParametersUndoableEdit());
            // Make sure that the property sheet is not editing some of the 
            // removed elements
            ComposerPropertySheet sheet = getPropertySheet();
            if(sheet != null && sheet instanceof GroupPropertySheet) {
                ((GroupPropertySheet)sheet).rebuildTree(null);
            }
        }
        groupEdit.end();
        getUndoManager().addEdit(groupEdit);
    }

    /**
     * Marks the selected groups whose frames became grapher nodes, and
     * reselects them.
     */
    public void convertNodes() {
        // After the superclass turns the selection into grapher nodes, each selected group whose
        // frame is now a node gets its grapherNode value set to true. A value exception there is
        // ignored.
        super.convertNodes();

        if(getManager() instanceof IlvGrapher) {
            IlvGroupBag bag = getGroupBag();
            IlvGrapher grapher = (IlvGrapher)getManager();
            Enumeration enumeration = null;

            Vector nodeGroups = new Vector();
            for(enumeration = bag.getSelectedGroups(); enumeration.hasMoreElements();) {
                IlvGroup current = (IlvGroup)enumeration.nextElement();
                IlvGroupFrame frame = current.getGroupFrame();
                if((frame != null) && grapher.isNode(frame)) {
                    try {
                        current.set("grapherNode", true);
                    } catch(IlvValueException ex) {
                        // Can't let it happen
                    }
                    nodeGroups.addElement(current);
                }
            }

            // Redraws are batched between initReDraws and reDrawViews while each node group is
            // deselected and selected again.
            getManager().initReDraws();
            // For every group selected as a node, we deselect/reselect it 


            for(int i = 0; i < nodeGroups.size(); i++) {
                IlvGroup current = (IlvGroup)nodeGroups.elementAt(i);

                // Need to forcefully remove and add the object, otherwise it 
                // is not redrawn properly
                bag.deSelectGroup(current, false);
                bag.selectGroup(current, true);
            }
            getManager().reDrawViews();
        }
    }

    /**
     * Offers three value source class names, with the last as default, and the chosen name also
     * names the new source. Without a prototype, the source joins the bag. With one, it joins the
     * group selected in the property sheet, or the prototype when the selection is not a plain
     * group. The sheet then shows the new source, and the buffer is marked modified.
     */
    void addValueSource() {
        String[] names = new String[] { 
            "IlvClockValueSource",
            "IlvRandomValueSource",
            "IlvValueSource"
        };
        String name = (String) 
            JOptionPane.showInputDialog(
                                        (JFrame)Composer.CONTEXT.getMainWindow(),
                                        I18N.Get("GroupBuffer_245_Select_value_source_type_"),
                                        I18N.Get("GroupBuffer_246_Add_Value_Source"),
                                        JOptionPane.PLAIN_MESSAGE,
                                        null,
                                        (Object[])names,
                                        names[2]
                                        );
	if (name == null)
	    return;
        // The object
        IlvValueSource source = (IlvValueSource)PrototypesExtension.Get().createObject(name, name);
        if(source == null) {
            return;
        }
        GroupPropertySheet sheet = 
            (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
        if(_prototype == null) {
            _groupBag.addValueSource(source);
        } else {
            // Find the selected group in the value tree if possible
            IlvGroup parent = _prototype;
            if(sheet != null) {
                Object obj = sheet.getSelectedObject();
                // A prototype instance is excluded as a target, so sources are not added inside an
                // instance from here.
                if((obj instanceof IlvGroup) && !(obj instanceof IlvPrototypeInstance)) {
                    parent = (IlvGroup)obj;
                }
            }
            parent.addElement(source);
            elementAdded(source);
        }
        if(sheet != null) {
            sheet.setTarget(source);
        }
        needSaving(true);
        // An active connect interactor is refreshed after the change.
        if(getInteractor() instanceof IlvConnectInteractor) {
            ((IlvConnectInteractor)getInteractor()).refresh();
        }
    }

    /**
     * Deleting a value source deeply modify the prototype, thus all
     * instances become obsolete. For that reason we unsubscribe
     * all instances.
     */
    void deleteValueSource() {
        // Without a prototype, the user picks a bag source by name. With one, the source must be
        // the object selected in the property sheet; otherwise an error is shown and nothing
        // changes. The chosen source leaves its container, gets state 1 and loses its
        // subscriptions.
        IlvValueSource source = null;
        if(_prototype == null) {
            Vector v = new Vector();
            for(Enumeration enumeration = _groupBag.getValueSources();
                enumeration.hasMoreElements();) {
                v.addElement(((IlvValueSource)enumeration.nextElement()).getName());
            }
            Object[] names = new Object[v.size()];
            v.copyInto(names);
            String name = (String) 
                JOptionPane.showInputDialog(
                                            (JFrame)Composer.CONTEXT.getMainWindow(),
                                            I18N.Get("GroupBuffer_248_Select_value_source_to_delete_"),
                                            I18N.Get("GroupBuffer_249_Delete_Value_Source"),
                                            JOptionPane.PLAIN_MESSAGE,
                                            null,
                                            names,
                                            null
                                            );
            if(name == null) { // Cancel
                return;
            }
            source = _groupBag.getValueSource(name);
            if(source == null) {
                error(I18N.Get("GroupBuffer_250_Cannot_find_value_source_") + name);
                return;
            }
            _groupBag.removeValueSource(source);
        } else {
            GroupPropertySheet sheet = 
                (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
            if(sheet != null) {
                Object obj = sheet.getSelectedObject();
                if(!(obj instanceof IlvValueSource)) {
                    error(I18N.Get("GroupBuffer_251_Select_a_value_source_in_the_prototype_inspector"));
                    return;
                }
                source = (IlvValueSource )obj;
            }
            IlvGroup parent = (IlvGroup)source.getParent();
            parent.removeElement(source);
            elementRemoved(source);
        }
        if(source != null) {
            source.setState(1);
        }
        needSaving(true);
        // Subscriptions are cut after the source has left its parent, and an active connect
        // interactor is refreshed last.
        deleteConnections(source);
        if(getInteractor() instanceof IlvConnectInteractor) {
            ((IlvConnectInteractor)getInteractor()).refresh();
        }
    }

    /**
     * Cuts subscriptions in both directions between the element's subtree and every top-level
     * group and value source of the bag. Then it drops the prototype's subscriptions to itself
     * whose prototype or element path lies below the element.
     */
    private void deleteConnections(IlvGroupElement element) {
        deleteConnections(_groupBag.getGroups(), element);
        deleteConnections(_groupBag.getValueSources(), element);
        
        // Delete possible refs from the prototype itself
        IlvPrototype prototype = getPrototype();
        if(prototype != null) {
            IlvGroupElement[] subscribers = prototype.getSubscribers();
            if(subscribers != null) {
                for(int i =0; i < subscribers.length; i++) {
                    if(subscribers[i] == prototype) {
                        String[] values = prototype.getSubscriptionValues(prototype);
                        if(values != null) {
                            try {
                                String myPath = element.getRelativePath(prototype);
                                // Match values lying below the element's path
                                for(int k = 0; k < values.length; k+=2) {
                                    // values holds pairs, prototype value then element value,
                                    // hence the step of 2. Only paths strictly below myPath match.
                                    // With myPath g1, the path g1.x matches, while g1 itself and
                                    // g10.x do not, since the character right after g1 must be a
                                    // dot. A path error ends the scan, and subscriptions already
                                    // removed stay removed.
                                    String prototypeValue = values[k];
                                    String elementValue   = values[k + 1];
                                    if((prototypeValue.startsWith(myPath) && 
                                        (prototypeValue.length() > myPath.length()) && 
                                        (prototypeValue.charAt(myPath.length()) == '.'))
                                       ||
                                       (elementValue.startsWith(myPath)  && 
                                        (elementValue.length() > myPath.length()) && 
                                        (elementValue.charAt(myPath.length()) == '.'))) {
                                        prototype.unsubscribe(prototype, prototypeValue, elementValue);
                                    }
                                }
                            } catch(IlvGroupException ex) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each top-level element, every node of its subtree is paired with every node of the
     * element's subtree, and both unsubscribe from each other with null value names. With m and n
     * nodes this makes 2·m·n calls. Exceptions are swallowed so one failed pair does not stop the
     * rest. Every callback returns true, so both traversals visit all nodes.
     */
    private void deleteConnections(Enumeration enumeration, final IlvGroupElement element) {
        for(; enumeration.hasMoreElements();) {
            final IlvGroupElement ge = (IlvGroupElement)enumeration.nextElement();
            ge.traverse(new IlvGroupTraverser() {
                    public boolean preOrder(final IlvGroupElement ge1) {
                        element.traverse(new IlvGroupTraverser() {
                                public boolean preOrder(IlvGroupElement ge2) {
                                    try {
                                        ge1.unsubscribe(ge2, null, null);
                                    } catch(Exception ex) {
                                        // Do nothing
                                    }
                                    try {
                                        ge2.unsubscribe(ge1, null, null);
                                    } catch(Exception ex) {
                                        // Do nothing
                                    }
                                    return true;
                                }
                                public boolean postOrder(IlvGroupElement ge) {
                                    return true;
                                }
                            });
                        return true;
                    }
                    public boolean postOrder(IlvGroupElement ge) {
                        return true;
                    }
                });
        }
    }

    /**
     * Returns group2 when it lies on group1's parent chain. Failing that, the search climbs
     * group1's chain to its end before climbing group2's. Example: with P holding A, and A holding
     * B and C, commonAncestor(B, C) returns P, not A. Null is returned when the chains never meet.
     */
    private IlvGroup commonAncestor(IlvGroup group1, IlvGroup group2) {
        IlvGroup result;

        if(group1 == group2) {
            return group1;
        } else if((group1 == null) || (group2 == null)) {
            return null;
        } else {
            result = commonAncestor((IlvGroup)group1.getParent(), group2);
            if(result != null) {
                return result;
            }
            result = commonAncestor(group1, (IlvGroup)group2.getParent());
            if(result != null) {
                return result;
            }
            return null;
        }
    }

    /**
     * Does not fire events!
     */
    private void removeGroup(IlvGroup group) {
        // The group leaves the bag with its children intact: they are detached, the group is
        // removed, and they are added back. The removed group still holds its children, so undo
        // can return it to the bag through addGroup.
        Vector elements = new Vector();
        // Make a copy since the enumeration enumerates directly the vector
        Enumeration enumeration = group.getElements();
        while (enumeration.hasMoreElements()) {
            elements.addElement(enumeration.nextElement());
        }

        // Do not cause the elements to be removed from their parent.

        for(int i = 0; i < elements.size(); i++) {
            group.removeElement((IlvGroupElement)elements.elementAt(i));
        }
        _groupBag.removeGroup(group);
        // But set the elements within the parent so that no update occurs
        for(int i = 0; i < elements.size(); i++) {
            group.addElement((IlvGroupElement)elements.elementAt(i));
        }
    }

    /**
     * Check for "empty" groups and remove them (NOT THE TOP LEVEL GROUPS).
     * Each removal is recorded in the given edit.
     */
    private void removeEmptyGroups(IlvGroup top, final GroupEdit edit) {
        // Each pass traverses from top. On finding a group with no elements, it removes that group
        // from its parent, records the removal and stops. As used here, stopping makes traverse
        // return false, which starts another pass over the changed tree. A pass that finds no
        // empty group ends the loop. Removing a child can empty its parent, which a later pass
        // then removes.
        boolean all = true;
        while(all) {
            all = !top.traverse(new IlvGroupTraverser() {
                    public boolean preOrder(IlvGroupElement ge) {
                        if(ge instanceof IlvGroup) {
                            IlvGroup group = (IlvGroup)ge;
                            if(!group.getElements().hasMoreElements()) {
                                // Remove this one
                                IlvGroup parent = (IlvGroup)group.getParent();
                                if(parent != null) {
                                    parent.removeElement(ge);
                                    edit.addEdit(new ElementEdit(GroupBuffer.this, 
                                                                 parent, ge, true));
                                }
                        
                                return false;
                            }
                        }
                        return true;
                    }
                    public boolean postOrder(IlvGroupElement ge) {
                        return true;
                    }
                });
        }
    }

    /**
     * For a prototype buffer, the title reads library name, a dot and prototype name, then a
     * separator text and the path or Untitled. Example: prototype valve from library pumps gives
     * pumps.valve, the separator, then the path passed in.
     */
    public void setTitle(String name) {
        if(_prototype != null) {
            String subName = _prototype.getName();
            if(_original != null && _original.getLibrary() != null) {
                subName = _original.getLibrary().getName() + "." + subName;
            }
            super.setTitle(subName + I18N.Get("GroupBuffer_p_73____")
                           + (name != null ? name : "Untitled"));
        } else {
            super.setTitle(name);
        }
    }

    /**
     * Snapshot of another buffer, taken before a library save. The constructor writes the buffer's
     * manager to a temporary file at once. reload later clears the buffer and reads that file
     * back, and deleteTempFile discards the file when the save does not go through.
     */
    class BufferToReload {
        GroupBuffer _buffer;
        File        _tmpFile;

        BufferToReload(GroupBuffer buffer) {
            // ) Save buffer in a temporary file
            // ) Remove all groups from the managers
            // ) Set _contentsChangedEnabled to false
            // ) Read file
            // ) Restore _contentsChangedEnabled to true

            // 1) saving
            _buffer = buffer;
            try {
                // Any failure while writing is reported, the partial file is deleted and _tmpFile
                // is set to null, so reload and deleteTempFile then do nothing.
                _tmpFile = GroupUtils.createTempFile(_buffer.getPathName());
                _buffer.message(I18N.Get("GroupBuffer_257_Saving_buffer_") + _buffer.getPathName()
                                + I18N.Get("GroupBuffer_p_76_____"), false);
                FileOutputStream stream = new FileOutputStream(_tmpFile);
                try {
                    _buffer.getManager().write(stream);
                } finally {
                    stream.close();
                }
            } catch(Exception ex) {
                _buffer.error(I18N.Get("GroupBuffer_259_Cannot_save_")
                              + _buffer.getPathName()
                              + I18N.Get("GroupBuffer_p_77____")
                              + ex.getMessage());
                if(_tmpFile != null) {
                    _tmpFile.delete();
                }
                _tmpFile = null;
            }
        }

        void reload() {
            if(_tmpFile == null) {
                return;
            }
            try {
                _buffer.message(I18N.Get("GroupBuffer_261_Reloading_buffer_") + _buffer.getPathName()
                                + I18N.Get("GroupBuffer_p_78_____"), false);
                IlvManager manager = _buffer.getManager();
                IlvGroupBag groupBag = _buffer.getGroupBag();
                // The flag and contents adjusting stay set for the whole clear-and-read, so the
                // buffer's contentsChanged does not move deleted or reread graphics into its
                // prototype.
                _buffer._contentsChangedEnabled = false;
                manager.setContentsAdjusting(true);
                manager.initReDraws();
                groupBag.removeAllGroups();
                groupBag.removeAllValueSources();

                manager.deleteAll(true);
                try {
                    // Value errors in the snapshot are ignored so the rest of the file still
                    // loads.
                    manager.read(_tmpFile.getAbsolutePath());
                } catch(IlvFileValueException ex) {
                    // nothing
                }
                manager.reDrawViews();
                manager.setContentsAdjusting(false);
                _buffer._contentsChangedEnabled = true;
                // After the reading, the former buffer._prototype is no longer valid
                // A new instance has been created, so we get it back
                if(_buffer._prototype != null) {
                    _buffer._prototype = (IlvPrototype)groupBag.getGroups().nextElement();
                }
                // Undo history is discarded, since the groups its edits hold were just replaced by
                // the reread ones.
                _buffer.getUndoManager().discardAllEdits();
            } catch(Exception ex) {
                // On failure the flags are restored by hand and an error is shown. The finally
                // block deletes the snapshot on both success and failure.
                _buffer.getManager().setContentsAdjusting(false);
                _buffer._contentsChangedEnabled = true;
                _buffer.error(I18N.Get("GroupBuffer_263_Cannot_reload_")
                              + _buffer.getPathName()
                              + I18N.Get("GroupBuffer_p_79____")
                              + ex.getMessage());
                return;
            } finally {
                _tmpFile.delete();
                _tmpFile = null;
            }
        }

        void deleteTempFile() {
            if(_tmpFile != null) {
                _tmpFile.delete();
                _tmpFile = null;
            }
        }
    }

    /**
     * Snapshots every open GroupBuffer whose top-level groups contain, at any depth, an instance
     * of the given prototype. The traversal stops at the first such instance, which makes traverse
     * return false. Each match becomes a BufferToReload, whose constructor writes the snapshot
     * immediately. A null prototype gives an empty enumeration.
     */
    private Enumeration getBuffersToReload(final IlvPrototype prototype) {
        Vector v = new Vector();
        if(prototype == null) {
            return v.elements();
        }
        IlvDocument[] docs = Composer.CONTEXT.getOpenDocuments();
    nextDocument:
        for(int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount(); i++) {
            if(docs[i] instanceof GroupBuffer) {
                GroupBuffer docBuffer = (GroupBuffer)docs[i];
                boolean found = false;
                for(Enumeration enumeration = docBuffer.getGroupBag().getGroups();
                    enumeration.hasMoreElements();) { // top level groups loop
                    if(!((IlvGroup)enumeration.nextElement()).traverse(new IlvGroupTraverser() {
                            public boolean preOrder(IlvGroupElement element) {
                                if(element instanceof IlvPrototypeInstance) {
                                    if(((IlvPrototypeInstance)element).getPrototype()
                                       == prototype) {
                                        return false;
                                    }
                                }
                                return true;
                            }
                            public boolean postOrder(IlvGroupElement element) {
                                return true;
                            }
                        })) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    // Buffers with no matching instance are skipped through the labeled continue.
                    continue nextDocument;
                }
                v.addElement(new BufferToReload(docBuffer));
            }
        }
        return v.elements();
    }

    /**
     * We broadcast connections update messages when groups are selected.
     * We also maintain a list of removed groups, because of a strange behaviour
     * where the event object does not contain all the removed elements.
     * No value source is recreated when its graphic frame is removed.
     */
    public void contentsChanged(ManagerContentChangedEvent evt) {
        // Every event first refreshes an active connect interactor. The prototype tree is then
        // updated only in a prototype buffer with the flag on, from the three event types handled
        // below.
        if((getInteractor() instanceof IlvConnectInteractor)) {
            ((IlvConnectInteractor)getInteractor()).refresh();
        }
        // Otherwise the event ends here; none of the inner branches changes anything.
        if(_prototype == null || !_contentsChangedEnabled) {
            if((evt.getType() == 1) &&
               (((ObjectInsertedEvent)evt).getGraphicObject() instanceof IlvGroupFrame)) {
                // Means that new groups can be added in the group tree, do nothing
            } else if((evt.getType() == 2) &&
                      (((ObjectRemovedEvent)evt).getGraphicObject() instanceof IlvGroupFrame)) {
                // Do nothing
            } else if(evt.getType() == 32) {
                // Do nothing
            }
            return;
        }

        
        // Type 1 carries an ObjectInsertedEvent. A new group frame is ignored, and an inserted
        // graphic is made part of the prototype as chosen below.
        if(evt.getType() == 1) {
            IlvGraphic target = ((ObjectInsertedEvent)evt).getGraphicObject();
            if(target instanceof IlvGroupFrame) {
                // This has to be a new group
                // Do nothing
                return;
            }
            IlvGraphicElement element = IlvGraphicElement.getElement(target);
            if(_toRemove.contains(element)) {
                // We are just reverting the deletion of an element part of our
                // prototype; so we put it back in
                _toRemove.removeElement(element);
                return;
            }
            // Three cases pick what joins the prototype. An element inside another tree brings
            // that tree's whole top group, taken out of the bag. An element without a parent joins
            // alone. A graphic with no element gets a new one. An element already under the
            // prototype leaves el null, and nothing is added.
            IlvGroupElement el = null;
            if(element != null && element.getParent() != null) {
                IlvGroup group = (IlvGroup)element.getParent();
                IlvGroup top = group.getTopGroup();
                if(top != _prototype) {
                    el = top;
                    // We need to remove it from the current group bag
                    removeGroup(top);
                }
            } else if(element != null) {
                // In any case, insert the group or object into the library
                // WARNING: the element can not necessarily have a parent
                // for example if it was multiselected in palette
                el = element;
            } else {
                // Create a new IlvGraphicElement
                el = new IlvGraphicElement(target);
            }
            if(el != null) {
                // The prototype is deselected around the addition and reselected only if it was
                // selected before.
                boolean selected = _groupBag.isSelected(_prototype);
                // Otherwise an error occurs - as there are two objects in the manager
                // the temporary one has to be remove
                _groupBag.deSelectGroup(_prototype, true);
                _prototype.addElement(el);
                elementAdded(el);
                if(selected) {
                    _groupBag.selectGroup(_prototype, true);
                }
            }
        } else if(evt.getType() == 2) {
            // Type 2 carries an ObjectRemovedEvent. Frames are handled only during
            // deleteSelection. Other graphics are removed from the prototype at once, or queued
            // when the event is adjusting.
            IlvGraphic target = ((ObjectRemovedEvent)evt).getGraphicObject();
            if(target instanceof IlvGroupFrame) {
                // Means that this group has to be deleted
                if(!_deletingSelections) {
                    // Do nothing
                    return;
                }
                // When deleting all, the prototype is removed
                if(_prototype.getGroupFrame() != target) {
                    // Another group's frame removed during deleteSelection deletes that group only
                    // when it has no elements, either at once or, while adjusting, through the
                    // queue.
                    IlvGroup group = ((IlvGroupFrame)target).getGroup();
                    if(!group.getElements().hasMoreElements()) {
                        // Deleting this one
                        if(evt.isAdjusting()) {
                            _toRemove.addElement(group);
                        } else {
                            removeElement(group);
                        }
                    }
                } else {
                    // We need to reinsert the group frame which is now removed
                    getManager().addObject(_prototype.getGroupFrame(), false);
                    // The prototype's own frame is put back and selected again, so deleting
                    // everything does not delete the prototype.
                    getManager().setSelected(_prototype.getGroupFrame(), true, true);
                }
            } else {
                IlvGraphicElement element = IlvGraphicElement.getElement(target);
                if(element != null) {
                    // Only the outmost removed container is removed from the
                    // prototype, see removeElement
                    if(evt.isAdjusting()) {
                        _toRemove.addElement(element);
                    } else {
                        removeElement(element);
                    }
                }
            }
        } else if(evt.getType() == 32) {
            // Type 32 empties the queue in insertion order, then clears it. removeElement may take
            // out an enclosing group instead of the queued element.
            if(_toRemove.size() == 0) {
                return;
            }
            for(int i = 0; i < _toRemove.size(); i++) {
                removeElement((IlvGroupElement)_toRemove.elementAt(i));
            }
            _toRemove.setSize(0);
        }
    }

    /**
     * Climbs from the element while the enclosing group has no graphic left in the manager,
     * stopping below the prototype. It then removes the highest such element from its parent and
     * records the pair for undo. Example: prototype P holds group G with graphics a and b; once
     * both are gone, removing a takes G out of P as one element. An element with no parent is left
     * as is.
     */
    private void removeElement(IlvGroupElement element) {
        IlvGroup parent = (IlvGroup)element.getParent();
        // Walk up while the whole enclosing group is removed, stopping at the prototype
        while(parent != null && !(parent instanceof IlvPrototype) && wholeGroupIsRemoved(parent)) {
            element = parent;
            parent  = (IlvGroup)parent.getParent();
        } 
        if(parent != null) {
            // If we are removing a whole group at once, only the outmost
            // group has to be removed, with its whole content
            parent.removeElement(element);
            _removedElements.addElement(element);
            _removedElementGroups.addElement(parent);
            elementRemoved(element);
        }
    }

    /**
     * Returns true if the whole group is removed.
     */
    private boolean wholeGroupIsRemoved(IlvGroup group) {
        // True when no graphic element in the subtree is still managed; the traversal stops at the
        // first managed graphic. A subtree with no graphic elements at all counts as removed.
        return group.traverse(new IlvGroupTraverser() {
                public boolean preOrder(IlvGroupElement element) {
                    if(element instanceof IlvGraphicElement) {
                        if(getManager().
                           isManaged(((IlvGraphicElement)element).getGraphic())) {
                            return false;
                        }
                    }
                    return true;
                }
                public boolean postOrder(IlvGroupElement element) {
                    return true;
                }
            });
    }

    /**
     * Both hooks mark the buffer modified for any buffer, but they notify a GroupPropertySheet
     * only for a prototype buffer.
     */
    private void elementAdded(IlvGroupElement element) {
        needSaving(true);
        if(_prototype == null) {
            return;
        }
        ComposerPropertySheet sheet = getPropertySheet();
        if(sheet != null && sheet instanceof GroupPropertySheet) {
            ((GroupPropertySheet)sheet).elementAdded(_prototype, element);
        }
    }

    private void elementRemoved(IlvGroupElement element) {
        needSaving(true);
        if(_prototype == null) {
            return;
        }
        ComposerPropertySheet sheet = getPropertySheet();
        if(sheet != null && sheet instanceof GroupPropertySheet) {
            ((GroupPropertySheet)sheet).elementRemoved(_prototype, element);
        }
    }

    public IlvPrototype getEditedPrototype() {
        return _prototype;
    }

    public IlvPrototype getOriginalPrototype() {
        return _original;
    }

    /**
     * The undo edits save this flag, clear it while they replay, and restore the saved value
     * afterwards instead of forcing it on.
     */
    public void setContentsChangedEnabled(boolean enabled) {
        _contentsChangedEnabled = enabled;
    }

    public boolean isContentsChangedEnabled() {
        return _contentsChangedEnabled;
    }

    void error(String message) {
        PrototypesExtension.Get().error(message);
    }

    void warning(String message) {
        PrototypesExtension.Get().warning(message);
    }

    void message(String message, boolean onTop) {
        PrototypesExtension.Get().message(message, onTop);
    }

    // We override the layouts of the superclass to handle prototypes when 
    // an IlvGrapher is to be edited
    public boolean isGraphLayoutAllowed() {
        // Any group in the bag counts, prototype or not. The question is asked at most once per
        // buffer, and the first answer is reused. A yes converts the groups present now, and a no
        // refuses the layout. An empty bag allows the layout without asking.
        if (nonGraphicProtosPresent()) {
            boolean result;
            if (alreadyAsked) 
                result = alreadyAskedAnswer;
            else {
                alreadyAsked = true;
                result = askIfWeMustConvert();
                alreadyAskedAnswer = result;
            }
            if (result) {
                convertProtosToGraphics();
            }
            return result;
        }
        return true;
    }

  
    /**
     * Returns true only for the Yes option; No or closing the dialog returns false.
     */
    boolean askIfWeMustConvert(){
        // Ask for a conversion of prototypes to graphics before the layout

        String[] message = {I18N.Get("PrototypesExtension_700_Convert_Prototypes_To_Graphics_For_layout___")};
        int res = JOptionPane.showConfirmDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                                message,
                                                I18N.Get("PrototypesExtension_701_Convert_All_Prototypes_To_Graphic_Objects"),
                                                JOptionPane.YES_NO_OPTION);
        if(res == JOptionPane.YES_OPTION) {
            return true;
        } 
        return false;
    }

    /**
     * Replaces every top-level group of the bag with an IlvGraphicGroup built from it, placed at
     * the grapher's insertion layer. Links attached to grapher nodes inside the group are detached
     * and lose the ends that pointed at those nodes. They are then attached again to the new
     * graphic group.
     */
    void convertProtosToGraphics(){
        // Go through all groups and convert them
        boolean undoStored = false;
        
        IlvGroupBag groupBag = getGroupBag();
        final IlvGrapher grapher = (IlvGrapher)getManager();
        Enumeration groups = groupBag.getGroups();
        final Vector nodes = new Vector();
        Vector v = new Vector();
        // Groups are copied out first because each one is removed from the bag inside the loop.
        while(groups.hasMoreElements())
            v.add(groups.nextElement());
        // The groups leave the group bag whole: contentsChanged must not take their graphics
        // out of the edited prototype, nor put the new graphic groups in it
        boolean cel = _contentsChangedEnabled;
        _contentsChangedEnabled = false;
        
        for (int j = 0; j < v.size(); j++) {
            // undoStored only records that at least one group was converted. It leads to marking
            // the document modified and redrawing, and no undo edit is stored.
            if (!undoStored) {
                undoStored = true;
            }
            IlvGroup group = (IlvGroup)v.get(j);
            nodes.clear();
            group.traverse(new IlvGroupTraverser() {
                    public boolean preOrder(IlvGroupElement element) {
                        if (element instanceof IlvGraphicElement) {
                            IlvGraphic g = ((IlvGraphicElement)element).getGraphic();
                            if (grapher.isNode(g))
                                nodes.add(g);
                        }
                        return true;
                    }
                    
                    public boolean postOrder(IlvGroupElement element) {
                        return true;
                    }
                });
            int layer = grapher.getInsertionLayer();
            Vector linkImages = new Vector();
            // i) disconnect all nodes,
            // ii) remove IlvLinkImages, and store them again
            for (int i = 0; i < nodes.size(); i++) {
                IlvGraphic g = (IlvGraphic)nodes.get(i);
                Vector connected = new Vector();
                for(IlvGraphicEnumeration enumeration = grapher.getLinks(g);
                    enumeration.hasMoreElements();) {
                    connected.add(enumeration.nextElement());
                }
                for (int k = 0; k < connected.size(); k++){
                    IlvLinkImage link = (IlvLinkImage)connected.get(k);
                    grapher.removeLink(link, false);
                    // Each end that pointed at this node is cleared, and an end at another node is
                    // kept. Example: a link from node n in the group to m outside becomes, after
                    // reattachment, a link from the new graphic group to m.
                    if(link.getFrom() == g) {
                        link.setFrom(null);
                    }
                    if(link.getTo() == g) {
                        link.setTo(null);
                    }
                    linkImages.add(link);
                }
                
            }
            groupBag.removeGroup(group);
            IlvGraphicGroup inst = new IlvGraphicGroup(group);
            // A group holding at least one grapher node becomes a node itself; otherwise it is
            // added as a plain object.
            if(nodes.size() != 0)
                grapher.addNode(inst, layer, false);
            else 
                grapher.addObject(inst, layer, false);
            for (int k = 0; k < linkImages.size(); k++){
                IlvLinkImage ll = (IlvLinkImage)linkImages.get(k);
                if(ll.getFrom() == null) ll.setFrom(inst);
                if(ll.getTo() == null) ll.setTo(inst);
                grapher.addLink(ll, false);
            }
        }
        _contentsChangedEnabled = cel;
        if(undoStored) {
            setModified(true);
            grapher.reDraw();
            
        }
    }
    
    /**
     * Counts every top-level group in the bag, so ordinary groups count as well as prototypes.
     */
    boolean nonGraphicProtosPresent(){
        return getGroupBag().getGroupCount() != 0;
    }

    // When an undo has been performed, and the selection occurs afterwards, we 
    // have to store an undo command for it.

    // We want to add undo operations for the group selections/deselections.
    public void selectionChanged(ManagerSelectionChangedEvent event) {
        // Records a selection edit only for group frames, only outside undo replay, and only when
        // an active document exists and the undo manager can already undo. That edit's replaceEdit
        // always accepts, so unless the previous edit absorbs it, the new edit takes the previous
        // one's place and wraps it.
        super.selectionChanged(event);
        if(_undoLock) {
            return;
        }
        if((event.getGraphic() instanceof IlvGroupFrame)
           && (Composer.CONTEXT.getActiveDocument(true) != null) && getUndoManager().canUndo()) {
            IlvGroupFrame f = (IlvGroupFrame)event.getGraphic();
            boolean selected = event.getManager().isSelected(event.getGraphic());
            getUndoManager().addEdit(new UndoableGroupSelectionEdit(this, this,
                                                                    f.getGroup(), f, selected));
        }
    }

    void needSaving(boolean saving) {
        setModified(saving);
    }

    /**
     * Undo record for one element entering or leaving a group, or the bag when the group is null.
     * _remove tells which: undo runs the opposite move, and redo repeats it. Example:
     * ElementEdit(owner, parent, e, true) records a removal, so undo adds e back to parent and
     * redo removes it again.
     */
    static class ElementEdit extends AbstractUndoableEdit {
        IlvGroup         _group;
        IlvGroupElement _element; // This is also a group if it comes from a top level group
        boolean         _remove;
        GroupBuffer     owner;

        ElementEdit(GroupBuffer owner, IlvGroup group, IlvGroupElement element, boolean remove) {
            this.owner = owner;
            _group    = group;
            _element  = element;
            _remove   = remove;
        }
        public void undo() throws CannotUndoException {
            super.undo();
            doit(_remove);    
        }
        public void redo() throws CannotRedoException {
            super.redo();
            doit(!_remove);    
        }

        /**
         * doit(true) adds the element back and doit(false) removes it. A top-level element is
         * handled through the bag and must then be a group.
         */
        private void doit(boolean remove) {
            if(remove) {
                if(_group != null) {
                    _group.addElement(_element);
                } else {
                    owner._groupBag.addGroup((IlvGroup)_element);
                }
            } else {
                if(_element instanceof IlvGroup) {
                    // A group is deselected before it leaves. A top-level group leaves through
                    // removeGroup, so it keeps its children for a later re-add.
                    owner._groupBag.deSelectGroup((IlvGroup)_element, true);
                }
                if(_group != null) {
                    _group.removeElement(_element);
                } else {
                    owner.removeGroup((IlvGroup)_element);
                }
            }
        }
    }

    /**
     * Compound undo record for one group or ungroup operation. undo and redo run with
     * contentsChanged muted and _undoLock set, then restore both and rebuild the property sheet.
     * For an ungroup, replaceEdit keeps the edit recorded before it. undo reverts this operation's
     * steps, in reverse as CompoundEdit does, before that earlier edit, and redo runs the earlier
     * edit first.
     */
    static class GroupEdit extends CompoundEdit {
        UndoableEdit _replaced;
        boolean      _group;
        GroupBuffer  owner;

        GroupEdit(GroupBuffer owner, boolean group) {
            this.owner = owner;
            _group = group;
        }
        public void undo() throws CannotUndoException {
            boolean cel = owner.isContentsChangedEnabled();
            owner.setContentsChangedEnabled(false);
            owner._undoLock = true;
            super.undo();
            if(_replaced != null) {
                _replaced.undo();
            }
            owner._undoLock = false;
            owner.setContentsChangedEnabled(cel);
            updateSheet();
        }
        public void redo() throws CannotRedoException {
            boolean cel = owner.isContentsChangedEnabled();
            owner.setContentsChangedEnabled(false);
            owner._undoLock = true;
            if(_replaced != null) {
                _replaced.redo();
            }
            super.redo();
            owner._undoLock = false;
            owner.setContentsChangedEnabled(cel);
            updateSheet();
        }

        private void updateSheet() {
            GroupPropertySheet sheet = (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
            if(sheet != null) {
                sheet.rebuildTree(null);
            }
        }

        public String getPresentationName() {
            return(_group ? I18N.Get("GroupBuffer_268_Group") : I18N.Get("GroupBuffer_269_Ungroup"));
        }
        
        /**
         * Returns false for a group operation, so the earlier edit stays a separate undo step.
         */
        public boolean replaceEdit(UndoableEdit undo) {
            if(!_group) {
                _replaced = undo;
                return true;
            }
            return false;
        } 
    }

    /**
     * Undo record for a group selected or deselected through its frame. undo applies the opposite
     * state, then undoes the edit it replaced. redo redoes that edit first, then applies the
     * recorded state. Any failure becomes CannotUndoException or CannotRedoException.
     */
    static class UndoableGroupSelectionEdit extends AbstractUndoableEdit {
        GroupBuffer  _buffer;
        IlvGroup    _group;
        IlvGroupFrame _frame; // Sometimes we need to reuse it even if the original
        // is deleted. If it is equal to _group.getGroupFrame(), then we need by
        // necessity to select something.
        boolean      _selected;
        UndoableEdit _replaced;
        GroupBuffer  owner;

        UndoableGroupSelectionEdit(GroupBuffer owner, GroupBuffer buffer, IlvGroup group, IlvGroupFrame frame, boolean selected) {
            this.owner = owner;
            _buffer   = buffer;
            _group    = group;
            _frame    = frame;
            _selected = selected;
        }
        public void undo() throws CannotUndoException {
            super.undo();
            try {
                select(!_selected);
                if(_replaced != null) {
                    _replaced.undo();
                }
            } catch(Exception ex) {
                // Cannot undo
                throw new CannotUndoException();
            }
        }
        public void redo() throws CannotRedoException {
            super.redo();
            try {
                if(_replaced != null) {
                    _replaced.redo();
                }
                select(_selected);
            } catch(Exception ex) {
                throw new CannotRedoException();
            }
        }

        /**
         * A ghost group is left alone. Selecting happens only when the group's current frame
         * differs from the recorded one; the group is then reselected with the recorded frame,
         * after any current selection is dropped. Deselection is unconditional. _undoLock keeps
         * selectionChanged from recording these changes, and redraws are batched until the finally
         * block.
         */
        private void select(boolean select) {
            if(isGhost()) {
                return;
            }
            _buffer._undoLock = true;
            _buffer.getManager().initReDraws();
            try {
                IlvGroupBag bag = _buffer.getGroupBag();
                if(select) {
                    if(_group.getGroupFrame() != _frame) {
                        if(bag.isSelected(_group)) {
                            bag.deSelectGroup(_group, false);
                        }
                        bag.selectGroup(_group, _frame, true);
                    }
                } else {
                    bag.deSelectGroup(_group, true);
                }
            } finally {
                _buffer.getManager().reDrawViews();
                _buffer._undoLock = false;
            }
        }

        /**
         * A group is a ghost when it has no elements, or when it sits neither in a bag nor in a
         * parent group.
         */
        public boolean isGhost() {
            return !_group.getElements().hasMoreElements() ||
                (_group.getGroupBag() == null && _group.getParent() == null);
        }

        public boolean replaceEdit(UndoableEdit undo) {
            _replaced = undo;
            return true;
        } 

        /**
         * Shows the replaced edit's name when there is one, so this edit is presented as the
         * operation it wraps.
         */
        public String getPresentationName() {
            if(_replaced != null) {
                return _replaced.getPresentationName();
            } else {
                return _selected ? I18N.Get("GroupBuffer_266_Selection") : I18N.Get("GroupBuffer_267_Deselection");
            }
        }
    }

    /**
     * Undo record for deleteSelection. It wraps the edit recorded just before it and takes copies
     * of the removed elements and their groups. On undo it restores the deleted graphics, through
     * that wrapped edit, and then the group tree.
     */
    static class DeleteGroupSelectionsEdit extends AbstractUndoableEdit {
        GroupBuffer      _buffer;
        UndoableEdit     _edit;
        Vector           _groups;
        IlvGroupElement[] _elements;
        IlvGroup[]       _elementGroups;
        GroupBuffer      owner;
            
        DeleteGroupSelectionsEdit(GroupBuffer owner, GroupBuffer buffer,
                                  Vector elements, Vector elementGroups){
            this.owner = owner;
            // _groups starts empty and is filled during undo with the groups of unselected frames.
            // Later undos skip groups already in it, and redo removes them from the bag.
            _groups    = new Vector();
            _buffer    = buffer;
            // Need to clone the arrays as they may change
            _elements  =  new IlvGroupElement[elements.size()];
            _elementGroups = new IlvGroup[elementGroups.size()];
            elements.copyInto((Object[])_elements);
            elementGroups.copyInto((Object[])_elementGroups);
        }

        public void undo() throws CannotUndoException {
            super.undo();
            _buffer._groupBag.getManager().initReDraws();
            _buffer._undoLock = true;
            boolean cel = owner.isContentsChangedEnabled();
            owner.setContentsChangedEnabled(false);
            try {
                // Here we recreate the top level groups that are still part of the document
                if(_edit != null) {
                    _edit.undo();
                }
                // Copy the objects first, since group frames are removed below
                IlvGraphicVector objects = new IlvGraphicVector();
                for(IlvGraphicEnumeration enumeration = _buffer.getManager().getObjects();
                    enumeration.hasMoreElements();) {
                    objects.addElement(enumeration.nextElement());
                }
                for(int i = 0; i < objects.size(); i++) {
                    IlvGraphic g = objects.elementAt(i);
                    // Every unselected group frame now in the manager marks its group for the bag.
                    // The group is deselected and its frame taken out of the manager; the loop
                    // below then adds the group to the bag again and deselects it.
                    if((g instanceof IlvGroupFrame)  &&
                       !_buffer._groupBag.getManager().isSelected(g)) {
                        IlvGroupFrame f = (IlvGroupFrame)g;
                        IlvGroup parent = f.getGroup();
                        if(parent != null) {
                            if(!_groups.contains(parent)) {
                                _groups.addElement(parent);
                            }
                            _buffer._groupBag.deSelectGroup(parent, true);
                        }
                        if(_buffer._groupBag.getManager().isManaged(f)) {
                            _buffer._groupBag.getManager().removeObject(f, true);
                        }
                    }
                }
                for(int i = 0; i < _groups.size(); i++) {
                    IlvGroup group = (IlvGroup)_groups.elementAt(i);
                    _buffer._groupBag.addGroup(group);
                    _buffer._groupBag.deSelectGroup(group, true);
                }
                IlvGroupElement e;
                IlvGroup g;
                // Each graphic element gets back its saved layer and interactor before it rejoins
                // the group it was removed from, in removal order, and the property sheet is told
                // of the addition.
                for(int i = 0; i < _elements.length; i++) {
                    e = _elements[i];
                    g = _elementGroups[i];
                    if(e instanceof IlvGraphicElement) {
                        IlvGraphicElement ge = (IlvGraphicElement)e;
                        Object obj = ge.getGraphic().getProperty(_savedLayerProperty);
                        if(obj != null) {
                            ge.setLayer(((Integer)obj).intValue());
                        }
                        obj = ge.getGraphic().getProperty(_savedInteractorProperty);
                        if(obj != null) {
                            ge.setInteractor((String)obj);
                        }
                    }
                    g.addElement(e);
                    owner.elementAdded(e);
                }
            } catch(Exception ex) {
                // Any failure becomes CannotUndoException; the finally block still restores the
                // flag and the lock, and redraws.
                throw new CannotUndoException();
            } finally {
                owner.setContentsChangedEnabled(cel);
                _buffer._undoLock = false;
                _buffer._groupBag.getManager().reDrawViews();
            }
        }

        /**
         * Redo reverses undo: the wrapped edit is redone, the groups collected by undo leave the
         * bag, and each recorded element leaves its group again, with the sheet notified.
         */
        public void redo() throws CannotRedoException {
            super.redo();
            boolean cel = owner.isContentsChangedEnabled();
            owner.setContentsChangedEnabled(false);
            try {
                // Here we remove the top level groups that should be removed
                _buffer._groupBag.getManager().initReDraws();
                _buffer._undoLock = true;
                if(_edit != null) {
                    _edit.redo();
                }
                for(int i = 0; i < _groups.size(); i++) {
                    IlvGroup group = (IlvGroup)_groups.elementAt(i);
                    _buffer._groupBag.removeGroup(group);
                }
                for(int i = 0; i < _elements.length; i++) {
                    IlvGroupElement e = _elements[i];
                    _elementGroups[i].removeElement(e);
                    owner.elementRemoved(e);
                }
            } catch(Exception ex) {
                throw new CannotRedoException();
            } finally {
                owner.setContentsChangedEnabled(cel);
                _buffer._undoLock = false;
                _buffer._groupBag.getManager().reDrawViews();
            }
        }

        /**
         * Always accepts the previous edit, so the superclass deletion and the group changes undo
         * and redo as one step.
         */
        public boolean replaceEdit(UndoableEdit undo) {
            _edit = undo;
            return true;
        } 
        
        public String getPresentationName() {
            if(_edit != null) {
                return _edit.getPresentationName();
            } else {
                return I18N.Get("GroupBuffer_265_Delete");
            }
        }


    }

    /**
     * beforeSaving handles a prototype still carrying this name as never saved and asks for a new
     * name. groupObjects gives new groups the same text.
     */
    final static String NEW_PROTOTYPE_NAME = "unnamed";
}
