package ilog.views.composer.prototypes;

import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;

/**
 * The <code>WizardPage</code> class is the base class for pages in a wizard.
 * <p>
 * It contains a <code>BoxLayout</code> along the PAGE_AXIS.
 * <p>
 * In the default implementation, the <code>enterPage</code>, <code>init</code>
 * and <code>enterDone</code> methods are empty, <code>leavePage</code> returns
 * <code>true</code> and <code>layoutPage</code> aligns the children on the left.
 * The <code>getNextPageName</code> method returns <code>null</code>, so
 * <code>getNextPage</code> returns <code>null</code> as well.
 */
public class WizardPage extends Box {

    /** The name of this wizard page. */
    String _name;

    /** The wizard that contains this page. */
    WizardPanel _wizard;

    /** Specifies whether the "Next" button should be enabled while this page is showing. */
    boolean _nextEnabled;

    /** Specifies whether the "Finish" button should be enabled while this page is showing. */
    boolean _finishEnabled;

    /** Specifies which child component should get the focus when showing this page. */
    Component _focus; // no default focus

    /** Specifies whether this page has been initialized. */
    boolean _initialized;

    /**
     * Creates a new WizardPage.
     */
    public WizardPage() {
        super(SwingFactories.getBoxLayoutPageAxis());
    }

    /**
     * Sets the name of this WizardPage. This name can be used to identify
     * this wizard page in the panel.
     * @param name The desired name for this page.
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Gets the name of this wizard page. If a name has been explicitly specified using
     * the {@link #setName(String)} method, this name is returned. Otherwise,
     * the default name is the short classname of this WizardPage.
     * @return The name of this page
     */
    public String getName() {
        if (_name != null) {
            return _name;
        }
        else {
            String name = getClass().getName();
            int i = name.lastIndexOf('.');
            if (i >= 0) {
                name = name.substring(i + 1);
            }
            i = name.lastIndexOf('$');
            if (i >= 0) {
                name = name.substring(i + 1);
            }
            return name;
        }
    }

    /**
     * Internal method to set the wizard that contains this page.
     * @param wizard The wizard that contains this page.
     */
    void setWizard(WizardPanel wizard) {
        _wizard = wizard;
    }

    /**
     * Gets the wizard that contains this page.
     * @return The wizard that contains this page.
     */
    public WizardPanel getWizard() {
        return _wizard;
    }

    /**
     * Indicates which child component should get the focus when showing this page.
     * @param focus The child <code>Component</code> that should get the focus when
     * showing this page.
     */
    public void setFocus(Component focus) {
        _focus = focus;
    }

    /**
     * Indicates which child component should get the focus when showing this page.
     * @return The child <code>Component</code> that should get the focus when
     * showing this page.
     */
    public Component getFocus() {
        return _focus;
    }

    /**
     * Gets the previous wizard page.
     * @return The previous wizard page or <code>null</code> if there is no
     * previous wizard page.
     */
    public WizardPage getPreviousPage() {
        return getWizard().getPreviousPage();
    }

    /**
     * Adds new components to the page, described by the given key, through
     * <code>BoxUtils</code>.
     *
     * @param key_panel The key describing the component to add.
     */
    public void add(String key_panel) {
        BoxUtils.add(this, key_panel);
    }

    /**
     * Adds new components to the page, described by the given keys, through
     * <code>BoxUtils</code>.
     *
     * @param key1 The first key.
     * @param key2 The second key.
     * @param key3 The third key.
     */
    public void add(String key1, String key2, String key3) {
        BoxUtils.add(this, key1, key2, key3);
    }

    public void add(String key1, String key2, String key3, String key4, String key5) {
        BoxUtils.add(this, key1, key2, key3, key4, key5);
    }

    public static void vspace(Container parent, int height) {
        BoxUtils.vspace(parent, height);
    }

    public static void vspace(Container parent) {
        vspace(parent, 4);
    }

    public void vspace(int height) {
        vspace(this, height);
    }

    public void vspace() {
        vspace(this);
    }

    public void glue() {
        BoxUtils.glue(this);
    }

    /**
     * Aligns the children of the given container on the left.
     * @param parent The parent <code>Container</code>.
     */
    public static void alignLeft(Container parent) {
        BoxUtils.alignLeft(parent);
    }

    /**
     * Aligns the children of the given container in the center.
     * @param parent The parent <code>Container</code>.
     */
    public static void alignCenter(Container parent) {
        BoxUtils.alignCenter(parent);
    }

