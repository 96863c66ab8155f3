/*
 * Wizard page that replaces all elements of the edited group with graphic objects loaded from a
 * file. A text field with a Browse button names the file. When Preview is ticked, the file is
 * loaded into a separate grapher document shown in a scrollable view, where objects can be
 * selected. On leaving, loadFile makes sure the named file is loaded, reusing the preview if the
 * name is unchanged. Then either all objects or only the selected ones are copied into the group
 * in place of its old elements. The chooser's selection is kept as a client property on the text
 * field, so its filter is reused when loading.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerView;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// --------------------------------------------------------------------------
// ImportGraphics
// --------------------------------------------------------------------------
class ImportGraphics
    extends PrototypeWizardPage
    implements ActionListener, DocumentListener, ManagerSelectionListener
{
    // ----------------------------------------------------------------------
    // init
    // ----------------------------------------------------------------------

    public void init() {
	vspace();
	add(I18N.
	    Get(
		"ImportGraphics_1523_Choose_a_file_from_which_to_import_graphic_objects"));
	vspace(1);
	Box theBox = BoxUtils.hbox();
	m_fileField = new WTextField();
	m_fileField.addActionListener(this);
	m_fileField.getDocument().addDocumentListener(this);
	theBox.add(m_fileField);
	m_fileChooserButton = new JButton(I18N.
					  Get("ImportGraphics_1524_Browse___"));
	m_fileChooserButton.setMargin(new Insets(0, 5, 0, 5));
	m_fileChooserButton.addActionListener(this);
	BoxUtils.hspace(theBox, 1);
	theBox.add(m_fileChooserButton);
	BoxUtils.alignCenterY(theBox);
	add(theBox);
	vspace(1);
	m_previewButton  = new JCheckBox(I18N.
					 Get("ImportGraphics_1525_Preview"));
	m_previewButton.setFont(BoxUtils.plainFont);
	m_previewButton.addActionListener(this);
	m_previewButton.setSelected(true);
	add(m_previewButton);
	vspace(1);
	// A grapher document separate from the edited one holds the preview, and its objects are the
	// source of the import.
	m_grapher =
	    (IlvGrapherDocument) Composer.CONTEXT.
		newDocument(Composer.CONTEXT.getDocumentTemplate("Grapher"),
			    false,
			    new IlvGrapher());
	IlvManagerView managerView = new IlvManagerView(m_grapher.getGrapher());
	managerView.setKeepingAspectRatio(true);
	managerView.setBackground(Color.white);
	managerView.setAntialiasing(true);

	IlvJScrollManagerView scrollView = new IlvJScrollManagerView(managerView);
	scrollView.setPreferredSize(new Dimension(400, 400));
	// The interactor allows selecting objects for the selected-objects import but not moving or
	// editing them.
	IlvSelectInteractor selectInteractor = new IlvSelectInteractor();
	selectInteractor.setMoveAllowed(false);
	selectInteractor.setEditionAllowed(false);
	managerView.pushInteractor(selectInteractor);
	// Listening to the preview's selection keeps the import radio buttons in step with what is
	// selected.
	m_grapher.getGrapher().addManagerSelectionListener(this);
	add(scrollView);
	vspace();
	m_importAll = new JRadioButton(I18N.
				       Get("ImportGraphics_1526_Import_all_objects"));
	m_importSelection = new JRadioButton(I18N.
					     Get("ImportGraphics_1527_Import_selected_objects"));
	ButtonGroup importGroup = new ButtonGroup();
	importGroup.add(m_importAll);
	importGroup.add(m_importSelection);
	add(m_importAll);
	add(m_importSelection);
	m_importAll.setSelected(true);
    }

    public boolean wantsEnter() {
	return true;
    }

    public void insertUpdate(DocumentEvent event) {
        checkFileName();
    }

    public void removeUpdate(DocumentEvent event) {
	checkFileName();
    }

    public void changedUpdate(DocumentEvent event) {
	checkFileName();
    }

    private void checkFileName() {
	// Next is enabled only while the field holds non-blank text; every insert, removal or change
	// rechecks this.
	setNextEnabled(! m_fileField.getText().trim().equals(""));
    }

    // ----------------------------------------------------------------------
    // actionPerformed
    // ----------------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == m_fileChooserButton) {
	    // Only the first chosen file is used; a cancelled or empty choice leaves the field and
	    // preview unchanged.
	    IlvFileChooserSelection selection[] =
		((IlvApplication) Composer.CONTEXT).
		    showFileChooser(null,
				    null,
				    10,
				    null,
				    (JFrame) Composer.CONTEXT.getMainWindow());
	    if (selection == null || selection.length == 0) {
		return;
	    }
	    URL url = selection[0].getURL();
	    if (url != null) {
		// The field shows just the URL path, while the whole selection, including its filter, is
		// stored on the field for loadFile.
		m_fileField.setText(url.getPath());
		m_fileField.putClientProperty("__importGraphicsProtoWizard",
					      selection[0]);
		if (m_previewButton.isSelected()) {
		    loadFile(true);
		    m_grapher.getGrapher().reDraw();
		}
	    }
	} else if (event.getSource() == m_previewButton) {
	    // Ticking Preview loads the named file at once; unticking it leaves the current preview in
	    // place.
	    if (m_previewButton.isSelected()) {
		loadFile(true);
		m_grapher.getGrapher().reDraw();
	    }
	} else if (event.getSource() == m_fileField &&
		   m_previewButton.isSelected()) {
	    // Pressing Enter in the field reloads the preview only when Preview is ticked.
	    loadFile(true);
	}
    }

    public void selectionChanged(ManagerSelectionChangedEvent event) {
	IlvGraphicEnumeration selection =
	    m_grapher.getGrapher().getSelectedObjects();
	// Selects the selected-objects option only when at least two objects are selected: nextElement
	// consumes the first, and hasMoreElements must still find another.
	m_importSelection.setSelected(selection.hasMoreElements() &&
				      selection.nextElement() != null &&
				      selection.hasMoreElements());
    }

    /**
     * Passing true forces a reload; with false the load is skipped when the name equals
     * m_loadedFile, reusing the shown preview. Returns false, after an error dialog, when the name
     * is blank, the file holds no objects or loading throws.
     */
    private boolean loadFile(boolean always) {
	String fileName = m_fileField.getText().trim();
	if (fileName.equals("")) {
	    JOptionPane.
		showMessageDialog((JFrame) Composer.CONTEXT.getMainWindow(),
				  I18N.
				      Get(
					  "ImportGraphics_1534_Please_choose_a_file_"),
				  I18N.
				      Get(
					  "ImportGraphics_1535_No_File"),
				  JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	if (always || ! fileName.equals(m_loadedFile)) {
	    IlvGraphicEnumeration objects = null;
	    // The preview is cleared and m_loadedFile reset before loading, so a failed or empty load
	    // is never taken as loaded and the next call tries again.
	    m_grapher.getGrapher().deleteAll(false);
	    m_loadedFile = "";
	    try {
		IlvFileChooserSelection selection = (IlvFileChooserSelection)
		    m_fileField.getClientProperty("__importGraphicsProtoWizard");
		// The stored selection is used only while its path still matches the text; after the name
		// is edited, a new selection is built from the file with a null filter.
		if (selection == null || ! fileName.equals(selection.getURL().getPath()))
		    selection = new IlvFileChooserSelection(new java.io.File(fileName), null);

		m_grapher.loadDocument(selection.getURL(),
				       selection.getFilter());
		m_grapher.getGrapher().reDraw();
		objects = m_grapher.getGrapher().getObjects();
		if (! objects.hasMoreElements()) {
		    JOptionPane.
			showMessageDialog((JFrame) Composer.CONTEXT.
					      getMainWindow(),
					  new String[] {
					      I18N.
						  Get(
						      "ImportGraphics_1536_The_file_") +
						  fileName,
					      I18N.
						  Get(
						      "ImportGraphics_1537_does_not_contain_any_graphic_objects_"),
					      I18N.
						  Get(
						      "ImportGraphics_1538_Choose_another_JViews_file_") },
					  I18N.
					      Get(
						  "ImportGraphics_1539_Empty_File"),
					      JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		// Recorded only after a load that produced at least one object.
		m_loadedFile = fileName;
	    } catch (Exception loadError) {
		JOptionPane.
		    showMessageDialog((JFrame) Composer.CONTEXT.
					  getMainWindow(),
				      new String[] {
					  I18N.
					      Get(
						  "ImportGraphics_1540_The_file_") +
					      fileName,
					  I18N.
					      Get(
						  "ImportGraphics_1541_could_not_be_opened_"),
					  I18N.
					      Get(
						  "ImportGraphics_1542_It_is_probably_not_a_JViews_file,_or_it_is_corrupt") },
				      I18N.
					  Get(
					      "ImportGraphics_1543_Cannot_Open_JViews_File"),
					  JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	}
	return true;
    }

    // ----------------------------------------------------------------------
    // enterPage
    // ----------------------------------------------------------------------

    public void enterPage() {
	// Each visit starts with an empty field, no stored chooser selection and an empty preview.
	m_fileField.setText("");
	m_fileField.putClientProperty("__importGraphicsProtoWizard",
				      null);
	m_grapher.getGrapher().deleteAll(true);
	m_loadedFile = "";
    }

    // ----------------------------------------------------------------------
    // leavePage
    // ----------------------------------------------------------------------

    public boolean leavePage() {
	// Reloads only when the named file is not the one already previewed; a failed load keeps the
	// wizard on this page.
	if (loadFile(false)) {
	    // Get objects
	    IlvGraphicEnumeration objects = null;
	    if (m_importAll.isSelected()) {
		objects = m_grapher.getGrapher().getObjects();
	    } else {
		objects = m_grapher.getGrapher().getSelectedObjects();
	    }
	    // If the selected-objects option is chosen with nothing selected, the page refuses to
	    // leave.
	    if (! objects.hasMoreElements()) {
		JOptionPane.
		    showMessageDialog((JFrame) Composer.CONTEXT.getMainWindow(),
				      new String[] {
					  I18N.
					      Get(
						  "ImportGraphics_1544_No_objects_to_import__please_select_some_objects_") },
				      I18N.
					  Get(
					      "ImportGraphics_1545_No_Objects"),
					  JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	    // Replace the elements
	    IlvGroup group = getGroup();
	    Enumeration e;
	    // Remove previous elements
	    while ((e = group.getElements()).hasMoreElements()) {
		IlvGroupElement element = (IlvGroupElement) e.nextElement();
		group.removeElement(element);
	    }
	    // Now import our objects
	    while (objects.hasMoreElements()) {
		// Each object is wrapped, copied and the wrapper disposed, so the group receives a copy
		// rather than the object held by the preview; if copying throws, the wrapper itself is
		// added.
		IlvGraphicElement element = new IlvGraphicElement(objects.nextElement());
		try {
		    IlvGraphicElement original = element;
		    element = (IlvGraphicElement) element.copy();
		    original.dispose();
		} catch (IlvValueException exc) { }
		group.addElement(element);
		// Each new element's name is made unique within the group as it is added.
		GroupUtils.unicizeName(getGroup(), element, false);
	    }
	    setModified(true);
	    // If an image has a relative path, set it to be absolute
	    {
		// Relative image paths are made absolute from the imported file's name; if no URL can be
		// formed, image locations are left as they were.
		String fileName = m_fileField.getText().trim();
		try {
		    GroupUtils.setAbsoluteImageLocations(group,
							 new URL("file:" +
								 fileName));
		}
		catch (MalformedURLException exc) { }
	    }
	    return true;
	}
	return false;
    }

    // ----------------------------------------------------------------------
    // getNextPageName
    // ----------------------------------------------------------------------

    public String getNextPageName() {
	// After importing, the wizard moves to the page named LastPage.
	return "LastPage";
    }

    // ----------------------------------------------------------------------
    // Instance variables
    // ----------------------------------------------------------------------

    private JTextField m_fileField;
    private JButton m_fileChooserButton;
    private JCheckBox m_previewButton;
    private IlvGrapherDocument m_grapher;
    /**
     * Name of the file now in the preview, or empty when none is loaded; only a load that yields
     * objects sets it.
     */
    private String m_loadedFile = "";
    private JRadioButton m_importAll;
    private JRadioButton m_importSelection;

    // Key to stick in client property of m_fileField
    private static final String KEY = "__importGraphicsProtoWizard";

}
