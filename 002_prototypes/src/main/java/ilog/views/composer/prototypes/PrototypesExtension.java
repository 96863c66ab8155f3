/*
 * Adds prototype editing to the Composer application: install registers a listener that hands
 * newly set-up manager views to their GroupBuffer, a settings listener that reads and writes the
 * prototype preferences, and an action handler that sends each prototype command to the methods of
 * this class. initGUI runs at the end of install. It builds the palette, property sheet and
 * interactors, then queues on the Swing event thread the loading of the libraries named in the
 * settings. The instance returned by Get() is assigned in install, so Get() yields null before
 * that. getPrototypeBuffer and dependsOn guard edits: a prototype open in a buffer cannot be
 * deleted or have its library closed, and a prototype cannot receive instances of itself or of a
 * prototype stored after it in the same library.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.appframe.settings.SettingsListener;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerExtensionAdapter;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.prototypes.wizard.PrototypeWizard;
import ilog.views.composer.undo.UndoableRectangleFactory;
import ilog.views.graphic.IlvCircularScale;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangularScale;
import ilog.views.interactor.IlvMakeRectangleInteractor;
import ilog.views.interactor.IlvRectangularObjectFactory;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvClockValueSource;
import ilog.views.prototypes.IlvConnectInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGraphicGroup;
import ilog.views.prototypes.IlvGraphicGroupInteractor;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvMakePrototypeInstanceInteractor;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;
import ilog.views.util.logging.Logger;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * Composer extension whose working state (palette, interactors, wizards, property sheet) is
 * created in install and initGUI. Most methods dereference palette, protoInter or the wizards
 * without a null check, so they assume install has already run.
 */
public class PrototypesExtension extends ComposerExtensionAdapter {

    /**
     * Relative path, so it resolves against the process working directory. The constructor adds it
     * to the library search path, and writeResources uses its canonical form to shorten the URLs
     * of libraries stored under it.
     */
    private static final String dataDir = "extensions/prototypes/data";

    
    // ------------------ Prototypes settings names -----------------------
    static final String PROTOTYPES_EXTENSION_SETTINGS =
    "prototypesExtensionDefaults";
  
    /**
     * Child element names under the prototypesExtensionDefaults settings element. readResources
     * and writeResources must use the same names, or a value saved on exit is not found on the
     * next start.
     */
    private final static String DEFAULT_LIBRARY_PROPERTY = "defaultLibs";
    private final static String LIBRARY_PROPERTY = "library";
    /**
     * Holds either a full URL or, for libraries under dataDir, a path relative to dataDir with the
     * file extension removed (see writeResources).
     */
    private final static String LIBRARY_URL_ATTR = "url";
    private final static String CURRENT_LIBRARY_PROPERTY = "currentLibrary";
    private final static String CURLIB_LIBNAME_ATTR = "libname";
  private final static String SHOW_ASSISTANT_PROPERTY = 
    "showPrototypesAssistant";
    private final static String EXPERT_USER_PROPERTY = "expertUser";
  private final static String REAL_SIZE_PALETTE_PROPERTY = "realSizePalette";
    private final static String REAL_TIME_TIMERS_PROPERTY = "realTimeTimers";
    /**
     * Boolean attribute read and written on each of the four flag elements (assistant, expert
     * user, real-size palette, real-time timers).
     */
    private final static String ON_ATTR = "on";
    
    // ---------------------- Constants name for commands -----------------------
    public static final String PROPERTY_SHEET_VIEW_NAME = "PropertySheetView";
    /**
     * Dockable names that popupPrototypeInspector tests with isDockableVisible before sending the
     * commands that show those views.
     */
    public static final String PROTOTYPE_INSPECTOR_NAME = "PrototypeInspector";
    public static final String PROTOTYPE_PALETTE_NAME = "PrototypePalette";
    
    // commands
    public static final String NEW_PROTOTYPE_CMD = "NewPrototype";
    /**
     * Command names recognised by the action handler registered in install. A name added here must
     * also be listed in isProcessingAction and handled in actionPerformed.
     */
    public static final String PROTOTYPE_WIZARD_CMD = "PrototypeWizard";
    public static final String PROTOTYPE_BEAN_WIZARD_CMD =
    "PrototypeBeanWizard";
    public static final String EDIT_PROTOTYPE_CMD = "EditPrototype";
    public static final String DELETE_PROTOTYPE_CMD = "DeletePrototype";
    public static final String MAKE_PROTO_INSTANCE_CMD = 
    "MakeProtoInstance";
    public static final String CONNECT_PROTO_CMD = "ConnectProto";
    public static final String ACTIVATE_PROTO_CMD = "ActivateProto";
    public static final String ADD_REMOVE_PROPERTIES_CMD = 
    "AddRemoveProperties";
    public static final String GRAPHIC_EFFECTS_CMD = "GraphicEffects";
    public static final String ADD_INTERACTION_CMD = "AddInteraction";
    public static final String CLOSE_PROTOTYPE_LIBRARY_CMD =
    "ClosePrototypeLibrary";
    public static final String PROTOTYPE_CONVERT_TO_GRAPHIC_GROUP_CMD =
    "PrototypeConvertToGraphicGroup";
    public static final String PROTOTYPE_REVERT_FROM_GRAPHIC_GROUP_CMD =
    "PrototypeRevertFromGraphicGroup";
    public static final String ADD_VALUE_SOURCE_CMD = "AddValueSource";
    public static final String DELETE_VALUE_SOURCE_CMD =
    "DeleteValueSource";
    public static final String PROTOTYPE_PALETTE_CMD =
    "PrototypePalette";
    public static final String PROTOTYPE_INSPECTOR_CMD =
    "PrototypeInspector";
    public static final String PROTOTYPE_ASSISTANT_CMD =
      "PrototypeAssistant";
    public static final String PROTOTYPE_REAL_TIME_TIMERS_CMD = 
    "PrototypeRealTimeTimers";
  public static final String PROTOTYPE_REAL_SIZE_CMD =
    "PrototypeRealSize";
  public static final String PROTOTYPE_ICON_CMD =
    "PrototypeIcon";

    /**
     * Private commands that push one of the two scale-creation interactors below onto the active
     * view.
     */
    private static final String MAKE_RECTANGULAR_SCALE_CMD = 
    "MakeRectangularScale";
    private static final String MAKE_CIRCULAR_SCALE_CMD = 
    "MakeCircularScale";


	/**
	 * Returns the instance recorded by install; it is null until install has run.
	 */
	public static final PrototypesExtension Get() {
		return _instance;
	}

    /**
     * One shared interactor, pushed onto whichever view is active when the command runs. It builds
     * a rectangular scale from the dragged rectangle. The factory is wrapped in
     * UndoableRectangleFactory together with Composer.CONTEXT.
     */
    private static final IlvManagerViewInteractor MAKE_RECTANGULAR_SCALE_INTER =
    new IlvMakeRectangleInteractor() {
	{
	    setSelectionMode(true);
	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	    setObjectFactory(new UndoableRectangleFactory(
		    new IlvRectangularObjectFactory() {
			public IlvGraphic createObject(IlvRect rect) {
			    // A drag with zero width or zero height, for example 40 by 0, creates nothing: a
			    // message is shown and null is returned. Otherwise the scale starts at the
			    // rectangle's top-left corner and takes the rectangle's height as an argument.
			    // Width only enters the zero check.
			    if(rect.width != 0.0 && rect.height != 0.0) 
				return new IlvRectangularScale(
					       new IlvPoint(rect.x,rect.y),
					       rect.height,
					       "0.####",
					       0,100,
					       11, 5, 4, 2,
					       10,5);
			    else {
				Composer.CONTEXT.showMessage(Composer.CONTEXT.getString("inter.message"));
				return null;
			    }
			}
		    }, Composer.CONTEXT));
	}
    };
    /**
     * Circular counterpart of the interactor above. It passes the whole rectangle to the scale,
     * and unlike the rectangular one it does not call setSelectionMode.
     */
    private static final IlvManagerViewInteractor MAKE_CIRCULAR_SCALE_INTER =
    new IlvMakeRectangleInteractor() {
	{
	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	    setObjectFactory(new UndoableRectangleFactory(
		    new IlvRectangularObjectFactory() {
			public IlvGraphic createObject(IlvRect rect) {
			    if(rect.width != 0.0 && rect.height != 0.0) 
				return new IlvCircularScale(rect, "0.####",
					       0, 100, 0,360, 
					       true, 11, 5, 
					       10,5);
			    else {
				Composer.CONTEXT.showMessage(Composer.CONTEXT.getString("inter.message"));
				return null;
			    }
			}
		    }, Composer.CONTEXT));
	}
    };

