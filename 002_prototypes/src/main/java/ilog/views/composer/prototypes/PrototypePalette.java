/*
 * Keeps one tab per loaded prototype library in a dockable panel, and carries out the library
 * edits that prototype editing asks for. Each tab holds a pane that shows its library through a
 * group bag. Saving, deleting and closing find the tab by library identity and clear the pane's
 * frames before changing the library and its bag; saving and deleting then rewrite the library
 * file. Tab selection drives pane select and deselect through a change listener, which a lock flag
 * mutes while tabs are rebuilt. A failed prototype lookup falls back to a chooser dialog, and old
 * names are mapped to their replacements in a table so later lookups skip the dialog.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.prototypes.IlvFileValueException;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvPrototypeLibraryEditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each tab component is the pane itself, so tab index i gives the pane, the library and the group
 * bag of tab i.
 */
public class PrototypePalette implements IlvPrototypeLibraryEditor {

    IlvPanelView _frame;
    JTabbedPane _tabbedPane;
    
    /**
     * Index of the pane that was last selected, or -1 when there is none; the listener uses it to
     * deselect the previous pane before selecting the new one.
     */
    int _currentIndex = -1;
    /**
     * When false, libraryLoaded ignores every loaded library, leaving it in the bag it came with.
     */
    boolean _autoLoadEnabled = true;
    
