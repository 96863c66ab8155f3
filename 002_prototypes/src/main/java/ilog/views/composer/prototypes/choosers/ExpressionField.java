/*
 * Gives a compact editor for an expression: an editable combo listing the group's property names
 * plus extra choices, and a button that opens a ConstantOrExpressionChooser dialog. Typing, combo
 * selection, dialog changes and the public setter all reach setExpression(String,Object), which
 * evaluates the text, shows the result or error as a tooltip, turns the text red on error, stores
 * the value and notifies ExpressionListeners. A listener that throws IllegalStateException rejects
 * the change, and the previous expression and its text are put back. The other methods expect
 * _text to have been set from the combo's editor during init.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Component to build expressions that will be bound to a group property.
 * <p>
 * This field is a combo box where the user can select one of the group
 * properties or enter an expression. A button next to it opens an expression
 * chooser dialog.
 * </p>
 * <p>
 * When the field is edited, the result of the expression is evaluated and
 * shown as a tooltip; the text is shown in red if the expression is invalid.
 * </p>
 */
public class ExpressionField
        extends Box
        implements ExpressionListener,
        ItemListener,
        DocumentListener,
        ActionListener {

    private ChooserContext _context;
    private IlvGroup _group;
    private String[] _choices;

    /**
     * Last accepted expression, null until the first change; compared against to skip repeated
     * calls.
     */
    private String _expression;

    private DefaultComboBoxModel _properties;
    private JComboBox _combo;
    private JTextComponent _text;
    private JButton _button;

    /**
     * Dialog chooser, created on the first button press and reused afterwards.
     */
    private ConstantOrExpressionChooser _chooser;

    private ExpressionEvaluator _evaluator;

    private Color _errorColor;
    private Color _okColor;

    /**
     * Tells the dialog chooser whether constants may be entered; true unless the four-argument
     * constructor says otherwise.
     */
    private boolean _allowConstants = true;

    /**
     * Combo entry that opens a PropertyBox instead of being used as an expression.
     */
    private static final String _newPropertyLabel = I18N.Get("ExpressionField_754_New_property___");

    private Vector _listeners = new Vector();

    /**
     * Constructs an expression field for some group.
     */
    public ExpressionField(ChooserContext context,
                           IlvGroup group,
                           String[] choices) {
        super(SwingFactories.getBoxLayoutLineAxis());

        this._context = context;
        this._choices = choices;

        init(group);
    }

    public ExpressionField(ChooserContext context,
                           IlvGroup group,
                           boolean allowConstants,
                           String[] choices) {
        super(SwingFactories.getBoxLayoutLineAxis());

        this._context = context;
        this._allowConstants = allowConstants;
        this._choices = choices;

        init(group);
    }

    /**
     * Constructs an expression field for some group.
     */
    public ExpressionField(ChooserContext context, IlvGroup group) {
        this(context, group, (String[]) null);
    }

    void init(IlvGroup group) {
        this._group = group;

        fillProperties();

        // Caps the preferred width at 250 so long property names don't widen the row.
        _combo = new JComboBox(_properties) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();

                return new Dimension(Math.min(d.width, 250), d.height);
            }
        };

        _combo.addItemListener(this);
        _combo.setEditable(true);

        _okColor = _combo.getForeground();
        _errorColor = Color.red;

        Component comp = _combo.getEditor().getEditorComponent();

        // The completing document is installed before the listener is attached, so the listener
        // hears edits to the document actually shown.
        if (comp instanceof JTextComponent) {
            _text = (JTextComponent) comp;

            _text.setDocument(new AutoCompleteDocument(_group, _text, getChoices()));
            _text.getDocument().addDocumentListener(this);

            // Registration with the tooltip manager lets the tooltip text set by setExpression be
            // displayed.
            ToolTipManager.sharedInstance().registerComponent(_text);
            ToolTipManager.sharedInstance().registerComponent(_combo);
        }

        // Kept out of focus traversal so tabbing moves past it rather than onto it.
        _button = new JButton(I18N.Get("ExpressionField_p_314____")) {
            public boolean isFocusTraversable() {
                return false;
            }
        };

        _button.setMargin(new Insets(0, 5, 0, 5));
        _button.addActionListener(this);

        // Max height matches the button so the horizontal box doesn't stretch the combo
        // vertically.
        _combo.setMaximumSize(new Dimension(1000,
                                            _button.getPreferredSize().height));

        add(_combo);

        BoxUtils.hspace(this, 1);
        add(_button);

        BoxUtils.alignCenterY(this);
        _evaluator = new ExpressionEvaluator(_group);
    }

    /**
     * Choices given to the constructor take precedence over those from the context.
     */
    public String[] getChoices() {
        if (_choices != null)
            return _choices;

        return _context.getChoices(this);
    }

    /**
     * Implementation of DocumentListener.
     */
    public void insertUpdate(DocumentEvent event) {
        // Typed edits use the editor as source, so setExpression doesn't write the text back.
        String text = _text.getText();
        setExpression(text, _text);
    }

    /**
     * Implementation of DocumentListener.
     */
    public void removeUpdate(DocumentEvent event) {
        String text = _text.getText();
        setExpression(text, _text);
    }

    /**
     * Implementation of DocumentListener.
     */
    public void changedUpdate(DocumentEvent event) {
        String text = _text.getText();
        setExpression(text, _text);
    }

    /**
     * Implementation of ActionListener.
     */
    public void actionPerformed(ActionEvent event) {
        // The group itself is passed as the edited element, and this field listens so dialog
        // changes flow back into the combo.
        if (_chooser == null) {
            _chooser = new ConstantOrExpressionChooser(_context,
                                                       _group,
                                                       _allowConstants,
                                                       getChoices());
            _chooser.setElement(_group);
            _chooser.addExpressionListener(this);
        }

        // Seeds the dialog with the current expression before showing it.
        _chooser.setExpression(getExpression());

        _chooser.showDialog(this);
    }

    /**
     * Implementation of ItemListener.
     */
    public void itemStateChanged(ItemEvent event) {
        // Deselection events are ignored; picking the new-property entry starts property creation
        // instead of setting it as the expression.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            String item = (String) _combo.getSelectedItem();

            if (item.equals(_newPropertyLabel)) {
                newProperty();
            } else
                setExpression(item, _combo);
        }
    }

    /**
     * Implementation of ExpressionListener.
     */
    public void expressionChanged(ExpressionEvent event) {
        // With the dialog as source, the value is written back into the combo and editor.
        setExpression(_chooser.getExpression(), _chooser);

    }

    /**
     * Overrides JComponent.getAlignmentX for proper alignment.
     */
    public float getAlignmentX() {
        return 0.0f;
    }

    /**
     * Returns the expression, defined in terms of operators and property
     * names.
     */
    public String getExpression() {
        return _expression;
    }

    private void setExpression(String expression, Object source) {
        if ((expression == null && _expression == null) || (expression != null && _expression != null && expression.equals(_expression)))
            return;

        String diag;

        // An empty result clears the tooltip; any other result, such as 42, becomes the tooltip
        // "42", and an IlvValueException supplies its message instead.
        try {
            Object o = _evaluator.eval(expression,
                                       _context.getPropertyType(this));
            _text.setForeground(_okColor);

            if (!o.equals("")) {
                diag = o.toString();
            } else
                diag = null;
        } catch (IlvValueException e) {
            _text.setForeground(_errorColor);

            diag = e.getMessage();
        }

        _text.setToolTipText(diag);
        _combo.setToolTipText(diag);

        // Only values from the dialog or the public setter are written back, and writing the
        // editor re-enters through the document listener with the editor as source before this
        // call stores the value.
        if (source != _combo && source != _text) {
            _combo.setSelectedItem(expression);

            _text.setText(expression);

            // The end position's offset is one past the document length, so subtracting one
            // selects exactly the whole text.
            if (source == null) {
                _text.select(0,
                             _text.getDocument().getEndPosition().getOffset() - 1);
                _text.setCaretPosition(0);
            }

        }

        String oldexpr = _expression;

        _expression = expression;

        fireExpressionSelected(oldexpr, expression);
    }

    /**
     * Sets the expression.
     */
    public void setExpression(String expression) {
        setExpression(expression, null);
    }

    /**
     * Adds an expression listener.
     */
    public void addExpressionListener(ExpressionListener l) {
        _listeners.addElement(l);
    }

    /**
     * Removes an expression listener.
     */
    public void removeExpressionListener(ExpressionListener l) {
        _listeners.removeElement(l);
    }

    /**
     * Built with the three-argument constructor, so the event always reports the expression as
     * valid, whatever the evaluation gave.
     */
    private void fireExpressionSelected(String oldExpression,
                                        String newExpression) {
        ExpressionEvent event = new ExpressionEvent(this,
                                                    oldExpression,
                                                    newExpression);

        for (int i = 0; i < _listeners.size(); i++) {
            try {
                ((ExpressionListener) _listeners.elementAt(i)).expressionChanged(event);
            } catch (IllegalStateException e) {
                // The loop goes on to later listeners after restoring; the text can't be changed
                // here because Swing forbids mutating a document during its own notification.
                System.err.println(e.getMessage());

                // Restore the previous expression, and its text once the document
                // has finished notifying, without notifying this listener again
                _expression = oldExpression;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _text.getDocument().removeDocumentListener(ExpressionField.this);
                        _text.setText(getExpression());
                        _text.getDocument().addDocumentListener(ExpressionField.this);
                        _text.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Collects single-behavior names not starting with the internal prefix, skipping duplicates,
     * then the new-property entry if allowed, then the extra choices appended without a duplicate
     * check.
     */
    private void fillProperties() {
        _properties = new DefaultComboBoxModel();

        Enumeration enumv = _group.getBehaviors();

        while (enumv.hasMoreElements()) {
            IlvBehavior b = (IlvBehavior) enumv.nextElement();

            if (b instanceof IlvSingleBehavior) {
                String name = ((IlvSingleBehavior) b).getName();

                if (!name.startsWith(_context.getInternalPropertyPrefix())) {
                    if (_properties.getIndexOf(name) < 0)
                        _properties.addElement(name);
                }
            }
        }

        if (_context.isNewPropertyAllowed(this))
            _properties.addElement(_newPropertyLabel);

        String[] choices = getChoices();

        if (choices != null) {
            for (int i = 0; i < choices.length; i++)
                _properties.addElement(choices[i]);
        }
    }

    /**
     * A created property becomes the expression and is appended to the combo and to the dialog's
     * list; a cancelled one sets the expression to an empty string.
     */
    private void newProperty() {
        PropertyBox box = new PropertyBox(_context, this, _group);

        if (box.newProperty()) {
            setExpression(box.getName(), null);

            _properties.addElement(box.getName());

            if (_chooser != null)
                _chooser.updateProperties();
        } else {
            setExpression("", null);
        }
    }

    /**
     * Propagates the state to the combo and button, which a disabled Box would otherwise leave
     * enabled.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        Component[] comp = getComponents();

        for (int i = 0; i < comp.length; i++)
            comp[i].setEnabled(enabled);
    }
}