    // ---------------------- Variables --------------------------------------


	private PrototypePalette palette;
	/**
	 * Interactor that places instances of the prototype chosen in the palette. setCurrentPrototype
	 * sets its prototype, and updateAction enables Edit and Delete only while it holds one.
	 */
	private IlvMakePrototypeInstanceInteractor protoInter;
	/**
	 * Package-private so other classes of this package can reach it; it is also returned by
	 * getConnectInteractor.
	 */
	IlvConnectInteractor connInter;
	/**
	 * Pushed by ACTIVATE_PROTO_CMD; built in initGUI as a ManagerEventInteractor on this
	 * extension.
	 */
	private IlvManagerViewInteractor activeInter;
    /**
     * Filled by readResources, with one entry per saved library element. A malformed URL leaves a
     * null entry, which the loading loop in initGUI skips.
     */
    private URL[] initialLibs;
    /**
     * Library name from the settings. After loading, initGUI makes it the palette's current
     * library if a library of that name can be found.
     */
    private String currentLib;
  /**
   * Read from the settings. initGUI passes its negation to useIcons, so the default false shows
   * icons.
   */
  private boolean realSizePalette;

    // GUI stuff
	private BeanWizard beanWizard;
	private PrototypeWizard prototypeWizard;
	/**
	 * Set only at the very end of initGUI. It stays false when initGUI returns early on a
	 * Microsoft Java vendor.
	 */
	private boolean initialized;
	private static PrototypesExtension _instance = null;
    ComposerPropertySheet propertySheet;

    /**
     * The next three widgets are created by getResourcesPanels and stay null until it runs.
     * ProtoActionListener tells them apart by identity.
     */
    private JCheckBox realTimeTimers;
    private JRadioButton realSizeProtos;
    private JRadioButton iconProtos;
    

	/**
	 * Messages that IlvGroup writes go through an auto-flushing PrintWriter into
	 * MessageOutputStream, so each println reaches this extension at once.
	 */
	public PrototypesExtension() {
	    
	    // route IlvGroup messages through the extension's writer
	    MessageOutputStream messageStream = 
		new MessageOutputStream(this);
	    IlvGroup.setMessageWriter(new PrintWriter(messageStream,true));
	    // add path to prototype libraries
	    try {
		// The replace call applies only to the literal "/", so the path added is dataDir followed
		// by the platform separator. A MalformedURLException is ignored, and libraries are then
		// simply not found by name in that directory.
		IlvPrototypeLibrary.addToPath(dataDir + "/".replace('/',File.separatorChar));
	    }
	    catch(java.net.MalformedURLException e) {
		// ignore
	    }
	}