    PrototypePalette() {
        _tabbedPane = new DebugTabbedPane();
        _tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // While _lock is set, selection changes are ignored and _currentIndex is not
                // updated.
                if (_lock)
                    return;
                int newIndex = _tabbedPane.getSelectedIndex();
                // Deselects the previously selected pane before moving to the new index; -1 means
                // there is nothing to deselect.
                if (_currentIndex >= 0)
                    getPane(_currentIndex).deselect();
                _currentIndex = newIndex;
                if (newIndex >= 0)
                    getPane(_currentIndex).select();
            }
        });
        _tabbedPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                // Re-lays out the selected pane on each resize; with no tab selected there is
                // nothing to arrange.
                if (_tabbedPane.getSelectedIndex() >= 0)
                    autoArrange();
            }
        });
        createFrame();
    }
    
    public void createFrame() {
        // Later calls, such as the one from libraryLoaded, return here, so the view is registered
        // only once.
        if (_frame != null)
            return;
        _frame = new IlvPanelView();
        _frame.setLayout(new BorderLayout());
        _frame.add(_tabbedPane, BorderLayout.CENTER);
        _frame.setVisible(true);
        ((Composer)Composer.CONTEXT.getMainWindow()).
            registerStaticView("PrototypePalette", _frame);
        // The same key names the static view on the main window, the dockable component and its
        // visibility action.
        IlvDockingArea da = Composer.CONTEXT.getDockingArea();
        da.setDockableComponent("PrototypePalette", _frame);
        da.setDockableVisibilityAction("PrototypePalette",
                                       "PrototypePalette");
    }
                                       
    public boolean isAutoLoadEnabled() { return _autoLoadEnabled; }
    public void setAutoLoadEnabled(boolean flag) { _autoLoadEnabled = flag; }

    /**
     * Chooses whether makePane builds an icon pane or a view pane for each new tab.
     */
    boolean _useIcons = true;
    
    /**
     * Switches the pane kind by removing every tab and rebuilding one per library in the old tab
     * order, then reselecting the library that was current; passing the current flag does nothing.
     */
    public void useIcons(boolean flag) {
        if (_useIcons == flag)
            return;
        
        IlvPrototypeLibrary[] libraries = getLibraries();
        IlvPrototypeLibrary currentLibrary = getCurrentLibrary();
        // Keeps the change listener from selecting or deselecting panes while tabs are removed and
        // added again.
        _lock = true;
        for (int i = 0; i < libraries.length; i++) {
            // The index is looked up again for each library because earlier removals shift the
            // remaining tabs; frames are cleared before the tab goes.
            int index = getLibraryIndex(libraries[i]);
            removeFrames(index);
            _tabbedPane.removeTabAt(index);
        }
        
        _useIcons = flag;
        for (int i = 0; i < libraries.length; i++)
            makePane(libraries[i]);
        _lock = false;
        // When no tab was selected, currentLibrary is null, getLibraryIndex gives -1 and nothing
        // is selected.
        setCurrentLibrary(currentLibrary);
    }
    
    public boolean useIcons() {
        return _useIcons;
    }
    
    /**
     * Appends a tab titled with the library name and arranges its pane; getPane casts the tab
     * component back to PrototypePalettePane, so pane.getPane() must return the pane object
     * itself.
     */
    public void makePane(IlvPrototypeLibrary library) {
        PrototypePalettePane pane;
        if (_useIcons)
            pane = new IconPrototypePalettePane(this, library);
        else
            pane = new ViewPrototypePalettePane(this, library);
        _tabbedPane.addTab(library.getName(), pane.getPane());
        getPane(getLibraryIndex(library)).autoArrange();
    }
    
    public void libraryLoaded(IlvPrototypeLibrary library, IlvGroupBag bag) {
        if (!isAutoLoadEnabled())
            return;
        
        // The library is detached from the bag it was read into before it gets its own tab.
        bag.removeLibrary(library);
        String newName = library.getName();
        IlvPrototypeLibrary old = getLibrary(newName);
        // A tab with the same name already exists: the error dialog appears only once the
        // extension is initialized, the existing library keeps newName, the loaded one is left
        // without a name, and a RuntimeException with a cancellation message is thrown, so no tab
        // is made.
        if (old != null) {
            if (PrototypesExtension.Get().isInitialized()) {
                String[] sb = {
                    I18N.Get("PrototypePalette_398_The_palette_already_contains_a_prototype_library_n")
                    + newName +
                    I18N.Get("PrototypePalette_p_161____"),
                    I18N.Get("PrototypePalette_400_you_must_close_that_library_first_before_loading_t")
                };
                JOptionPane.showMessageDialog(
                    (JFrame)Composer.CONTEXT.getMainWindow(), sb, I18N.Get("PrototypePalette_401_Library_Already_Loaded"),
                    JOptionPane.ERROR_MESSAGE);
            }
            library.setName(null);
            old.setName(newName);
            
            throw new RuntimeException(I18N.Get("PrototypePalette_402_Operation_cancelled_"));
        }
        
        makePane(library);
        createFrame();
    }
    
    /**
     * A library without a tab is ignored. Selecting the tab fires the change listener, which moves
     * select and deselect between panes; the tabs are then revalidated and the selected pane
     * arranged.
     */
    public void setCurrentLibrary(IlvPrototypeLibrary library) {
        int index = getLibraryIndex(library);
        if (index >= 0) {
            _tabbedPane.setSelectedIndex(index);
            _tabbedPane.validate();
            _tabbedPane.repaint();
            autoArrange();
        }
    }
    
    /**
     * The index must be a valid tab index.
     */
    private PrototypePalettePane getPane(int index) {
        return (PrototypePalettePane)_tabbedPane.getComponentAt(index);
    }
    
    IlvPrototypeLibrary getCurrentLibrary() {
        int idx = _tabbedPane.getSelectedIndex();
        if (idx >= 0)
            return getLibrary(idx);
        return null;
    }
    
    private IlvPrototypeLibrary getLibrary(int idx) {
        return getPane(idx).getLibrary();
    }
    
    private IlvGroupBag getGroupBag(int idx) {
        return getPane(idx).getGroupBag();
    }
    
    /**
     * Linear search by name over the tabs; the first match wins and null means none. Every tabbed
     * library must have a non-null name, since getName() is called on it.
     */
    IlvPrototypeLibrary getLibrary(String name) {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            if (getLibrary(i).getName().equals(name))
                return getLibrary(i);
        }
        return null;
    }

    /**
     * Snapshot of the libraries in tab order; empty when there are no tabs.
     */
    public IlvPrototypeLibrary[] getLibraries() {
        Vector v = new Vector();
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            v.addElement(getLibrary(i));
        }
        IlvPrototypeLibrary[] result = new IlvPrototypeLibrary[v.size()];
        v.copyInto(result);
        return result;
    }
    
    /**
     * Compares by identity, so a different library object with the same name gives -1.
     */
    private int getLibraryIndex(IlvPrototypeLibrary library) {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            if (getLibrary(i) == library)
                return i;
        }
        return -1;
    }

    /**
     * Last prototype passed to selectPrototype; editPrototype does nothing while it is null.
     */
    IlvPrototype _currentPrototype = null;
    IlvPrototype getSelectedPrototype() { return _currentPrototype; }
    
    void selectPrototype(IlvPrototype prototype) {
        _currentPrototype = prototype;
        PrototypesExtension.Get().setCurrentPrototype(prototype);
    }

    void editPrototype() {
        if (_currentPrototype != null)
            PrototypesExtension.Get().editPrototype();
    }
    
    /**
     * Set only inside useIcons, around the rebuilding of the tabs.
     */
    boolean _lock = false;
    
    /**
     * Returns true if we can write to that path.
     * A missing file is created to test this.
     */
    private boolean isWritable(String path) {
        try {
            File file = new File(path);
            if (file.exists())
                return file.canWrite();
            // Probing a missing path leaves an empty file there, even if the caller later gives
            // up.
            FileOutputStream st = new FileOutputStream(file);
            st.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores newPrototype in a library, writes that library to pathname and returns the prototype
     * the palette now holds. It returns null when a file is not writable, the user declines a
     * dialog, or a move would create a dependency. With oldPrototype set, its library is the
     * target and the old prototype is replaced; otherwise the library named after the file is
     * used, or created with a new tab. If the file name differs from the target library's name,
     * the library is renamed when that name is free; otherwise the prototype moves into the
     * library that has the name.
     */
    IlvPrototype savePrototype(IlvPrototype oldPrototype,
                               IlvPrototype newPrototype,
                               String pathname,
                               GroupBuffer buffer) 
        throws IOException
    {
        if (!isWritable(pathname)) {
            error(I18N.Get("PrototypePalette_403_File_") + pathname +
                  I18N.Get("PrototypePalette_404__is_not_writable"));
            return null;
        }
        
        // The old names and URL are captured before anything changes; they are used later for the
        // rename table and for relocating images.
        String oldLibName = null, oldProtoName = null;
        URL oldLibUrl = null;
        if (oldPrototype != null && oldPrototype.getLibrary() != null) {
            oldLibName = oldPrototype.getLibrary().getName();
            oldProtoName = oldPrototype.getName();
            oldLibUrl = oldPrototype.getLibrary().getURL();
        }
        
        // The library name is the file name without the ".ivl" extension.
        String libname = new File(pathname).getName();
        // For example, shapes.ivl gives shapes and shapes.v2.ivl gives shapes.v2, while shapes.xml
        // keeps its full name.
        int lastDotIndex = libname.lastIndexOf('.');
        if (lastDotIndex >= 0 &&
            libname.substring(lastDotIndex).equals(".ivl"))
            libname = libname.substring(0, lastDotIndex);
        
        IlvPrototypeLibrary library;
        if (oldPrototype != null)
            library = oldPrototype.getLibrary();
        else {
            library = getLibrary(libname);
            if (library == null) {
                library = new IlvPrototypeLibrary(libname);
                makePane(library);
            } else {
                URL    url  = library.getURL();
                // An existing library read from a different file asks for confirmation before it
                // is saved at pathname; for example, a library loaded from /a/shapes.ivl and saved
                // to /b/shapes.ivl asks, while the same path does not. A library with no file URL
                // is not asked about.
                if (url != null && url.getProtocol().equals("file")) {
                    File old = new File(url.getFile().replace('/', File.separatorChar));
                    File nouveau = new File(pathname);
                    if (!old.equals(nouveau)) {
                        String[] sb = {
                            I18N.Get("PrototypePalette_407_Do_you_really_want_to_add_this_prototype_to_the_li") +
                            libname,
                            I18N.Get("PrototypePalette_408_and_save_that_library_in__"),
                            pathname +
                            I18N.Get("PrototypePalette_409__?")
                        };
        
                        int ret = JOptionPane.showConfirmDialog(
                            (JFrame)Composer.CONTEXT.getMainWindow(),
                            sb, I18N.Get("PrototypePalette_410_Are_you_sure_?"),
                            JOptionPane.YES_NO_OPTION);
                        if (ret != JOptionPane.YES_OPTION)
                            return null;
                    }
                }
            }
        }
        
        // idx and bag are taken from the current target library; both are fetched again if the
        // target switches to lib2.
        int idx = getLibraryIndex(library);
        IlvGroupBag bag = getGroupBag(idx);
        // The names can differ only when oldPrototype chose the library, since the other branches
        // find or create the library by libname.
        if (!libname.equals(library.getName())) {
            IlvPrototypeLibrary lib2 = getLibrary(libname);
            if (lib2 == null) {
                library.setName(libname);
                _tabbedPane.setTitleAt(idx, libname);

                // Open buffers editing prototypes of the renamed library
                // now point to the new file.
                IlvDocument[] documents = Composer.CONTEXT.getOpenDocuments();
                // Open buffers whose original prototype belongs to this library get the new file
                // as their path name.
                for (int i = 0;
                     i < Composer.CONTEXT.getOpenedDocumentCount();
                     i++) {
                    if (documents[i] instanceof GroupBuffer) {
                        GroupBuffer buf = (GroupBuffer)documents[i];
                        IlvPrototype prototype = buf.getOriginalPrototype();
                        if (prototype != null &&
                            prototype.getLibrary() == library)
                            buf.setPathName(new File(pathname).toURI().toURL());
                    }
                }
            } else {
                String[] sb = {
                I18N.Get("PrototypePalette_411_Do_you_really_want_to_move_this_prototype_from_the") +
                    library.getName(),
                I18N.Get("PrototypePalette_412_to_the_library_") + libname,
                I18N.Get("PrototypePalette_413_and_save_that_library_in__"),
                    pathname +
                I18N.Get("PrototypePalette_414__?")
                };
        
                int ret = JOptionPane.showConfirmDialog(
                    (JFrame)Composer.CONTEXT.getMainWindow(),
                    sb, I18N.Get("PrototypePalette_415_Are_you_sure_?"),
                    JOptionPane.YES_NO_OPTION);
                if (ret != JOptionPane.YES_OPTION)
                    return null;
                
                // If it's a real old prototype, then it's a move and not a paste.
                if (oldPrototype != null) {
                    // We check for "prototype cycles".
                    Enumeration prototypes = lib2.getPrototypes();
                    // The move is refused, returning null without a message, if any prototype of
                    // the target library depends on oldPrototype as the extension reports it.
                    PrototypesExtension ext = PrototypesExtension.Get();
                    while (prototypes.hasMoreElements()) {
                        IlvPrototype testedPrototype = (IlvPrototype)prototypes.nextElement();
                        if (ext.dependsOnProto(testedPrototype, oldPrototype))
                            return null;
                    }
                        
                    // When the source library has a file URL, that file is rewritten after the
                    // removal, so the prototype is no longer in it on disk; a source with no file
                    // URL changes only in memory.
                    String fileToWrite = null;
                    URL url = library.getURL();
                    if (url != null && url.getProtocol().equals("file")) {
                        fileToWrite = url.getFile().replace('/', File.separatorChar);
                        if (!isWritable(fileToWrite)) {
                            error(I18N.Get("PrototypePalette_417_File_") + fileToWrite +
                                  I18N.Get("PrototypePalette_418__is_not_writable"));
                            return null;
                        }
                    }
                    removeFrames(idx);
                    library.removePrototype(oldPrototype);
                    bag.removeGroup(oldPrototype);
                    // Cleared so the steps below add newPrototype to lib2 instead of replacing it,
                    // and skip the reload; the rename is still recorded because oldLibName was
                    // captured earlier.
                    oldPrototype = null;
                    if (fileToWrite != null)
                        library.write(fileToWrite);
                }
                
                library = lib2;
        
                idx = getLibraryIndex(library);
                bag = getGroupBag(idx);
            }
        }
        
        // Remove the frames of the pane before changing its content.
        removeFrames(idx);
        
        // Replacing keeps the prototype's place in both the library and the bag; otherwise it is
        // appended to both.
        if (oldPrototype != null) {
            library.replacePrototype(oldPrototype, newPrototype);
            bag.replaceGroup(oldPrototype, newPrototype);
        } else {
            library.addPrototype(newPrototype);
            bag.addGroup(newPrototype);
        }
        
        // Images inside the prototype might not be in the same directory
        // as the library where the prototype was taken.
        if (oldLibUrl != null && 
            !(new File(new File(oldLibUrl.getFile().replace('/', java.io.File.separatorChar)).getAbsolutePath())).
                getParent().equals( 
            (new File(new File(pathname).getAbsolutePath())).getParent())) {
            // Runs when the old library's directory differs from the target file's, for example
            // /a/lib.ivl to /b/lib.ivl. Both the saved prototype and the buffer's edited copy get
            // image paths resolved against the old library URL, so buffer must not be null here.
            GroupUtils.setAbsoluteImageLocations(newPrototype, oldLibUrl);
            GroupUtils.setAbsoluteImageLocations(buffer.getEditedPrototype(), oldLibUrl);
        }
        
        library.write(pathname);

        // A change of prototype or library name records the key oldLib.oldProto for the new
        // prototype, so getPrototype resolves the old reference without a dialog.
        if (oldLibName != null && oldProtoName != null &&
            (!newPrototype.getName().equals(oldProtoName) ||
             !newPrototype.getLibrary().getName().equals(oldLibName)))
            addRenamedPrototype(oldLibName, oldProtoName, newPrototype);
        
        if (oldPrototype != null) {
            // Reload the libraries that contain instances of the
            // replaced prototype.
            reloadLibraries(oldPrototype);
        
            // Then fetch the prototype from the reloaded library.
            library = getLibrary(idx);
            // The reload rereads pane contents, so the returned prototype is looked up by name in
            // whatever library tab idx now holds.
            newPrototype = library.getPrototype(newPrototype.getName());
        }
        setCurrentLibrary(library);
        // Selects the tab and highlights the saved prototype in its bag.
        bag.selectGroup(newPrototype, true);
        return newPrototype;
    }
    
    /**
     * A prototype can be deleted only from a library with a file URL and a writable file;
     * otherwise an error is reported and nothing changes. The pane's frames are cleared before the
     * prototype leaves the library and the bag, and then the file is rewritten.
     */
    void deletePrototype(IlvPrototype prototype) 
        throws IOException
    {
        IlvPrototypeLibrary library = prototype.getLibrary();
        int idx = getLibraryIndex(library);
        IlvGroupBag bag = getGroupBag(idx);
                
        URL url = library.getURL();
        if (url == null || !url.getProtocol().equals("file")) {
            error(I18N.Get("PrototypePalette_420_Library_") + library.getName() +
                  I18N.Get("PrototypePalette_421__has_no_path_"));
            return;
        }
        
        String pathname = url.getFile().replace('/', File.separatorChar);
        if (!isWritable(pathname)) {
            error(I18N.Get("PrototypePalette_422_File_") + pathname + 
                  I18N.Get("PrototypePalette_423__is_not_writable"));
            return;
        }
        
        removeFrames(idx);
        library.removePrototype(prototype);
        bag.removeGroup(prototype);
        library.write(pathname);
        setCurrentLibrary(library);
    }
    
    /**
     * Removes the tab and detaches the bag from its manager; the library must have a tab, because
     * idx is not checked.
     */
    void closeLibrary(IlvPrototypeLibrary library) {
        int idx = getLibraryIndex(library);
        PrototypePalettePane pane = getPane(idx);
        
        removeFrames(idx);

        // Reset before removeTabAt, whose selection change fires the listener, so the listener
        // does not deselect a pane at an index that no longer exists.
        _currentIndex = -1;
        _tabbedPane.removeTabAt(idx);
        pane.getGroupBag().setManager(null);
        _tabbedPane.validate();
        _tabbedPane.repaint();
        
        autoArrange();
    }
    
    /**
     * Rereads every tabbed library whose prototypes contain an instance of the given prototype.
     * Each affected pane's manager is written to a temporary file created from the library URL,
     * cleared and read back; the temporary file is deleted whatever the outcome.
     */
    private void reloadLibraries(final IlvPrototype prototype) {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            IlvPrototypeLibrary library = getLibrary(i);
            boolean needReload = false;
            
            Enumeration prototypes = library.getPrototypes();
            while (prototypes.hasMoreElements()) {
                IlvPrototype proto = (IlvPrototype)prototypes.nextElement();
                // The traverser returns false on meeting an instance of the given prototype; a
                // false result from traverse marks the library for reload, and its other
                // prototypes are not checked.
                if (!proto.traverse(new IlvGroupTraverser() {
                    public boolean preOrder(IlvGroupElement element) {
                        if ((element instanceof IlvPrototypeInstance) &&
                            ((IlvPrototypeInstance)element).getPrototype() == prototype)
                            return false;
                        return true;
                    }
                    public boolean postOrder(IlvGroupElement element) { return true; }
                })) {
                    needReload = true;
                    break;
                }
            }
            
            if (needReload) {
                IlvGroupBag bag = getGroupBag(i);
                IlvManager manager = bag.getManager();
                File tmp = null;
                try {
                    message(I18N.Get("PrototypePalette_424_Reloading_library_") + library.getName() + 
                            I18N.Get("PrototypePalette_p_166____"), false);
                        
                    removeFrames(i);
                    
                    tmp = GroupUtils.createTempFile(library.getURL());
                    // The manager is written before its content is dropped, because the temporary
                    // file is the only copy that is read back.
                    manager.write(tmp.getAbsolutePath());
                    // initReDraws here and reDrawViews below bracket the clear and reread, so the
                    // views are redrawn once at the end.
                    manager.initReDraws();
                    bag.removeLibrary(library);
                    bag.removeAllGroups();
                    manager.deleteAll(true);
                    try {
                        // An IlvFileValueException from the reread is swallowed, and the redraw
                        // and URL steps still run.
                        manager.read(tmp.getAbsolutePath());
                    } catch (IlvFileValueException e) {
                    }
                    manager.reDrawViews();
                    // Copies the URL of the library captured before the reread onto the library
                    // that pane i reports now.
                    getLibrary(i).setURL(library.getURL());
                    message(I18N.Get("PrototypePalette_427_done_"), false);
                } catch (Exception e) {
                    error(I18N.Get("PrototypePalette_428_Error_reloading_library_")
                          + library.getName() +
                          I18N.Get("PrototypePalette_p_168___n") + e.getMessage());
                } finally {
                    if (tmp != null)
                        tmp.delete();
                }
            }
        }
    }
    
    /**
     * Resolves a library and prototype name pair, first through the rename table and then through
     * a chooser dialog that accepts only prototypes. A chosen replacement is recorded under the
     * same key, so the next lookup is answered from the table; the result is null when the dialog
     * is cancelled.
     */
    public IlvPrototype getPrototype(String libname, String protoname) {
        IlvPrototype newPrototype = getRenamedPrototype(libname, protoname);
        if (newPrototype != null)
            return newPrototype;
        
        Object[] options = {
            I18N.Get("PrototypePalette_430_Prototype___") + libname
                + "." + protoname + I18N.Get("PrototypePalette_432____not_found_"),
            I18N.Get("PrototypePalette_433_open_the_library_file_containing_this_prototype,"),
            I18N.Get("PrototypePalette_434_or_choose_another_prototype_to_replace_it_"),
            " "
        };
        newPrototype = (IlvPrototype)choosePrototypeOrLibrary(I18N.Get("PrototypePalette_435_Prototype_Not_Found"),
                                                               options,
                                                               false,
                                                               libname, protoname);
        if (newPrototype != null)
            addRenamedPrototype(libname, protoname, newPrototype);
        return newPrototype;
    }
    
    /**
     * Maps keys of the form library.prototype to replacement prototypes; for example, shapes and
     * box give the key shapes.box.
     */
    private Hashtable _renamedPrototypes = new Hashtable();
    private ChooserDialog _dialog;
    /**
     * _dialog, _result and _forceOK belong to the dialog that is currently open and are shared
     * with PalettePrototypeChooser, which can set them directly.
     */
    private Object _result;
    private boolean _forceOK;
    
    public Object choosePrototypeOrLibrary(String title, 
                                           Object[] labels, 
                                           final boolean libsAllowed, 
                                           String libName, 
                                           String protName)
    {
        // Reset on every call, so a previous dialog's answer cannot leak into this one.
        _forceOK = false;
        _result = null;
        final PalettePrototypeChooser chooser = 
            new PalettePrototypeChooser(this, libName, protName);
        _dialog =
            new ChooserDialog((JFrame)Composer.CONTEXT.getMainWindow(), 
                              chooser, title, labels);
        chooser.addPrototypeListener(new PrototypeListener() {
            public void prototypeSelected(PrototypeEvent evt) {
                // A prototype wins over a library, a library counts only when libsAllowed, and in
                // every other case OK is disabled and the result cleared.
                if (chooser.getPrototype() != null) {
                    _result = chooser.getPrototype();
                    _dialog.setOKEnabled(true);
                } else if (chooser.getLibrary() != null && libsAllowed) {
                    _result = chooser.getLibrary();
                    _dialog.setOKEnabled(true);
                } else {
                    _result = null;
                    _dialog.setOKEnabled(false);
                }
            }
        });
        _dialog.setSize(400, 400);
        _dialog.setVisible(true);
        // Reads _result once setVisible returns and hands it back if the dialog reports OK or the
        // chooser forced OK; otherwise it returns null.
        if (_dialog.isOK() || _forceOK)
            return _result;
        return null;
    }
    
    /**
     * When a library file added to the chooser contains the prototype being looked for, the
     * chooser stores that prototype as the palette's result, forces OK and hides the dialog.
     */
    static class PalettePrototypeChooser extends PrototypeChooser {
        private String _libName, _protoName;
        private final PrototypePalette palette;
        
        PalettePrototypeChooser(PrototypePalette palette, 
                                String libName, 
                                String protoName) {
            super(null, null);
            this.palette = palette;
            _libName = libName;
            _protoName = protoName;
        }
        
        public void addLibrary(String pathname, boolean allProtos) {
            try {
                String libname = new File(pathname).getName();
                int i = libname.lastIndexOf('.');
                // Strips any extension, not only .ivl; for example, shapes.v2.ivl gives shapes.v2.
                if (i >= 0)
                    libname = libname.substring(0, i);

                IlvPrototypeLibrary library = null;
                
                // Looks up a library already known by that name; if the lookup throws, the file is
                // read and its first library is used, and an empty read adds nothing.
                try {
                    library = IlvPrototypeLibrary.getLibrary(libname);
                } catch (Exception e) {
                    IlvPrototypeLibrary[] libraries = IlvPrototypeLibrary.read(pathname);
                    if (libraries.length <= 0)
                        return;
                    library = libraries[0];
                }
                super.addLibrary(pathname, allProtos);

                // Loading the library of the missing prototype selects it
                // and closes the dialog.
                if (_libName != null && _protoName != null) {
                    if (library.getName().equals(_libName)) {
                        Enumeration prototypes = library.getPrototypes();
                        while (prototypes.hasMoreElements()) {
                            IlvPrototype proto = (IlvPrototype)prototypes.nextElement();
                            if (proto.getName().equals(_protoName)) {
                                palette._result = proto;
                                palette._forceOK = true;
                                palette._dialog.setVisible(false);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while adding the library is reported through the palette's error
                // channel and is not rethrown.
                palette.error(e.getMessage());
            }
        }   
    };
    
    private void addRenamedPrototype(String libName, 
                                     String protoName, 
                                     IlvPrototype newPrototype) {
        _renamedPrototypes.put(libName + "." +protoName, newPrototype);
    }
    
    private IlvPrototype getRenamedPrototype(String libName, 
                                             String protoName) {
        IlvPrototype prototype = 
            (IlvPrototype)_renamedPrototypes.get(libName + "." + protoName);
        // A stored prototype whose library is null is treated as stale: its entry is removed and
        // null is returned.
        if (prototype != null)
            if (prototype.getLibrary() != null)
                return prototype;
            else
                _renamedPrototypes.remove(libName + "." +protoName);
        return null;
    }

    
    void message(String s, boolean progress) {
        PrototypesExtension.Get().message(s, progress);
    }

    void error(String s) {
        PrototypesExtension.Get().error(s);
    }

    PrototypePalettePane getCurrentPane() {
        int idx = _tabbedPane.getSelectedIndex();
        if (idx >= 0)
            return getPane(idx);
        else
            return null;
    }

    /**
     * The index must be a valid tab index.
     */
    private void removeFrames(int idx) {
        getPane(idx).removeFrames();
    }
    
    /**
     * Does nothing when no tab is selected.
     */
    final void autoArrange() {
        PrototypePalettePane pane = getCurrentPane();
        if (pane != null)
            pane.autoArrange();
    }
    
    /**
     * Applies the cursor to the selected pane only; with no tab selected the call has no effect.
     */
    public void setCursor(Cursor cursor) {
        PrototypePalettePane pane = getCurrentPane();
        if (pane != null)
            pane.setCursor(cursor);
    }
}