    public static void alignRight(Container parent) {
        BoxUtils.alignRight(parent);
    }

    /**
     * Aligns the children of this page on the left.
     */
    public void alignLeft() {
        alignLeft(this);
    }

    /**
     * Aligns the children of this page in the center.
     */
    public void alignCenter() {
        alignCenter(this);
    }

    /**
     * Aligns the children of this page on the right.
     */
    public void alignRight() {
        alignRight(this);
    }

    /**
     * Returns the next wizard page or <code>null</code> if the current page is
     * the last page of the wizard. The default implementation
     * returns the wizard page whose name is specified by
     * <code>getNextPageName()</code>.
     * <p>
     * Unless you override <code>getNextPageName()</code>, this value is always
     * <code>null</code>.
     *
     * @return The next wizard page.
     */
    public WizardPage getNextPage() {
        String name = getNextPageName();
        return name != null ? getWizard().getPage(name) : null;
    }

    /**
     * Retrieves the name of the wizard page to display next. This method is
     * used to dynamically create a wizard page when it is needed for display.
     * In the default implementation, this method returns <code>null</code>.
     * @return The name of the next wizard page to display or <code>null</code>
     * if this is the last page of the wizard.
     */
    public String getNextPageName() {
        return null;
    }

    /**
     * A hook method that is called when this page is entered.
     */
    public void enterPage() {}

    /**
     * A hook method that is called when this page is left. If the method returns
     * <code>false</code> you stay on the page. The default returns
     * <code>true</code>.
     * @return <code>true</code> if you can leave the page, <code>false</code>
     * otherwise.
     */
    public boolean leavePage() {
        return true;
    }

    /**
     * Indicates whether the "Next" button can be enabled when this wizard page
     * is shown.
     * @return <code>true</code> if the "Next" button can be enabled when this
     * wizard page is shown, <code>false</code> otherwise.
     */
    public boolean isNextEnabled() {
        return _nextEnabled;
    }

    /**
     * Enable or disable the "Next" button.
     * @param enabled <code>true</code> if the button should be enabled.
     */
    public void setNextEnabled(boolean enabled) {
        _nextEnabled = enabled;
        if (_wizard != null && _wizard.getCurrentPage() == this) {
            _wizard.updateButtons(this);
        }
    }

    /**
     * Indicates whether the "Finish" button can be enabled when this wizard page
     * is shown.
     * @return <code>true</code> if the "Finish" button can be enabled when this
     * wizard page is shown, <code>false</code> otherwise.
     */
    public boolean isFinishEnabled() {
        return _finishEnabled;
    }

    /**
     * Enable or disable the "Finish" button.
     * @param enabled <code>true</code> if the button should be enabled.
     */
    public void setFinishEnabled(boolean enabled) {
        _finishEnabled = enabled;
        if (_wizard != null && _wizard.getCurrentPage() == this) {
            _wizard.updateButtons(this);
        }
    }

    public boolean isInitialized() {
        return _initialized;
    }

    public void setInitialized(boolean initialized) {
        _initialized = initialized;
    }

    /**
     * A hook method that is called only the first time this page is entered.
     * In the hook method, you typically add components to the page. However,
     * this isn't mandatory and you are free to add components either here or
     * in the page's constructor.
     */
    public void init() {
    }

    /**
     * A hook method that is called when the page is laid out. You typically
     * do adjustments here such as vertical spaces and alignments.
     */
    public void layoutPage() {
        alignLeft();
    }

    /**
     * A hook method that is called when all the setup activities in this page are
     * completed.
     */
    public void enterDone() {
    }

    /**
     * A hook method called when the user clicks <code>Enter</code> while on this page.
     * The method returns <code>true</code> if the application wants to disable
     * the default feature of the <code>Enter</code> key to click on the "Next"
     * or "Finish" button. This is useful for wizard pages that have components
     * where you want to use the <code>Enter</code> key to end editing or
     * accepting a value.
     * The default implementation returns <code>false</code>, which allows the
     * user to hit the <code>Enter</code> key to cause the wizard panel to change
     * pages.
     * @return <code>false</code>
     */
    public boolean wantsEnter() {
        return false;
    }

    /**
     * Returns the name of the HTML file to use to display
     * the documentation for this page. The default implementation returns getName() +
     * ".html".
     * @return The name of the HTML file to use to display
     * the documentation for this page.
     */
    public String getDocumentationURL() {
        return getName() + ".html";
    }
}
