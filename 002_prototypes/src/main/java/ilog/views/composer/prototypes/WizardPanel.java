package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * The <code>WizardPanel</code> class is a general class that implements a
 * panel allowing the display of an arbitrary pages.
 * <p>
 * Each page must extends {@link ilog.views.composer.prototypes.WizardPage}. Each wizard
 * page has a name, which is the key to identify the page.
 * <p>
 * To initialize and start a wizard, you have to follow these steps:
 * <ol>
 *  <li>Subclass the <code>WizardPanel</code> class. In your subclass, add
 *      the pages to the wizard by calling <code>addPage</code> for each page.
 *  <li>Call the <code>go</code> method on your wizard. This method lays out the
 *      wizard and shows it in a modal dialog.
 *  <li>Override and implement the <code>cancel</code> and <code>finish</code> methods on your wizard.
 * </ol>
 * <p><b>Note:</b> In the current implementation it is recommended to use a unique
 * ID for every page on one wizard. You should avoid adding the same page to
 * more than one wizard.
 * <p><b>See:</b>
 * <ul>
 *   <li>{@link ilog.views.composer.prototypes.WizardPage} </li>
 * </ul>
 */
public class WizardPanel extends JPanel {

    private JPanel _topPanel;

    private JPanel _pagePanel;

    private JButton _backButton;

    private JButton _nextButton;

    private JButton _finishButton;

    private JButton _cancelButton;

    private JButton _helpButton;

    private WizardPage _currentPage;

    private Stack _stack = new Stack<WizardPage>();

    private WizardPage _firstPage;

    private Frame _owner;

    private String _title;

    private JDialog _dialog;

    boolean _done;

    boolean _cancelled;

    private Composer.Application _application;

    /** Specifies the spacing between components in the panel. */
    public final static int spacing = 5;

    private static final String _backLabel = I18N.Get("WizardPanel_610_<<_Back");

    private static final String _nextLabel = I18N.Get("WizardPanel_611_Next_>>");

    private static final String _finishLabel = I18N.Get("WizardPanel_612_Finish");

    private static final String _cancelLabel = I18N.Get("WizardPanel_613_Cancel");

    private static final String _helpLabel = I18N.Get("WizardPanel_614_Help");

    private FocusManager _oldFocusManager;