    /**
     * Records the singleton first, so that code reached from the listeners and from initGUI can
     * call Get(). The wizards are created before the listeners are registered, because
     * readResources and the action handler use them.
     */
    public void install(IlvApplication application, IlvPlugin plugin) {
	_instance = this;

	application
	    .getResourceBundleManager()
	    .addResourcePropertyFile("ilog.views.util.psheet.resources.messages");

	beanWizard = new BeanWizard();
	prototypeWizard = new PrototypeWizard(Composer.CONTEXT);
	    // Acts only when the event's document is a GroupBuffer shown in an
	    // IlvJDocumentManagerView. Every other event is ignored.
	    application.addApplicationListener(new ApplicationListener() {
		    public void applicationEventReceived(ApplicationEvent e) {
			IlvDocument document = e.getDocument();
			IlvDocumentView view = e.getView();
			if (document instanceof GroupBuffer
			    && view instanceof IlvJDocumentManagerView) {
			    int id = e.getID();
			    if (id == 109) {
				// view initialized - let the buffer set it up
				((GroupBuffer)document)
				    .viewInitialized((IlvJDocumentManagerView)view);
			    }
			}
		    }
		});

	    // Initialized, added and modified settings are all re-read through readResources; saving
	    // writes through writeResources, and removal does nothing. readResources uses beanWizard
	    // and prototypeWizard, which exist because they were created just above.
	    application.addSettingsListener(new SettingsListener() {
		    public void settingsInitialized(IlvSettings settings) {
			readResources(settings);
		    }

		    public void saveChanges(IlvSettings settings) {
			writeResources(settings);
		    }

		    public void settingsAdded(IlvSettings settings) {
			readResources(settings);
		    }

		    public void settingsModified(IlvSettings settings) {
			readResources(settings);
		    }

		    public void settingsRemoved(IlvSettings settings) {
		    }
		});

	    application.addActionHandler(new ActionHandler() {
		    // Besides the prototype commands, it claims the three save commands, so that
		    // GroupBuffer documents can take part in saving through the code at the end of
		    // actionPerformed.
		    public boolean isProcessingAction(String actionCommand) {
			if (actionCommand.equals(NEW_PROTOTYPE_CMD)
			    || actionCommand.equals(PROTOTYPE_WIZARD_CMD)
			    || actionCommand.equals(PROTOTYPE_BEAN_WIZARD_CMD)
			    || actionCommand.equals(EDIT_PROTOTYPE_CMD)
			    || actionCommand.equals(DELETE_PROTOTYPE_CMD)
			    || actionCommand.equals(MAKE_PROTO_INSTANCE_CMD)
			    || actionCommand.equals(CONNECT_PROTO_CMD)
			    || actionCommand.equals(ACTIVATE_PROTO_CMD)
	        		    || actionCommand.equals(ADD_REMOVE_PROPERTIES_CMD)
			    || actionCommand.equals(GRAPHIC_EFFECTS_CMD)
			    || actionCommand.equals(ADD_INTERACTION_CMD)
			    || actionCommand.equals(CLOSE_PROTOTYPE_LIBRARY_CMD)
			    || actionCommand.equals(
				    PROTOTYPE_CONVERT_TO_GRAPHIC_GROUP_CMD)
			    || actionCommand.equals(
				    PROTOTYPE_REVERT_FROM_GRAPHIC_GROUP_CMD)
			    || actionCommand.equals(ADD_VALUE_SOURCE_CMD)
			    || actionCommand.equals(DELETE_VALUE_SOURCE_CMD)
			    || actionCommand.equals(PROTOTYPE_ASSISTANT_CMD)
			    || actionCommand.equals(
				    PROTOTYPE_REAL_TIME_TIMERS_CMD)
			    || actionCommand.equals(
				 PROTOTYPE_REAL_SIZE_CMD)
			    || actionCommand.equals(
				 PROTOTYPE_ICON_CMD)
			    || actionCommand.equals("SaveAllDocuments")
			    || actionCommand.equals("SaveDocument")
			    || actionCommand.equals("SaveAsDocument")
			    || actionCommand.equals(MAKE_CIRCULAR_SCALE_CMD)
			    || actionCommand.equals(MAKE_RECTANGULAR_SCALE_CMD))
			    return true;
			else
			    return false;
		    }

		    // Handles enabling for only two groups of commands and returns false for every other
		    // one, leaving those to other handlers. Edit and Delete follow whether protoInter
		    // holds a prototype. The interactor commands follow whether the active view is a
		    // manager view showing a GroupBuffer.
		    public boolean updateAction(Action action) {
			Object actionCommand =
			    action.getValue(Action.ACTION_COMMAND_KEY);
			if (actionCommand.equals(EDIT_PROTOTYPE_CMD)
			    || actionCommand.equals(DELETE_PROTOTYPE_CMD)) {
			    boolean b = false;
			    if (protoInter != null 
				&& protoInter.getPrototype() != null)
				b = true;
			    action.setEnabled(b);
			    return true;
			} else if (actionCommand.equals(
					 MAKE_PROTO_INSTANCE_CMD)
				   || actionCommand.equals(CONNECT_PROTO_CMD)
				   || actionCommand.equals(ACTIVATE_PROTO_CMD)
				   || actionCommand.equals(MAKE_RECTANGULAR_SCALE_CMD)
				   || actionCommand.equals(MAKE_CIRCULAR_SCALE_CMD)){
			    IlvDocumentView view =
				Composer.CONTEXT.getActiveView(true);
			    boolean b = false;
			    if (view != null
				&& view instanceof IlvJDocumentManagerView
				&& ((IlvJDocumentManagerView)view).getDocument()
				instanceof GroupBuffer) {
				b = true;
			    }
			    action.setEnabled(b);
			    return true;
			}
			return false;
		    }

		    // The interactor branches cast the active view directly. updateAction enables those
		    // commands only when the active view is an IlvJDocumentManagerView on a GroupBuffer.
		    public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();
			if (actionCommand.equals(PROTOTYPE_WIZARD_CMD))
			    prototypeWizard(false, null, null);
			else if (actionCommand.equals(EDIT_PROTOTYPE_CMD))
			    editPrototype();
			else if (actionCommand.equals(NEW_PROTOTYPE_CMD))
			    newPrototype();
			else if (actionCommand.equals(DELETE_PROTOTYPE_CMD))
			    deletePrototype();
			else if (actionCommand.equals(MAKE_PROTO_INSTANCE_CMD))
			    ((IlvJDocumentManagerView)
			     Composer.CONTEXT.getActiveView(true))
				.pushInteractor(Get().protoInter);
			else if (actionCommand.equals(MAKE_RECTANGULAR_SCALE_CMD))
			    ((IlvJDocumentManagerView)
			     Composer.CONTEXT.getActiveView(true))
				.pushInteractor(MAKE_RECTANGULAR_SCALE_INTER);
			else if (actionCommand.equals(MAKE_CIRCULAR_SCALE_CMD))
			    ((IlvJDocumentManagerView)
			     Composer.CONTEXT.getActiveView(true))
				.pushInteractor(MAKE_CIRCULAR_SCALE_INTER);
			else if (actionCommand.equals(CONNECT_PROTO_CMD))
			    ((IlvJDocumentManagerView)
			     Composer.CONTEXT.getActiveView(true))
				.pushInteractor(connInter);
			else if (actionCommand.equals(ACTIVATE_PROTO_CMD))
			    ((IlvJDocumentManagerView)
			     Composer.CONTEXT.getActiveView(true))
				.pushInteractor(activeInter);
			else if (actionCommand
				 .equals(ADD_REMOVE_PROPERTIES_CMD)) {
			    // The third argument names the wizard page to open. Passing null, as
			    // PROTOTYPE_WIZARD_CMD does, leaves the page choice to the wizard.
			    prototypeWizard(false, null,
					    ADD_REMOVE_PROPERTIES_CMD);
			}
			else if (actionCommand.equals(GRAPHIC_EFFECTS_CMD)) {
			    prototypeWizard(false, null,
					    GRAPHIC_EFFECTS_CMD);
			}
			else if (actionCommand.equals(ADD_INTERACTION_CMD)) {
			    prototypeWizard(false, null,
					    ADD_INTERACTION_CMD);
			}
			else if (actionCommand.equals(
					 CLOSE_PROTOTYPE_LIBRARY_CMD))
			    closeLibrary();
			else if (actionCommand.equals(PROTOTYPE_BEAN_WIZARD_CMD)) {
			    // While a previous generation is still running, the request is refused with a
			    // status message and a beep instead of starting a second run.
			    if (!beanWizard.isReady()) {
				message(
					I18N.Get(
						 "PrototypesExtension_482_Please_wait_for_wizard_to_finish_"),
					false);
				Toolkit.getDefaultToolkit().beep();
			    } else {
				try {
				    beanWizard.generateBeans();
				} catch (IOException exc) {
				    error(exc);
				}
			    }
			} else if (actionCommand
				   .equals(PROTOTYPE_CONVERT_TO_GRAPHIC_GROUP_CMD)) {
			    // Replaces each selected prototype instance frame with an IlvGraphicGroup that
			    // wraps the same group. The command is refused in a buffer that edits a prototype.
			    // Each group is deselected and removed from the group bag before its wrapper is
			    // added, selected and given the interactor found by class name.
			    IlvDocument document =
				Composer.CONTEXT.getActiveDocument(true);
			    if (document != null
				&& document instanceof GroupBuffer) {
				GroupBuffer buffer = (GroupBuffer)document;
				if (buffer.getEditedPrototype() != null) {
				    error(I18N.Get(
						   "PrototypesExtension_489_Cannot_execute_this_command_in_a_prototype_buffer"));
				    return;
				}
				IlvGroupBag groupBag = buffer
				    .getGroupBag();
				int count = 0;
				
				IlvManager manager = buffer.getManager();
				IlvGraphicEnumeration selection =
				    manager.getSelectedObjects();
				while (selection.hasMoreElements()) {
				    IlvGraphic graphic = 
					selection.nextElement();
				    if (graphic instanceof IlvGroupFrame) {
					IlvGroup group = 
					    ((IlvGroupFrame)graphic).getGroup();
					groupBag.deSelectGroup(group, true);
					groupBag.removeGroup(group);

					IlvGraphicGroup graphicGroup =
					    new IlvGraphicGroup(group);
					manager.addObject(graphicGroup, true);
					manager.setSelected(graphicGroup, true,
							    true);
					graphicGroup.setObjectInteractor
					    ((IlvGraphicGroupInteractor)
					     IlvObjectInteractor.Get("ilog.views.prototypes.IlvGraphicGroupInteractor"));
					count++;
				    }
				} 
				// count makes an empty selection a warning. Only a non-zero count marks the buffer
				// modified, so a command that does nothing leaves the document unchanged.
				if (count == 0) {
				    warning(I18N.Get(
					    "PrototypesExtension_491_No_prototype_instances_selected"));
				} else {
					buffer.setModified(true);
				}
			    }
			} else if (actionCommand
				   .equals(PROTOTYPE_REVERT_FROM_GRAPHIC_GROUP_CMD)) {
			    // Inverse of the conversion above. Each selected IlvGraphicGroup is removed from
			    // the manager, and its group is put back into the group bag and selected there. As
			    // before, a prototype buffer is refused and a zero count gives a warning.
			    IlvDocument document =
				Composer.CONTEXT.getActiveDocument(true);
			    if (document != null
				&& document instanceof GroupBuffer) {
				GroupBuffer buffer = (GroupBuffer)document;
				if (buffer.getEditedPrototype() != null) {
				    error(I18N.Get(
						   "PrototypesExtension_494_Cannot_execute_this_command_in_a_prototype_buffer"));
				    return;
				}
				if (buffer != null) {
				    int count = 0;
				    IlvGroupBag groupBag =
					buffer.getGroupBag();
				    IlvManager manager = buffer.getManager();
				    IlvGraphicEnumeration selection =
					manager.getSelectedObjects();
				    while (selection.hasMoreElements()) {
					IlvGraphic graphic =
					    selection.nextElement();
					if (graphic instanceof IlvGraphicGroup) {
					    IlvGroup group = 
						((IlvGraphicGroup)graphic).getGroup();
					    manager.removeObject(graphic,
								 true);
					    groupBag.addGroup(group);
					    groupBag.selectGroup(group, true);
					    count++;
					}
				    } 
				    if (count == 0) {
					warning(I18N.Get(
							 "PrototypesExtension_495_No_IlvGraphicGroups_selected"));
				    } else {
					buffer.setModified(true);
				    }
				}
			    }
			} else if (actionCommand.equals(ADD_VALUE_SOURCE_CMD)) {
			    addValueSource();
			} else if (actionCommand
				   .equals(DELETE_VALUE_SOURCE_CMD)) {
			    deleteValueSource();
			} else if (actionCommand
				   .equals(PROTOTYPE_ASSISTANT_CMD)) {
				  prototypeWizard.showAssistant();
			} else if (actionCommand
				   .equals(PROTOTYPE_REAL_TIME_TIMERS_CMD)) {
			    // Reads the checkbox, which getResourcesPanels created. ProtoActionListener sends
			    // this command only from that checkbox.
			    IlvClockValueSource.setRealTimeMode(
							realTimeTimers.isSelected());
			} else if (actionCommand
				   .equals(PROTOTYPE_REAL_SIZE_CMD)) {
		    // Real-size mode turns palette icons off; the icon command below turns them on.
		    palette.useIcons(false);
			} else if (actionCommand
				   .equals(PROTOTYPE_ICON_CMD)) {
				  palette.useIcons(true);
			} else if (actionCommand.equals("SaveAllDocuments")) {
			    Composer.CONTEXT.saveAllDocuments();
			} else if (actionCommand.equals("SaveDocument")
				   || actionCommand.equals("SaveAsDocument")) {
			    // GroupBuffer.beforeSaving gets the first chance. If it returns true, the default
			    // save is skipped. A prototype buffer that already has a path never gets a Save As
			    // dialog: with beforeSaving false, SaveAsDocument then leads to
			    // saveActiveDocument.
			    boolean saveAs = actionCommand
				.equals("SaveAsDocument");
			    IlvDocument document =
				(IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true);
			    boolean performed = false;
			    if (document != null
				&& document instanceof GroupBuffer) {
				GroupBuffer b = (GroupBuffer)document;
				performed = b.beforeSaving(saveAs);
				if (b.getPrototype() != null
				    && b.getPathName() != null) {
				    // it's a prototype
				    // no need for explicit save as
				    saveAs = false;
				}
			    }
			    if (!performed) {
				if (saveAs) {
				    Composer.CONTEXT
					.saveAsActiveDocument(true);
				} else {
				    Composer.CONTEXT.saveActiveDocument(true);
				}
			    }
			}
		    }
		});

