/*
 * Wizard pages that import the behavior of a template prototype into the prototype being edited.
 * ImportBehavior lets the user pick the template. When that page is left, it builds one MapElement
 * page for each template element that GroupUtils reports as used, then adds a
 * ConfirmImportBehavior page. Each MapElement page asks which direct child of the user's group
 * stands in for one template element, or copies that element into the group. The confirm page adds
 * an inherit behavior for the template and renames each chosen element to its template name,
 * rewriting behavior parameters to match. The nested pages share the outer page's m_prototype and
 * m_mapPages through _page, and enterPage discards pages from an earlier pass.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvRect;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvInheritBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

// --------------------------------------------------------------------------
// ImportBehavior
// --------------------------------------------------------------------------
class ImportBehavior
    extends PrototypeWizardPage
    implements PrototypeListener
{
    // ----------------------------------------------------------------------
    // init
    // ----------------------------------------------------------------------

    public void init() {
	vspace();
	add(I18N.
	    Get(
		"ImportBehavior_1494_Choose_the_template_prototype_whose_properties_you"));
	vspace(1);
	// The chooser starts with no prototype, and this page listens to it, so Next depends only on
	// prototypeSelected.
	m_prototypeChooser = new PrototypeChooser(this,
						  null);
	m_prototypeChooser.addPrototypeListener(this);
	add(m_prototypeChooser);
	vspace();
	add(I18N.
	    Get(
		"ImportBehavior_1495_Click___Next___to_map_the_elements_of_the_selected"));
	add(I18N.
	    Get("ImportBehavior_1496_to_the_elements_of_your_prototype_"));
	vspace();
	add(I18N.Get("ImportBehavior_1497_Click___Next___to_continue_"));
	vspace();
    }

    // ----------------------------------------------------------------------
    // enterPage
    // ----------------------------------------------------------------------

    public void enterPage() {
	// Each visit clears the chosen template and removes pages built by an earlier leavePage, so
	// going Back and picking another template leaves no stale mapping pages.
	m_prototype = null;
	m_prototypeChooser.setPrototype(m_prototype);
	// Remove all MapElement pages and ConfirmImportBehavior page
	WizardPage page;
	// Mapping pages are named MapElement0, MapElement1 and so on with no gaps, because leavePage
	// numbers them by vector size, so this loop stops at the first missing index.
	for (int index = 0;
	     (page = getWizard().getPage("MapElement"+index)) != null;
	     index++) {
	    getWizard().removePage(page);
	}
	if ((page = getWizard().getPage("ConfirmImportBehavior")) != null) {
	    getWizard().removePage(page);
	}
    }

    // ----------------------------------------------------------------------
    // leavePage
    // ----------------------------------------------------------------------

    public boolean leavePage() {
	// Rebuilds the mapping pages from the template set by prototypeSelected; Next, and so this
	// call, is only enabled while that template is non-null.
	m_mapPages.setSize(0);
	for (Enumeration e = m_prototype.getElements();
	     e.hasMoreElements(); ) {
	    IlvGroupElement element = (IlvGroupElement) e.nextElement();
	    // Only template elements for which updateBehaviorParameters returns true with a null new
	    // path get a mapping page. Each page's index is the vector size before it is added, so
	    // indices run 0, 1, 2 in step with page names and vector positions.
	    if (GroupUtils.
		updateBehaviorParameters(m_prototype, element.getName(),
					 null)) {
		MapElement mapper = new MapElement(this,
						   m_mapPages.size(),
						   element);
		m_mapPages.addElement(mapper);
		getWizard().addPage(mapper);
	    }
	}
	// The confirm page is added even when no element needs mapping, so getNextPage always has
	// somewhere to go.
	getWizard().addPage(new ConfirmImportBehavior(this));
	return true;
    }
    // ----------------------------------------------------------------------
    // prototypeSelected
    // ----------------------------------------------------------------------

    public void prototypeSelected(PrototypeEvent event) {
	// Clearing the chooser sets m_prototype to null and disables Next again.
	m_prototype = m_prototypeChooser.getPrototype();
	setNextEnabled(m_prototype != null);
    }

    // ----------------------------------------------------------------------
    // getNextPage
    // ----------------------------------------------------------------------

    public WizardPage getNextPage() {
	// With no mapping pages the wizard goes straight to the confirm page added in leavePage;
	// otherwise it goes to page 0, and each MapElement chains to the next by index.
	return m_mapPages.size() <= 0 ?
	    getWizard().getPage("ConfirmImportBehavior") :
	    (WizardPage) m_mapPages.elementAt(0);
    }

    // --------------------------------------------------------------------------
    // MapElement
    // --------------------------------------------------------------------------
    static class MapElement
	extends PrototypeWizardPage
	implements ElementListener, ActionListener
    {
	// ----------------------------------------------------------------------
	// MapElement
	// ----------------------------------------------------------------------

	MapElement(ImportBehavior page, int index, IlvGroupElement element)
	{
	    // Keeps the outer page to reach the chosen template and the page list, the position used
	    // for naming and chaining, and the template element this page maps.
	    _page = page;
	    m_index = index;
	    m_templateElement = element;
	}

	// ----------------------------------------------------------------------
	// getName
	// ----------------------------------------------------------------------

	public String getName() {
	    // Produces the same MapElement plus index names that ImportBehavior.enterPage looks up to
	    // remove old pages.
	    return "MapElement"+m_index;
	}

	// ----------------------------------------------------------------------
	// init
	// ----------------------------------------------------------------------

	public void init() {
	    add(I18N.
		Get(
		    "ImportBehavior_1502_You_must_choose_the_element_of_your_prototype_that"));
	    add(I18N.
		Get("ImportBehavior_1503_as_the_"),
		m_templateElement.getName(),
		I18N.
		Get(
		    "ImportBehavior_1504__element_of_the_template_"));
	    vspace(2);
	    // "Here is the original element:"
	    add(I18N.Get("ImportBehavior_1505_Here_is_the_original_element_"));
	    // The upper chooser shows the template element within the template prototype and cannot be
	    // used to select; the lower one lists the user's group.
	    m_elementDisplay = new ElementChooser(this, _page.m_prototype);
	    m_elementDisplay.setElement(m_templateElement);
	    m_elementDisplay.setSelectionAllowed(false);
	    add(m_elementDisplay);
	    vspace(1);
	    // "Choose the element of your prototype to use for it:"
	    add(I18N.
		Get(
		    "ImportBehavior_1506_Choose_the_element_of_your_prototype_to_use_for_it"));
	    m_elementChooser = new ElementChooser(this, getGroup());
	    m_elementChooser.addElementListener(this);
	    add(m_elementChooser);
	    vspace(2);
	    // "If no element of your prototype is appropriate, you can click the button below to copy the original element into your prototype."
	    add(I18N.
		Get(
		    "ImportBehavior_1507_If_no_element_of_your_prototype_is_appropriate,"));
	    add(I18N.
		Get(
		    "ImportBehavior_1508_you_can_click_the_button_below_to_copy_the_origina"));
	    add(I18N.
		Get(
		    "ImportBehavior_1509_of_the_template_into_your_prototype_"));
	    vspace(1);
	    m_copyButton = new javax.swing.JButton(I18N.
		    Get(
			"ImportBehavior_1510_Copy_original_element"));
	    m_copyButton.addActionListener(this);
	    add(m_copyButton);
	    vspace();
	}

	// ----------------------------------------------------------------------
	// enterDone
	// ----------------------------------------------------------------------

	public void enterDone() {
	    // The first mapping page always turns the views on, because its predecessor is
	    // ImportBehavior; later pages follow the visibility of the previous page's chooser.
	    if (! (getPreviousPage() instanceof MapElement) ||
		((MapElement) getPreviousPage()).m_elementChooser.
		    isViewVisible()) {
		// Only make view visible if previous item is not a
		// MapElement page, or the previous item has its view
		// visible
		m_elementChooser.setViewVisible(true);
		m_elementDisplay.setViewVisible(true);
	    }
	}

	// ----------------------------------------------------------------------
	// elementSelected
	// ----------------------------------------------------------------------

	public void elementSelected(ElementEvent event) {
	    // Only direct children of the group are accepted. The group itself, nested elements and
	    // null clear the selection and disable Next, so the confirm page can rely on every mapping
	    // page having a non-null m_selectedElement.
	    m_selectedElement = m_elementChooser.getElement();
	    if (m_selectedElement == getGroup() ||
		(m_selectedElement != null &&
		 m_selectedElement.getParent() != getGroup())) {
		m_selectedElement = null;
	    }
	    setNextEnabled(m_selectedElement != null);
	}

	// ----------------------------------------------------------------------
	// actionPerformed
	// ----------------------------------------------------------------------

	public void actionPerformed(ActionEvent event) {
	    // "Copy original element"
	    try {
		// The copy is shifted by the offset between the centre of the template's box and the
		// centre of the group's box, so it keeps its relative place. Example: template x 0, width
		// 100 (centre 50); group x 200, width 40 (centre 220); a copy at x 10 gets 10 + 220 - 50 =
		// 180.
		IlvGroupElement newElement = m_templateElement.copy();
		// Move newElement into position
		IlvRect oldBox = newElement.boundingBox(null);
		IlvRect prototypeBox = _page.m_prototype.boundingBox(null);
		IlvRect groupBox = getGroup().boundingBox(null);
		newElement.
		    move(oldBox.x +
			 (groupBox.x + groupBox.width / 2.0f) -
			 (prototypeBox.x + prototypeBox.width / 2.0f),
			 oldBox.y +
			 (groupBox.y + groupBox.height / 2.0f) -
			 (prototypeBox.y + prototypeBox.height / 2.0f));
		// Add to group
		getGroup().addElement(newElement);
		// Both choosers are refreshed after the add, so the lower one lists the new copy and then
		// shows it as the element set.
		m_elementDisplay.update();
		m_elementDisplay.setElement(m_templateElement);
		m_elementChooser.update();
		m_elementChooser.setElement(newElement);
	    }
	    catch (IlvValueException exc) {
		// A failed copy is reported in a dialog built from the template element's name and the
		// exception text; the wizard stays on this page.
		JOptionPane.
		    showMessageDialog(this,
				  new String[] {
				      I18N.
					  Get(
					      "ImportBehavior_1511_Could_not_copy_template_element_") +
					  m_templateElement.getName() +
					  I18N.
					  Get(
					      "ImportBehavior_1512__"),
				      exc.toString() },
				  I18N.
				      Get(
					  "ImportBehavior_1513_Copy_Failed"),
				      JOptionPane.ERROR_MESSAGE);
	    }
	}

	// ----------------------------------------------------------------------
	// getNextPage
	// ----------------------------------------------------------------------

	public WizardPage getNextPage() {
	    // With n mapping pages, page i leads to page i + 1; the last page (index n - 1) finds size
	    // <= n and goes to the confirm page.
	    int nextIndex = m_index + 1;
	    return _page.m_mapPages.size() <= nextIndex ?
		getWizard().getPage("ConfirmImportBehavior") :
		(WizardPage) _page.m_mapPages.elementAt(nextIndex);
	}

	// ----------------------------------------------------------------------
	// Instance variables
	// ----------------------------------------------------------------------

	// Position of this page among the map pages
	int m_index;
	/**
	 * Element of the template prototype handled by this page; on confirmation, its name becomes
	 * the new name of the chosen element.
	 */
	IlvGroupElement m_templateElement;
	private ImportBehavior _page;
	/**
	 * Display-only view of the template element.
	 */
	ElementChooser m_elementDisplay;
	/**
	 * Lists the user's group; the next mapping page reads its view visibility in enterDone.
	 */
	ElementChooser m_elementChooser;
	JButton m_copyButton;
	// IlvGroupElement directly in our group, or null
	IlvGroupElement m_selectedElement;
    }

    // --------------------------------------------------------------------------
    // ConfirmImportBehavior
    // --------------------------------------------------------------------------
    static class ConfirmImportBehavior
	extends PrototypeWizardPage
    {
	// ----------------------------------------------------------------------
	// ConfirmImportBehavior
	// ----------------------------------------------------------------------

	ConfirmImportBehavior(ImportBehavior page)
	{
	    // The outer page supplies the template name and the ordered mapping pages shown and
	    // applied here.
	    _page = page;
	}

	// ----------------------------------------------------------------------
	// init
	// ----------------------------------------------------------------------

	public void init() {
	    vspace();
	    add(I18N.
		Get(
		    "ImportBehavior_1515_The_Prototype_Wizard_will_now_add_all_the_properti"));
	    add(I18N.
		Get("ImportBehavior_1516_of_the_template_"),
		_page.m_prototype.getName(),
		I18N.
		Get("ImportBehavior_1517__to_your_prototype_"));
	    vspace();
	    // "The elements will be mapped as follows:"
	    add(I18N.Get("ImportBehavior_1518_The_elements_will_be_mapped_as_follows"));
	    vspace(1);
	    // Reads m_selectedElement from every mapping page; each page enables Next only once that
	    // field is set.
	    for (int i = 0; i < _page.m_mapPages.size(); i++) {
		MapElement map = (MapElement) _page.m_mapPages.elementAt(i);
		add("    ",
		    map.m_templateElement.getName(),
		    I18N.
		    Get("ImportBehavior_1519__mapped_to_"),
		    map.m_selectedElement.getName(),
		    "");
	    }
	    vspace();
	    add(I18N.
		Get(
		    "ImportBehavior_1520_Click___Finish___to_confirm_these_choices,"));
	    add(I18N.
		Get(
		    "ImportBehavior_1521_or___Back___to_map_the_elements_differently_"));
	    vspace();
	    // Finish becomes available only after the summary has been built.
	    setFinishEnabled(true);
	}

	// ----------------------------------------------------------------------
	// leavePage
	// ----------------------------------------------------------------------

	public boolean leavePage() {
	    // Add a IlvInheritBehavior for the template prototype, if
	    // not already there
	    IlvInheritBehavior behavior = new IlvInheritBehavior(_page.m_prototype);
	    // A new behavior is built first and used as the search key; it is added only when
	    // findBehavior finds no match, so importing the same template twice adds it once.
	    if (findBehavior(behavior) == null) {
		getGroup().addBehavior(behavior);
	    }
	    // Map the elements
	    GroupUtils.startUpdateBehaviorParameters(false);
	    for (int i = 0; i < _page.m_mapPages.size(); i++) {
		MapElement map = (MapElement) _page.m_mapPages.elementAt(i);
		// The path is taken before and after the rename so that parameters referring to the old
		// path can be rewritten to the new one. Example: an element named disk mapped to template
		// element needle is renamed needle, and references to disk's path are updated to needle's
		// path.
		String oldPath = GroupUtils.getPath(getGroup(),
						   map.m_selectedElement,
						   false);
		map.m_selectedElement.setName(map.m_templateElement.getName());
		String newPath = GroupUtils.getPath(getGroup(),
						   map.m_selectedElement,
						   false);
		GroupUtils.updateBehaviorParameters(getGroup(),
						    oldPath,
						    newPath);
	    }
	    GroupUtils.endUpdateBehaviorParameters();
	    return true;
	}

	// ----------------------------------------------------------------------
	// getNextPageName
	// ----------------------------------------------------------------------

	public String getNextPageName() {
	    // After confirmation the wizard moves to the page named LastPage.
	    return "LastPage";
	}


	private final ImportBehavior _page;
    }

    // ----------------------------------------------------------------------
    // Instance variables
    // ----------------------------------------------------------------------

    private PrototypeChooser m_prototypeChooser;
    /**
     * Template prototype chosen on the first page; read by both nested page types through _page.
     */
    private IlvPrototype m_prototype;
    /**
     * MapElement pages in order, with page i at position i; rebuilt on every leavePage.
     */
    private Vector m_mapPages = new Vector();
}