    /**
     * Creates a new wizard panel.
     * @param application The application whose main window owns this panel.
     * @param title The title of the dialog displaying the wizard panel.
     */
    public WizardPanel(Composer.Application application, String title) {
        super(new BorderLayout(spacing, spacing));
        _application = application;
        this._owner = (Frame) application.getMainWindow();
        this._title = title;
        _topPanel = new JPanel(new BorderLayout(spacing, spacing));
        add(_topPanel, BorderLayout.CENTER);
        _pagePanel = new JPanel(new CardLayout());

        Box box = new Box(SwingFactories.getBoxLayoutLineAxis());
        Box box1 = new Box(SwingFactories.getBoxLayoutPageAxis());
        box.add(Box.createHorizontalStrut(spacing));
        box.add(box1);
        box.add(Box.createHorizontalStrut(spacing));
        box1.add(Box.createVerticalStrut(spacing));
        box1.add(_pagePanel);
        box1.add(Box.createVerticalStrut(spacing));
        _topPanel.add(box, BorderLayout.CENTER);

        JPanel iconPanel = new JPanel();
        EmptyBorder emptyBorder = new EmptyBorder(spacing, spacing, spacing, spacing);
        CompoundBorder b1 = new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), emptyBorder);
        CompoundBorder b2 = new CompoundBorder(emptyBorder, b1);
        iconPanel.setBorder(b2);
        iconPanel.setLayout(new BoxLayout(iconPanel, SwingFactories.getBoxLayoutPageAxis()));
        initIconBox(iconPanel);
        _topPanel.add(iconPanel, BorderLayout.WEST);

        JPanel panel = new JPanel(new BorderLayout(spacing, spacing));
        _topPanel.add(panel, BorderLayout.SOUTH);
        JSeparator sep = new JSeparator();
        panel.add(sep, BorderLayout.NORTH);
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, spacing, spacing));
        panel.add(panel1, BorderLayout.CENTER);
        _backButton = new JButton(_backLabel);
        _backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                back();
            }
        });
        _nextButton = new JButton(_nextLabel);
        _nextButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        _finishButton = new JButton(_finishLabel);
        _finishButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!getCurrentPage().leavePage()) {
                    return;
                }
                finish();
                done();
            }
        });
        _cancelButton = new JButton(_cancelLabel);
        _cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
                _cancelled = true;
                done();
            }
        });
        _helpButton = new JButton(_helpLabel);
        _helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                help();
            }
        });
        panel1.add(_backButton);
        panel1.add(_nextButton);
        panel1.add(_finishButton);
        panel1.add(_cancelButton);
    }

    /**
     * Initialize the icon box.
     * @param iconPanel The panel on which the icon can be added.
     */
    protected void initIconBox(JPanel iconPanel) {
        iconPanel.add(Box.createVerticalStrut(10));
        iconPanel.add(new JLabel(I18N.Get("WizardPanel_621_Wizard_Panel")));
    }

    /**
     * Adds a wizard page to this panel.
     * @param page The wizard page to add.
     */
    public void addPage(WizardPage page) {
        if (_firstPage == null) {
            _firstPage = page;
        }
        _pagePanel.add(page, page.getName());
        page.setWizard(this);
        page.layoutPage();
    }

    /**
     * Removes a wizard page from this panel.
     * @param page The wizard page to be removed.
     */
    public void removePage(WizardPage page) {
        if (_firstPage == page) {
            _firstPage = null;
        }
        _pagePanel.remove(page);
        page.setWizard(null);
    }

    /**
     * Sets the current page to the specified wizard page.
     * @param page The page to make the current page.
     * @param push <code>true</code> to push the previous page on the history
     * stack and call <code>enterPage</code> on the new page.
     */
    private void setCurrentPage(WizardPage page, boolean push) {
        if (page.getWizard() == null) {
            addPage(page);
        }
        if (_currentPage != null) {
            if (push) {
                _stack.push(_currentPage);
            }
        }
        _currentPage = page;
        if (!page.isInitialized()) {
            page.setInitialized(true);
            page.init();
        }
        if (push) {
            page.enterPage();
        }
        page.layoutPage();
        if (page.getFocus() != null) {
            page.getFocus().requestFocus();
        }
        CardLayout layout = (CardLayout) _pagePanel.getLayout();
        layout.show(_pagePanel, _currentPage.getName());
        validate();
        updateButtons(page);
        if (page.getFocus() == null) {
            if (getRootPane().getDefaultButton() != null) {
                getRootPane().getDefaultButton().requestFocus();
            } else if (_nextButton.isEnabled()) {
                _nextButton.requestFocus();
            } else if (_finishButton.isEnabled()) {
                _finishButton.requestFocus();
            } else {
                _cancelButton.requestFocus();
            }
        }
        if (getRootPane().getDefaultButton() == _nextButton) {
            if (_finishButton.hasFocus()) {
                _finishButton.dispatchEvent(new FocusEvent(_finishButton, FocusEvent.FOCUS_LOST));
            }
            if (_cancelButton.hasFocus()) {
                _cancelButton.dispatchEvent(new FocusEvent(_cancelButton, FocusEvent.FOCUS_LOST));
            }
        }
        page.enterDone();
    }

    void updateButtons(WizardPage page) {
        _nextButton.setEnabled(page.isNextEnabled());
        _finishButton.setEnabled(page.isFinishEnabled());
        _backButton.setEnabled(!_stack.empty());
        if (_nextButton.isEnabled()) {
            getRootPane().setDefaultButton(_nextButton);
        } else if (_finishButton.isEnabled()) {
            getRootPane().setDefaultButton(_finishButton);
        }
    }

    /**
     * Gets the current page of this wizard.
     * @return The current page.
     */
    public WizardPage getCurrentPage() {
        return _currentPage;
    }

    /**
     * Gets the wizard page associated with <code>comp</code>.
     * @param comp A <code>Component</code> in the wizard page.
     * @return The wizard page that contains the <code>comp</code> component.
     */
    public static WizardPage getPage(Component comp) {
        while (comp != null) {
            if (comp instanceof WizardPage) {
                return (WizardPage) comp;
            }
            comp = comp.getParent();
        }
        return null;
    }

    /**
     * Gets a wizard page given its name.
     * @param name The wizard page name.
     * @return The wizard page whose name is specified or <code>null</code> if no
     * such page exists in this wizard.
     */
    public WizardPage getPage(String name) {
        Component[] components = _pagePanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof WizardPage && ((WizardPage) components[i]).getName().equals(name)) {
                return (WizardPage) components[i];
            }
        }

        // create page for first use
        String className = getClass().getName();
        String classPrefix = className.substring(0, className.lastIndexOf('.') + 1);
        String fullName = classPrefix + name;
        try {
            Class cl = Class.forName(fullName);
            WizardPage page = createPage(cl);
            addPage(page);
            return page;
        } catch (Exception e) {
            return null;
        }
    }

    protected WizardPage createPage(Class cl) throws IllegalAccessException, InstantiationException {
        return (WizardPage) cl.newInstance();
    }

    /**
     * Gets the first wizard page.
     * @return The first wizard page of this wizard.
     */
    public WizardPage getFirstPage() {
        return _firstPage;
    }

    /**
     * Sets the first wizard page.
     * @param page The new first wizard page.
     */
    public void setFirstPage(WizardPage page) {
        _firstPage = page;
    }

    /**
     * Gets the page that comes after <code>page</code> in this wizard. The
     * default implementation returns <code>page.getNextPage()</code>.
     * @param page The current page.
     * @return The wizard page that follows the specified page if <code>page</code>
     * is not <code>null</code>. If <code>page</code> is <code>null</code>,
     * the first page in the wizard is returned.
     */
    public WizardPage getNextPage(WizardPage page) {
        return page == null ? getFirstPage() : page.getNextPage();
    }

    /**
     * Move to the next page in the wizard.
     */
    private void next() {
        if (!getCurrentPage().leavePage()) {
            return;
        }
        WizardPage page = getNextPage(getCurrentPage());
        if (page == null) {
            throw new RuntimeException(I18N.Get("WizardPanel_622_no_next_page"));
        }
        setCurrentPage(page, true);
    }

    /**
     * Move to the previous page in the wizard.
     */
    private void back() {
        WizardPage page = null;
        if (!_stack.empty()) {
            page = (WizardPage) _stack.pop();
        }
        if (page == null) {
            throw new RuntimeException(I18N.Get("WizardPanel_623_no_previous_page"));
        }
        setCurrentPage(page, false);
    }

    /**
     * Returns the previous page in the wizard.
     * @return The previous page in the wizard.
     */
    public WizardPage getPreviousPage() {
        if (_stack.empty()) {
            return null;
        }
        return (WizardPage) _stack.peek();
    }

    /**
     * A hook method that is called when the wizard is started, after the
     * first page has been shown.
     */
    protected void init() {
    }

    /**
     * A hook method that is called when the wizard is canceled.
     */
    protected void cancel() {
    }

    /**
     * A hook method that is called when the wizard is finished.
     */
    protected void finish() {
    }

    /**
     * Displays the documentation for this page.
     */
    protected void help() {
        URL url;
        try {
            url = new URL(getDocumentationBase() + getCurrentPage().getDocumentationURL());
        } catch (Exception e) {
            url = null;
        }
        if (url == null
                || ilog.views.composer.util.swing.SwingFactories.showHTMLHelpFile(url.toString(), _owner) == null) {
            JOptionPane.showMessageDialog(this, new String[] { I18N.Get("WizardPanel_624_Cannot_load_help_file_"), (url != null ? url.toString() : "null") }, I18N.Get("WizardPanel_626_No_Help"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    protected String getDocumentationBase() {
        String separator = File.separator;
        return "file:" + System.getProperty("user.dir") + separator + ".." + separator + ".." + separator + "doc" + separator + "UserManual" + separator;
    }

    static void callDefaultButton(JComponent comp) {
        WizardPage page = getPage(comp);
        if (page == null || !page.wantsEnter()) {
            JRootPane root = comp.getRootPane();
            if (root != null) {
                JButton button = root.getDefaultButton();
                if (button != null && button.isEnabled()) {
                    button.doClick(50);
                }
            }
        }
    }

    private static FocusManager _focusManager = new DefaultFocusManager() {

        public void processKeyEvent(Component c, KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER && c instanceof JComponent) {
                // consume the event even if it is not processed, except in text areas
                if (!(c instanceof JTextArea)) {
                    e.consume();
                } else {
                    super.processKeyEvent(c, e);
                    return;
                }
                // respond to Pressed only
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    callDefaultButton((JComponent) c);
                }
                return;
            }
            super.processKeyEvent(c, e);
        }
    };

    private void reset() {
        _done = false;
        _cancelled = false;
        _oldFocusManager = FocusManager.getCurrentManager();
        FocusManager.setCurrentManager(_focusManager);
        _stack.setSize(0);
        _currentPage = null;
        setCurrentPage(getFirstPage(), true);
    }

    private void done() {
        _done = true;
        _dialog.setVisible(false);
        FocusManager.setCurrentManager(_oldFocusManager);
        Component[] components = _pagePanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof WizardPage) {
                ((WizardPage) components[i]).setWizard(null);
            }
        }
        _pagePanel.removeAll();
    }

    /**
     * Shows the Wizard panel.
     * @return <code>false</code> if the wizard has been cancelled, <code>true</code> otherwise.
     */
    public boolean go() {
        if (_dialog == null) {
            _dialog = new JDialog(_owner, _title, true);
            Container content = _dialog.getContentPane();
            content.setLayout(new BorderLayout());
            content.add(this, BorderLayout.CENTER);
            _dialog.pack();
            _dialog.setLocationRelativeTo(_owner);
            _dialog.addComponentListener(new ComponentAdapter() {

                public void componentHidden(ComponentEvent e) {
                    if (!_done) {
                        cancel();
                        _cancelled = true;
                        FocusManager.setCurrentManager(_oldFocusManager);
                    }
                }
            });
        }
        reset();
        init();
        _dialog.setVisible(true);
        return !_cancelled;
    }

    /**
     * Retrieves the dialog that displays the wizard panel.
     *
     * @return The dialog that displays the wizard panel.
     */
    protected JDialog getDialog() {
        return _dialog;
    }

    /**
     * Returns a handle on the Composer Application object instance.
     */
    public Composer.Application getApplication() {
        return _application;
    }
}