	// Runs last, after all three listeners are registered.
	initGUI();
    } // end of install

    public void initGUI() {
	Composer.Application app = Composer.CONTEXT;
        // Appends this package to the BeanInfo search path, so that Introspector also looks for
        // BeanInfo classes here. With two existing entries the new array has three, this package
        // last. A null path gives n = 0 and a one-entry array.
        String[] searchpath = Introspector.getBeanInfoSearchPath();
		// add our package to search path
		int n = ((searchpath != null) ? searchpath.length : 0);
		String[] newpath = new String[n + 1];
		for (int i = 0; i < n; i++) {
			newpath[i] = searchpath[i];
		}
		newpath[n] = "ilog.views.composer.prototypes";
		Introspector.setBeanInfoSearchPath(newpath);

	// The palette is registered as the library editor. Its icon mode comes from realSizePalette,
	// which readResources may already have set.
	palette = new PrototypePalette();
	IlvPrototypeLibrary.registerEditor(palette);
    palette.useIcons(!realSizePalette);
      
    // Called for its side effect of creating the property sheet now rather than on first use.
    getPropertySheet();

	// Starts with no prototype; setCurrentPrototype supplies one when the palette selection
	// changes.
	protoInter = new MakePrototypeInstanceInteractor(null);

	connInter = new ConnectionInteractor(this, app);

	connInter.addMouseListener(new ElementClickListener(this));
	activeInter = new ManagerEventInteractor(this);
	// On a Microsoft Java vendor it returns here. No libraries are loaded, and initialized stays
	// false.
	if( System.getProperty("java.vendor") != null && 
	    System.getProperty("java.vendor").toUpperCase().indexOf("MICROSOFT") != -1){
		return;
	}
	// load prototype libraries
	Runnable r = new Runnable() {
		public void run() {
		    // loading initial libraries
		    if (initialLibs != null) {
			LoadingWindow loadingWindow
			    = new LoadingWindow(
			    PrototypesExtension.this,
					      (JFrame)((IlvApplication)app).getMainWindow());
			loadingWindow.setVisible(true);
			loadingWindow.toFront();
			java.awt.Toolkit.getDefaultToolkit().sync();
			for (int i = 0; i < initialLibs.length; i++) {
			    if (initialLibs[i] != null) {
				// The library name is the file name without its last extension: a URL file of
				// "a/b/meters.lib" gives "meters". The index>0 test keeps a name that starts with
				// a dot whole. Progress is i*100/length, so the third of four libraries (i = 2)
				// shows 50.
				String s = new File(initialLibs[i].getFile()
					.replace('/', File.separatorChar)).getName();
				int index = s.lastIndexOf('.');
				if (index>0)
				    s = s.substring(0,index);
				try {
				    loadingWindow.setMessage(
	    			    I18N.Get(
    						   "PrototypesExtension_535_Loading_prototype_libraries__")
	    			    + s 
	    			    + I18N.Get(
	    				       "PrototypesExtension_p_201____"),
				      (i * 100 / initialLibs.length));
				    // If reading the URL fails, the library is looked up by that name on the
				    // search path. A saved relative entry such as "meters" becomes "file:meters"
				    // in readResources and is typically found this way. Only when both attempts
				    // fail is the first exception's message shown and logged.
				    IlvPrototypeLibrary.read(initialLibs[i]);
				} catch (Exception exc) {
				    // fall back on the library found by name
				    try {
					IlvPrototypeLibrary.getLibrary(s);
				    } catch (IlvReadFileException e1) {
					PrototypesExtension.this
    					    .message(exc.getMessage(),
    						     true);
				    }
				}
			    }
			}
			loadingWindow.setVisible(false);
			loadingWindow.dispose();
			java.awt.Toolkit.getDefaultToolkit().sync();
		    }
		    // make current library displayed   
		    if (currentLib != null) {
			try {
			    palette.setCurrentLibrary(
			    IlvPrototypeLibrary.getLibrary(currentLib));
			} catch (Exception exc) {
			    // ignore
			}

		    }
		}
	    };

	SwingUtilities.invokeLater(r);
	// Set at once, before the queued loading has run, so it does not mean the libraries are
	// loaded.
	initialized = true;
    }


    /*****************************************************************/
    /*                    public methods                             */
    /*****************************************************************/

    
    /** 
     * Returns the currently defined bean generator.
     * @return the current bean generator
     */
    public IlvPrototypeBeanGenerator getBeanGenerator() {
	// Delegates to the bean wizard, which must have been created by install.
	return beanWizard.getBeanGenerator();
    }

    
    /*****************************************************************/
    /*                        accessors                              */
    /*****************************************************************/


    public String getTitle() {
	return I18N.Get("PrototypesExtension_446__(Prototypes_Edition)");
    }

    /**
     * Created lazily and cached. Several methods cast the result to GroupPropertySheet, so an
     * override of createPropertySheet must return that type.
     */
    public ComposerPropertySheet getPropertySheet() {
	if (propertySheet == null)
	    propertySheet = createPropertySheet();
	return propertySheet;
    }

	public ComposerPropertySheet createPropertySheet() {
		return new GroupPropertySheet(Composer.CONTEXT);
	}

    public boolean isInitialized() {
	return initialized;
    }



    /*****************************************************************/
    /*                  properties for persistence                   */
    /*****************************************************************/


    public void readResources(IlvSettings settings) {
	// Locates the extension's element. Each child element is fetched by name and read without a
	// null check, so the settings must provide all of them.
	IlvSettingsQuery query = new IlvSettingsQuery();
	query.selectChildren(PROTOTYPES_EXTENSION_SETTINGS);
	IlvSettingsElement elem = settings.selectElement(query);
	currentLib = elem.getChild(CURRENT_LIBRARY_PROPERTY, null, null)
	    .getString(CURLIB_LIBNAME_ATTR);
	IlvSettingsElement child
	    = elem.getChild(DEFAULT_LIBRARY_PROPERTY, null, null);
	if (child != null) {
	    IlvSettingsElement[] libs = child.getChildren(LIBRARY_PROPERTY);
	    initialLibs = new URL[libs.length];
	    for (int i = 0; i < libs.length; i++) {
		String urlString = libs[i].getString(LIBRARY_URL_ATTR);
		try {
		    // A value with a colon is taken as a full URL. Anything else is prefixed with "file:",
		    // so the relative "meters" that writeResources saves becomes "file:meters". A
		    // MalformedURLException stores null, and initGUI skips that entry.
		    if (urlString.indexOf(":") != -1) 
			// direct URL definition
			initialLibs[i] = new URL(urlString);
		    else // file property
			initialLibs[i] 
			    = new URL("file:" + urlString);
		} catch (MalformedURLException exc) {
		    initialLibs[i] = null;
		}
	    }
	}

	beanWizard.readResources(settings);

    IlvSettingsElement assistant = 
      elem.getChild(SHOW_ASSISTANT_PROPERTY, null, null);
    // The four flags are applied at once. realSizePalette, however, only reaches the palette
    // through initGUI.
    prototypeWizard.setShowAssistant(assistant.getBoolean(ON_ATTR));

    IlvSettingsElement expertElem = 
    elem.getChild(EXPERT_USER_PROPERTY, null, null);
    prototypeWizard.setExpertUser(expertElem.getBoolean(ON_ATTR));

    IlvSettingsElement iconElem = 
      elem.getChild(REAL_SIZE_PALETTE_PROPERTY, null, null);
    realSizePalette = iconElem.getBoolean(ON_ATTR);

    IlvSettingsElement timerElem = 
      elem.getChild(REAL_TIME_TIMERS_PROPERTY, null, null);
    IlvClockValueSource.setRealTimeMode(timerElem.getBoolean(ON_ATTR));

    }

    /**
     * Returns the URL, as a String, canonical form of this URL.
     * @param url the URL
     * @return a String representing the URL
     * @throws IOException if an I/O error occurs
     */
    private String canonicalURLString(URL url) throws IOException {
	// Non-file URLs are returned unchanged. File URLs go through the canonical file, so different
	// spellings of one file give the same string and prefix tests against the data directory
	// agree.
	if (!url.getProtocol().equals("file")) {
	    return url.toString();
	} else {
	    File f = new File(url.getFile());
	    return f.getCanonicalFile().toURL().toString();
	}
    }

    /**
     * Rewrites the whole library list on each save. Every existing library element is removed
     * first, then one is added per open palette library that has a URL. A library without a URL is
     * not saved.
     */
    public void writeResources(IlvSettings settings) {
	IlvSettingsQuery query = new IlvSettingsQuery();
	query.selectChildren(PROTOTYPES_EXTENSION_SETTINGS);
	IlvSettingsElement elem = settings.selectElement(query);
	// writing the list of default libraries
	IlvSettingsElement child = elem.getChild(DEFAULT_LIBRARY_PROPERTY, null, null);
	IlvSettingsElement[] libs = child.getChildren(LIBRARY_PROPERTY);
	if (libs != null)
	    for (int i = 0; i < libs.length; i++)
		child.remove(libs[i]);
	
	IlvPrototypeLibrary[] libraries = getPrototypePalette().getLibraries();
	try {
	    
	    URL dataURL = null;
	    // create URL for data dir.

	    String path = new File(dataDir).getCanonicalPath();
	    // The trailing separator keeps the prefix test from matching a sibling directory whose
	    // name merely begins with the data directory's name.
	    if (!path.endsWith(File.separator))
		path = path + File.separator;
	    String format = "file:" + path;
	    dataURL = new URL(format);
	    String dstring = canonicalURLString(dataURL);
	    for (int i = 0; i < libraries.length; i++) {
		if (libraries[i].getURL() != null) {
		    String liburl = canonicalURLString(libraries[i].getURL());
		    // A library under the data directory is stored relative to it without extension. If
		    // dstring ends in ".../prototypes/data/", then ".../data/meters.lib" becomes "meters"
		    // and ".../data/sub/x.lib" becomes "sub/x". Any other library keeps its canonical URL.
		    if (liburl.startsWith(dstring)) {
			String localURL = liburl.substring(dstring.length());
			// remove extension
			 int index = localURL.lastIndexOf('.');
			if (index>0)
			localURL = localURL.substring(0,index);
			liburl = localURL;
		    }
		    // is it already there ?
		    IlvSettingsElement prev
			= child.getChild(LIBRARY_PROPERTY, LIBRARY_URL_ATTR,
					 liburl);
		    // An equal entry already written is not added again, so two open libraries that map to
		    // the same string produce one element.
		    if (prev == null) {
			child.ensureChildElement(LIBRARY_PROPERTY,
						 LIBRARY_URL_ATTR,
						 liburl);
		    }
		}
	    }
	} catch (IOException exc) {
	}
	// the library which is currently displayed
	IlvPrototypeLibrary current = getPrototypePalette().getCurrentLibrary();
	String s = null;
	if (current != null)
	    s = current.getName();
	// Stores the displayed library's name, or null when none is current; initGUI restores it by
	// name on the next start.
	elem.getChild(CURRENT_LIBRARY_PROPERTY, null, null).setString(CURLIB_LIBNAME_ATTR, s);

	beanWizard.writeResources(settings);

    IlvSettingsElement assistant = 
      elem.getChild(SHOW_ASSISTANT_PROPERTY, null, null);
    assistant.setBoolean(ON_ATTR, prototypeWizard.getShowAssistant());

    IlvSettingsElement expert = 
    elem.getChild(EXPERT_USER_PROPERTY, null, null);
    expert.setBoolean(ON_ATTR, prototypeWizard.isExpertUser());

    IlvSettingsElement iconElem = 
      elem.getChild(REAL_SIZE_PALETTE_PROPERTY, null, null);
    // Stored as the negation of the icon mode, matching how initGUI reads it back.
    iconElem.setBoolean(ON_ATTR, !palette.useIcons());

    IlvSettingsElement timerElem = 
      elem.getChild(REAL_TIME_TIMERS_PROPERTY, null, null);
    timerElem.setBoolean(ON_ATTR, IlvClockValueSource.getRealTimeMode());
    }


    /**
     * Builds the preferences page and creates the three widgets that ProtoActionListener matches
     * by identity. Their initial states come from the clock mode and the palette's icon mode. Each
     * change becomes an application command handled in actionPerformed. Calling this again
     * replaces the fields with new widgets.
     */
    public JPanel[] getResourcesPanels(IlvApplication app) {
	JPanel panel  = new JPanel(new BorderLayout());
	panel.setName(I18N.Get("PrototypesExtension_561_Prototypes"));

	Box hbox = BoxUtils.hbox();
	Box vbox = BoxUtils.vbox();
	
	BoxUtils.hspace(hbox, 2);
	hbox.add(vbox);
	BoxUtils.hspace(hbox, 2);

	BoxUtils.vspace(vbox, 2);

    ProtoActionListener listener = new ProtoActionListener();
	realTimeTimers = new JCheckBox(I18N.Get(
		"PrototypesExtension_562_Use_real-time_timers_for_animations"));
	realTimeTimers.addActionListener(listener);
	realTimeTimers.setSelected(IlvClockValueSource.getRealTimeMode());
	vbox.add(realTimeTimers);

	BoxUtils.vspace(vbox);

	vbox.add(new JSeparator());

	BoxUtils.vspace(vbox);

	vbox.add(new JLabel(I18N.Get(
        "PrototypesExtension_563_In_the_palette,_show_prototypes_as_")));
	realSizeProtos = new JRadioButton(I18N.Get(
        "PrototypesExtension_564_Real-size_instances"));
	iconProtos = new JRadioButton(I18N.Get(
		"PrototypesExtension_565_Automatically_generated_icons_(32x32)"));
	realSizeProtos.addActionListener(listener);
	iconProtos.addActionListener(listener);
	
	vbox.add(realSizeProtos);
	vbox.add(iconProtos);
	
	// The button group makes real-size and icon display mutually exclusive; exactly one is
	// selected below.
	ButtonGroup group = new ButtonGroup();
	group.add(realSizeProtos);
	group.add(iconProtos);

	if (palette.useIcons()) {
	    iconProtos.setSelected(true);
	} else {
	    realSizeProtos.setSelected(true);
	}

	BoxUtils.vspace(vbox);
	BoxUtils.glue(vbox);

	panel.add(hbox);
	

	return new JPanel[] { panel };
	
    }


	/*****************************************************************/
	/*               the GUI and its helpers                         */
	/*****************************************************************/



	public PrototypePalette getPrototypePalette() {
		return palette;
	}

	IlvConnectInteractor getConnectInteractor() {
		return connInter;
	}
	
	/**
	 * Selects an the prototype.
	 * @param proto the prototype, or null if nothing should be selected
	 */
	public void setCurrentPrototype(IlvPrototype proto) {
	    protoInter.setPrototype(proto);
	    // activate the instance creation mode for the prototype we just
	    // selected if we are in a group editor
	    final Composer.Application app = Composer.CONTEXT;
	    IlvDocument document = app.getActiveDocument(true);
	    final IlvDocumentView v = app.getActiveView(true);
	    IlvJDocumentManagerView view = null;
	    if (v instanceof IlvJDocumentManagerView)
		view = (IlvJDocumentManagerView)v;
	    if (document != null
		&& document instanceof GroupBuffer
		&& view != null) {
		if (proto != null) {
		    IlvPrototype originalPrototype =
			((GroupBuffer)document).getOriginalPrototype();
		    if (originalPrototype != null 
			&& dependsOn(proto, originalPrototype, null)) {
			if (view.getInteractor() == protoInter)
			    view.getManagerView().popInteractor();
		    } else if (view
			       .getInteractor() != protoInter) {
			// The view is made active again before the command is sent, because the
			// MAKE_PROTO_INSTANCE_CMD branch pushes onto whatever view is active at that moment.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    app.setActiveView(v,true);
				    app.sendActionEvent(MAKE_PROTO_INSTANCE_CMD);
				}
			    });
		    }
		} else { // ! proto
		    if (view.getInteractor() == protoInter)
			view.getManagerView().popInteractor();
		}
	    }
	    
	    // Edit and Delete depend on protoInter's prototype, so they are refreshed after every
	    // change, including to null.
	    app.updateAction(EDIT_PROTOTYPE_CMD); 
	    app.updateAction(DELETE_PROTOTYPE_CMD);
	}


	/**
	 * Constructs a new group buffer used to edit the prototype.
	 * @param proto the prototype to edit
	 */
	private void newPrototypeBuffer(IlvPrototype proto) {
		// The active view is cast without a check, and its current interactor is popped before the
		// new document is opened.
		Composer.Application app = Composer.CONTEXT;
		IlvJDocumentManagerView view =
			(IlvJDocumentManagerView) app.getActiveView(true);
		if (view != null)
		    // leave the current interactor of the active view
		    view.getManagerView().popInteractor();
		// The "Grapher" template must produce a GroupBuffer for this cast to hold. The new buffer
		// is made active on its first view, stripped of every interactor and switched to selection
		// mode, with an empty property sheet and the inspector shown.
		final GroupBuffer buffer =
			(GroupBuffer) app.newDocument(app.getDocumentTemplate("Grapher"), true, null);
		buffer.editPrototype(proto);
		app.setActiveDocument(
			buffer,
			buffer.getView(0),
			true);
		((IlvJDocumentManagerView) app.getActiveView(true))
		    .getManagerView().removeAllInteractors();
		// switch to selection mode
		app.sendActionEvent(
			"Select");
		// reset property sheet
		getPropertySheet().setTarget(null);
		popupPrototypeInspector();

		buffer.getManager().setSelectionEventSource(null);


	}

	void showPrototypePalette() {
		palette.createFrame();
	}

	/**
	 * Each command is sent only when its dockable is hidden, so an already visible view is left as
	 * it is.
	 */
	void popupPrototypeInspector() { 
		IlvDockingArea dockingArea = Composer.CONTEXT.getDockingArea();
		if (!dockingArea.isDockableVisible(PROPERTY_SHEET_VIEW_NAME)) {
			Composer.CONTEXT.sendActionEvent("PropertySheet");
		}
		if (!dockingArea.isDockableVisible(PROTOTYPE_INSPECTOR_NAME)) {
			Composer.CONTEXT.sendActionEvent(PROTOTYPE_INSPECTOR_CMD);
		}
	}

	void showPrototypeTree() {
		GroupPropertySheet psheet = (GroupPropertySheet)getPropertySheet();
		if (psheet != null)
			psheet.createTreeFrame();
	}

	
	public void newPrototype() {
		// create a new prototype
		IlvPrototype proto = new IlvPrototype("unnamed");
		// The new prototype starts with a single placeholder label at (50, 50). It is then opened
		// in a new buffer, and the wizard starts in creation mode.
		IlvLabel label = new IlvLabel(new IlvPoint(50, 50),
						I18N.Get("PrototypesExtension_567_<Empty_prototype>"));
		proto.addElement(new IlvGraphicElement(label));
		newPrototypeBuffer(proto);
		prototypeWizard(true, null, null);
	}

	void editPrototype() {
		IlvPrototype proto = palette.getSelectedPrototype();
		if (proto == null) {
			JOptionPane.showMessageDialog(
				(JFrame) Composer.CONTEXT.getMainWindow(),
					I18N.Get("PrototypesExtension_568_No_prototype_selected!"),
					I18N.Get("PrototypesExtension_569_Error"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// An existing buffer for the same prototype object is brought forward, so one prototype is
		// never open in two buffers from here.
		IlvDocument protoBuffer = getPrototypeBuffer(proto);
		if (protoBuffer != null) {
			Composer.CONTEXT.setActiveDocument(
				protoBuffer,
				protoBuffer.getView(0),
				true);
		} else {
			newPrototypeBuffer(proto);
		}
	}

	/**
	 * Three checks in order: a palette selection exists, no buffer is editing the prototype, and
	 * the user confirms. An IOException from the palette is shown in the status bar and logged.
	 */
	void deletePrototype() {
		// check we can;
		IlvPrototype proto = palette.getSelectedPrototype();
		if (proto == null) {
			JOptionPane.showMessageDialog(
				(JFrame) Composer.CONTEXT.getMainWindow(),
						I18N.Get("PrototypesExtension_570_No_prototype_selected!"),
						I18N.Get("PrototypesExtension_571_Error"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// check protoBuffer exists
		if (getPrototypeBuffer(proto) != null) {
			String[] s =
				{
					I18N.Get(
    					 "PrototypesExtension_572_This_prototype_is_currently_being_edited_"),
    				I18N.Get(
    					 "PrototypesExtension_573_you_must_close_the_prototype_s_buffer_first_")};
			JOptionPane.showMessageDialog(
				(JFrame) Composer.CONTEXT.getMainWindow(),
				s,
		        		I18N.Get("PrototypesExtension_574_Error"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// ask for confirmation
		String[] s =
			{
			    I18N.Get(
				     "PrototypesExtension_575_Do_you_really_want_to_remove_the_prototype___")
			    + proto.getName()
			    + I18N.Get(
				       "PrototypesExtension_p_227___"),
			    I18N.Get(
    					 "PrototypesExtension_577_from_the_library___")
			    + proto.getLibrary().getName()
			    + I18N.Get(
    					 "PrototypesExtension_578___and_save_the_library_file_?"),
			    I18N.Get(
    					 "PrototypesExtension_579_(WARNING__THIS_CANNOT_BE_UNDONE!)")};
		if (JOptionPane.showConfirmDialog(
			(JFrame) Composer.CONTEXT.getMainWindow(),
			s,
		    		I18N.Get("PrototypesExtension_580_Delete_Prototype"),
			JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION)
			return;
		try {
			palette.deletePrototype(proto);
		} catch (IOException e) {
			this.message(e.getMessage(), true);
		}
	}
	
	public void prototypeWizard(boolean createProto, Object option, String page) {
		// The active document is cast to GroupBuffer. With no active document the wizard receives
		// a null prototype.
		GroupBuffer buffer =
			(GroupBuffer) Composer.CONTEXT.getActiveDocument(true);
		IlvPrototype proto = null;
		if (buffer != null)
			proto = buffer.getEditedPrototype();
		prototypeWizard.edit(proto, createProto, option, page);
	}

	void deleteBehavior() {
		GroupPropertySheet psheet = (GroupPropertySheet)getPropertySheet();
		if (psheet != null) psheet.deleteBehavior();
	}

	void reorderBehaviors() {
		GroupPropertySheet psheet = (GroupPropertySheet)getPropertySheet();
		if (psheet != null) psheet.reorderBehaviors();
	}
	/**
	 * Refused while any prototype of the library is open in a buffer. Otherwise the settings entry
	 * whose url equals the library's URL string is removed, so the library is not loaded at the
	 * next start, and then the palette closes it.
	 */
	void closeLibrary() {
		IlvPrototypeLibrary library = palette.getCurrentLibrary();
		if (library == null)
			return;
		// refuse if one of its prototypes is being edited
		Enumeration protos = library.getPrototypes();
		while (protos.hasMoreElements()) {
			IlvPrototype prototype = (IlvPrototype)protos.nextElement();
		    if (this.getPrototypeBuffer(prototype) != null) {
				String[] s =
					{
						I18N.Get(
						 "PrototypesExtension_584_One_of_the_prototypes_of_this_library"),
						I18N.Get(
						 "PrototypesExtension_585_is_currently_being_edited_"),
						I18N.Get(
						 "PrototypesExtension_586_you_must_close_the_prototype_s_buffer_first_")};
				JOptionPane.showMessageDialog(
					(JFrame) Composer.CONTEXT.getMainWindow(),
					s,
					I18N.Get("PrototypesExtension_587_Error"),
					JOptionPane.ERROR_MESSAGE);
					 return;
		    }
		}
		// now remove the library from the default library 
		// ( otherwise it would be loaded at next start up )
		IlvSettingsQuery query = new IlvSettingsQuery();
		query.selectChildren(PrototypesExtension.PROTOTYPES_EXTENSION_SETTINGS);
		IlvSettingsElement elem =
		    	Composer.CONTEXT.selectElement(query);
		if (elem != null) {
			IlvSettingsElement child =
					elem.getChild(PrototypesExtension.DEFAULT_LIBRARY_PROPERTY, null, null);
			if (child != null && library.getURL() != null) {
				IlvSettingsElement libElem =
					child.getChild(PrototypesExtension.LIBRARY_PROPERTY, PrototypesExtension.LIBRARY_URL_ATTR,
						library.getURL().toString());
				if (libElem != null) {
					child.remove(libElem);
				}
			}
		}
		palette.closeLibrary(library);
	}

	/**
	 * Does nothing unless the active document is a GroupBuffer; deleteValueSource below follows
	 * the same rule.
	 */
	void addValueSource() {
		IlvDocument buffer =
			Composer.CONTEXT.getActiveDocument(true);
		if (buffer != null && (buffer instanceof GroupBuffer)) {
			((GroupBuffer)buffer).addValueSource();
			}
	}

	void deleteValueSource() {
		IlvDocument buffer =
			Composer.CONTEXT.getActiveDocument(true);
		if (buffer != null && (buffer instanceof GroupBuffer)) {
			((GroupBuffer)buffer).deleteValueSource();
			}
	}

	/**
	 * The inspector command is enabled only while a prototype is selected for editing; a missing
	 * action is ignored.
	 */
	void prototypeSelected(final boolean editPrototype) {
		Action action = Composer.CONTEXT.getAction(PROTOTYPE_INSPECTOR_CMD);
		if (action != null) {
			action.setEnabled(editPrototype);
		}
	}

    void prototypeBehaviorSelected(boolean b, boolean b1) {
    }

	/**
	 * Builds an object by reflection. Unqualified names get the ilog.views.prototypes package. It
	 * picks the public constructor whose first parameter is String and that has the most
	 * parameters; with equal counts the first one found stays. For constructors (String) and
	 * (String, int, boolean) it calls the second with parameter, or "uninitialized" when parameter
	 * is null, then 0 and false.
	 */
	public Object createObject(String className, String parameter) {
		if (className.indexOf('.') == -1) {
		    className = ("ilog.views.prototypes." + className);
		} 
		try {
		    Class c = Class.forName(className);
		    Object instance = null;
		    Constructor[] constructors = null;
		    try {
			constructors = c.getConstructors();

			// find the most appropriate constructor
			// i.e. starting with a String with most arguments
			Constructor cons = null;
			for (int i=0; i< constructors.length; i++) {
			    Class[] args = constructors[i].getParameterTypes();
			    if ((args.length >=1)
				&& (args[0]  == (stringClass!=null ? stringClass : (stringClass = loadClass("java.lang.String"))))
				&& ((cons == null) || (args.length > cons.getParameterTypes().length))
				)
			    { cons = constructors[i]; }
			}
			if (cons == null) {
			    error(I18N
				  .Get(
		   	 		 "PrototypesExtension_591_Could_not_find_a_suitable_constructor_for_class_")
			    + className);
			    return null;
			}
			Class[] args = cons.getParameterTypes();
			Object[] params = new Object[args.length];
			for (int i=0; i < args.length; i++) {
			    Class arg = args[i];
			    // Only the first String parameter takes the given value; later Strings get
			    // "uninitialized", primitives get zero or false, String[] gets an empty array, and
			    // any other type gets null.
			    if (arg == (stringClass!=null ? stringClass : (stringClass = loadClass("java.lang.String")))) {
				if (i == 0) { 
				    if (parameter != null)
					params[i] = parameter;
				    else {
					params[i] = "uninitialized";
				    }
				} else {
				    params[i] = ("uninitialized");
				}
			    } else if (arg == Boolean.TYPE) {
				params[i] = Boolean.FALSE;
			    } else if (arg == Integer.TYPE) {
				params[i] = new Integer(0);
			    } else if (arg == Long.TYPE) {
				params[i] = new Long(0L);
			    } else if (arg == Short.TYPE) {
				params[i] = new Short((short) 0);
			    } else if (arg == Float.TYPE) {
				params[i] = new Float(0.0F);
			    } else if (arg == Double.TYPE) {
				params[i] = new Double(0.0D);
			    } else if (arg == Byte.TYPE) {
				params[i] = new Byte((byte) 0);
			    } else if (arg == Character.TYPE) {
				params[i] = new Character((char) 0);
			    } else if (arg ==
				       (stringArrayClass!=null ? stringArrayClass 
					: (stringArrayClass = loadClass("[Ljava.lang.String;")))) {
				params[i] = new String[0];
			    } else {
				params[i] = null;
			    }
			}
			try {
			    // A constructor that throws shows the error, and the method still returns the null
			    // instance.
			    instance = cons.newInstance(params);
			} catch (Exception exc){
			    error(new Object[] 
					{ I18N
					  .Get("PrototypesExtension_590_Exception_in_constructor_of_")
					  + className, exc });
			}
		    } catch (Exception exc) {
			    // Any other failure while inspecting or calling the constructors is reported as a
			    // missing String constructor and returns null. A class that cannot be loaded
			    // reaches the outer catch instead.
			    error(I18N
				  .Get("PrototypesExtension_592_Class_")
				  + className
				  + I18N
				  .Get("PrototypesExtension_593__does_not_have_a_String_constructor_"));
			return null;
		    }

		    return instance;
		} catch (Exception exc) {
		    error(I18N.Get("PrototypesExtension_594_Class_")
			  + className
			  + I18N.Get("PrototypesExtension_595__not_found_"));
		}
		return null;
	}

	/**
	 * Linear scan of the open documents. It compares each GroupBuffer's original prototype by
	 * identity and returns the first match, or null.
	 */
	private IlvDocument getPrototypeBuffer(IlvPrototype proto) {
		IlvDocument[] documents = Composer.CONTEXT.getOpenDocuments();
		for (int i = 0;
			i < Composer.CONTEXT.getOpenedDocumentCount();
			i++) {
			if (!(documents[i] instanceof GroupBuffer))
				continue;
			GroupBuffer curBuffer = (GroupBuffer) documents[i];
			if (curBuffer.getOriginalPrototype() == proto)
				return curBuffer;
		}
		return null;
	}

	/**
	 * Walks the group and stops at the first prototype, or instance of a prototype, that depends
	 * on proto. Stopping makes traverse return false, which this method turns into true. Each hit
	 * goes through the two-argument dependsOn, so an error dialog is also shown.
	 */
	boolean dependsOnProto(final IlvGroup grp, final IlvPrototype proto) {
		IlvGroupTraverser traverser = new IlvGroupTraverser() {
				public boolean preOrder(IlvGroupElement element) {
					if (element instanceof IlvPrototype) {
					  if (dependsOn((IlvPrototype)element, proto))
						return false; // stop
					} else if (element instanceof IlvPrototypeInstance) {
						IlvPrototype p2 = ((IlvPrototypeInstance) element).getPrototype();
					  if (dependsOn(p2, proto))
						return false; 
					}
					return true; // continue
				}

				public boolean postOrder(IlvGroupElement element) {
					return true; // continue
				}
			};
		boolean stopped = !(grp.traverse(traverser));
		if (stopped)
			return true;
		else
			return false;
	}

    boolean dependsOn(IlvPrototype proto, IlvPrototype dependent) {
	// Same check as below, but a found dependency is reported with the three-line error message.
	return dependsOn(proto, dependent,
			 new Object[] { I18N.Get(
					     "PrototypesExtension_596_A_prototype_cannot_contain_an_instance_of_itself"),
					I18N.Get(
					     "PrototypesExtension_597_or_contain_an_instance_of_another_prototype"),
					I18N.Get(
					     "PrototypesExtension_598_that_is_saved_in_the_same_library_and_stored_after")});
    }

    
    /**  Tells whether proto depends on dependent, i.e. whether they are the
     * same prototype, or are saved in the same library with dependent
     * coming earlier in it. When true, message is shown as an error if not null.
     */
    private boolean dependsOn(IlvPrototype proto, IlvPrototype dependent, Object[] message) {
	// Within one library, whichever of the two appears first in the library's order decides. For
	// the order [A, B, C], dependsOn(C, A) finds A first and returns true, while dependsOn(A, C)
	// finds A first as proto and returns false. Prototypes in different libraries never depend on
	// each other here.
	if (proto == dependent) {
	    if (message != null) error(message);
	    return  true;
	}
	if (proto.getLibrary() == dependent.getLibrary()) {
	    Enumeration protos = dependent.getLibrary().getPrototypes();
	    while (protos.hasMoreElements()) {
		IlvPrototype proto2 = (IlvPrototype)protos.nextElement();
		if (proto2 == dependent) {
		    if (message != null) error(message);
		    return true;
		} else if (proto2 == proto)
		    return false;
	    }
	}
	return false;
    }

	public void message(String message, boolean saveLog) {
        // Always shown in the main status bar. With saveLog it is also logged at info level under
        // this package's logger.
        Composer.CONTEXT.sendMessage("MainStatusMessage", new MessageEvent(this, message, null));
        if (saveLog) {
            Logger logger = Logger.getLogger("ilog.views.composer.prototypes");
            logger.info(message);
        }
	}

    public void error(Object msg) {
	// msg may be a String or an Object[]; an array is shown one element per line, as the callers'
	// multi-line messages are.
	JOptionPane.showMessageDialog((JFrame) Composer.CONTEXT.getMainWindow()
				  ,msg
				  ,I18N.Get("PrototypesExtension_599_Error")
				  ,JOptionPane.ERROR_MESSAGE);
    }

    public void warning(Object msg) {
	JOptionPane.showMessageDialog((JFrame) Composer.CONTEXT.getMainWindow()
	                                 ,msg
				  ,I18N.Get("PrototypesExtension_600_Warning")
				  ,JOptionPane.WARNING_MESSAGE);
    }

	/*****************************************************************/
	/*                  auxiliary classes                            */
	/*****************************************************************/


    static Class stringClass;
    /**
     * Cache of the String and String[] classes, filled lazily by createObject through loadClass.
     */
    static Class stringArrayClass;

    /**
     * A missing class becomes a NoClassDefFoundError, an unchecked error, so callers need no
     * throws clause.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    } 

    /**
     * Turns a preference widget's click into the matching application command. Handling therefore
     * goes through the same actionPerformed branches as menu commands.
     */
    public class ProtoActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    String command = null;
	    if (e.getSource() == realTimeTimers) {
		command = PrototypesExtension.PROTOTYPE_REAL_TIME_TIMERS_CMD;
	    } else if (e.getSource() == realSizeProtos) {
		command = PrototypesExtension.PROTOTYPE_REAL_SIZE_CMD;
	    } else if (e.getSource() == iconProtos) {
		command = PrototypesExtension.PROTOTYPE_ICON_CMD;
	    }
	    if (command != null) {
		Composer.CONTEXT.sendActionEvent(command);
		}
	}
    }

    /**
     * Undecorated progress window shown while initGUI loads libraries. setVisible(true) is called
     * before its content is built.
     */
    static class LoadingWindow
    extends JWindow {

	JPanel _hpanel;
	JPanel _vpanel;
	JLabel _label;
	JProgressBar _progressBar;
	private int _width;
	private int _height;
    private final PrototypesExtension owner;

    LoadingWindow(PrototypesExtension owner, Frame owner1) {
	super(owner1);
	this.owner = owner;
	this._width = 300;
	this._height = 80;
	setVisible(true);
	_hpanel = new JPanel();
	_hpanel.setBorder(
	    new CompoundBorder(
		  BorderFactory.createEmptyBorder(1, 1, 0, 0),
				 BorderFactory.createLineBorder(
				   Color.black)));
	_hpanel.setLayout(new BoxLayout(_hpanel,SwingFactories.getBoxLayoutLineAxis()));
	BoxUtils.hspace(_hpanel, 1);
	_vpanel = new JPanel();
	_hpanel.add(_vpanel);
	BoxUtils.hspace(_hpanel, 1);
	_vpanel.setLayout(new BoxLayout(_vpanel, SwingFactories.getBoxLayoutPageAxis()));
	BoxUtils.vspace(_vpanel, 1);

	_label = new JLabel();
	_label.setSize(_width, _label.getHeight());
	_vpanel.add(_label);
	BoxUtils.vspace(_vpanel, 1);
	_progressBar = new JProgressBar();
	_vpanel.add(_progressBar);
	BoxUtils.vspace(_vpanel, 1);
	BoxUtils.alignLeft(_vpanel);
	getContentPane().add(_hpanel);
	Color c = new Color(255, 255, 240);
	_hpanel.setBackground(c);
	_vpanel.setBackground(c);
	_label.setBackground(c);
	_label.setForeground(Color.black);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// Horizontally centred with a 5-pixel shift, and placed 130 pixels below the vertical centre.
	// On a 1920 by 1080 screen it sits at x = 960 - 150 + 5 = 815 and y = 540 + 130 = 670.
	setBounds(d.width / 2 - _width / 2 + 5,
		  d.height / 2 + 130,
		  _width,
		  _height);
    Toolkit.getDefaultToolkit().sync();
    }
    /**
     * value is a percentage in the progress bar's default 0 to 100 range. Because the loading loop
     * runs on the event thread, queued repaints would not happen until it returns. Layout and
     * painting are therefore forced here, component by component, so each message appears while
     * loading continues.
     */
    void setMessage(String message, int value) {
	_label.setText(message);
	_progressBar.setValue(value);
	doLayout();
	getContentPane().doLayout();
	_hpanel.doLayout(); _vpanel.doLayout();
	_label.setSize(_width - 10, _label.getHeight());
	toFront();
	java.awt.Toolkit.getDefaultToolkit().sync();
	getRootPane().paintImmediately(0,0,
			   getSize().width,getSize().height);
	_hpanel.paintImmediately(0,0,_hpanel.getSize().width,_hpanel.getSize().height);
	_vpanel.paintImmediately(0,0,_vpanel.getSize().width,_vpanel.getSize().height);
	_label.paintImmediately(0,0,_label.getSize().width,_label.getSize().height);
	_progressBar.paintImmediately(0,0,_progressBar.getSize().width,_progressBar.getSize().height);
	java.awt.Toolkit.getDefaultToolkit().sync();
    }
    }
}
