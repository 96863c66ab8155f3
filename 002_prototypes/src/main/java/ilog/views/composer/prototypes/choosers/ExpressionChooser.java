/*
 * Lets the user build an expression over a group, either by picking a property in a
 * SubpropertyChooser or by typing into a text area with operator buttons that insert tokens at the
 * caret. Every change, whether typed, from a button, undo/redo, a property pick or the public
 * setter, goes through setExpression(String,Object). That method evaluates the text, shows the
 * result or error in a read-only field, keeps the property chooser in step and notifies
 * ExpressionListeners with a validity flag. Undo and redo are two stacks of earlier texts, and
 * showDialog wraps the chooser in a ChooserDialog.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A component to choose a group expression, either by selecting a property or
 * by entering an expression. For a compact field that opens this chooser in a
 * dialog, use the <code>{@link ExpressionField}</code> class.
 */
public class ExpressionChooser
        extends Box
        implements DocumentListener, PropertyListener, ActionListener {
    /**
     * Supplies the property type that every evaluation checks against, and is passed on to the
     * property chooser and dialog.
     */
    private ChooserContext _context;
    private IlvGroup _group;

    private SubpropertyChooser _propertyChooser;
    private JTextArea _textField;
    private Box _expressionBox;
    private Box _buttonBox;

    private JButton _clearButton;
    private JButton _undoButton;
    private JButton _redoButton;

    /**
     * Last expression accepted by setExpression; null until the first change, and compared against
     * to skip repeated calls with the same text.
     */
    private String _expression;
    private JTextField _evalField;

    /**
     * Foreground captured at init so a successful evaluation can undo the red shown for an error.
     */
    private Color _textFieldForeground;

    /**
     * Texts in place before each change made by setText or redo; typed edits push nothing, so undo
     * steps over button, clear and property edits only.
     */
    private Stack _undoStack = new Stack();
    private Stack _redoStack = new Stack();

    private ExpressionEvaluator _evaluator;

    private Vector _listeners = new Vector();

    /**
     * Created on the first showDialog and reused; setExpression enables its OK button only while
     * it is visible.
     */
    private ChooserDialog _dialog;
    /**
     * Extra completion words for the AutoCompleteDocument; stays null with the two-argument
     * constructor.
     */
    private String[] _choices;

    /**
     * Leaves every component null, so a caller using this constructor must call init(group) before
     * any other method.
     */
    ExpressionChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis());

        this._context = context;
    }

    /**
     * Constructs an expression chooser for some group.
     */
    public ExpressionChooser(ChooserContext context, IlvGroup group) {
        this(context);

        init(group);
    }

    /**
     * Constructs an expression chooser for some group and a list of
     * choices.
     */
    public ExpressionChooser(ChooserContext context,
                             IlvGroup group,
                             String[] choices) {
        this(context);

        this._choices = choices;

        init(group);
    }

    void init(IlvGroup group) {
        this._group = group;

        if (_propertyChooser == null)
            _propertyChooser = new SubpropertyChooser(_context, group);

        // Property picks come back through propertySelected, which feeds setExpression with the
        // chooser as source.
        _propertyChooser.addPropertyListener(this);

        if (_textField == null) {
            _textField = new JTextArea();

            _textField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

            _textField.setRows(2);
            _textField.setLineWrap(true);
        }

        // The document is replaced before the listener is added, so the listener sits on the
        // completing document; one added earlier would stay on the discarded document and never
        // fire.
        _textField.setDocument(new AutoCompleteDocument(group, _textField, _choices));

        _textField.getDocument().addDocumentListener(this);

        _textField.setAlignmentX(0);

        _buttonBox = BoxUtils.hbox();

        // Buttons are laid out in call order; text buttons other than Clear fall through to the
        // insert branch of actionPerformed, which uses the button label as the token.
        button("(");
        button("+");
        button("-");
        button("*");
        button("/");
        button("%");
        button("<");
        button("<=");
        button("==");
        button(">=");
        button(">");
        button("&&");
        button("||");
        button("!");
        button(")");

        _undoButton = button(new ImageIcon("images/undo.gif"));
        _redoButton = button(new ImageIcon("images/redo.gif"));

        _clearButton = button(I18N.Get("ExpressionChooser_749_Clear"));

        // All three start disabled because both stacks are empty and the text is empty.
        _undoButton.setEnabled(false);
        _redoButton.setEnabled(false);
        _clearButton.setEnabled(false);

        BoxUtils.hspace(_buttonBox, 2);

        _evalField = new WTextField();
        _evalField.setEditable(false);

        _buttonBox.add(_evalField);

        _textFieldForeground = _textField.getForeground();

        BoxUtils.alignCenterY(_buttonBox);

        _expressionBox = BoxUtils.vbox();

        BoxUtils.add(_expressionBox, I18N.Get("ExpressionChooser_750_____or_enter_an_arithmetic_expression_"));

        _expressionBox.add(_textField);

        BoxUtils.vspace(_expressionBox, 1);

        _expressionBox.add(_buttonBox);

        // Bound to the group given here, so evaluation resolves names against that group.
        _evaluator = new ExpressionEvaluator(this._group);

        BoxUtils.add(this, I18N.Get("ExpressionChooser_751_Choose_a_property_"));

        BoxUtils.vspace(this, 1);

        add(_propertyChooser);

        BoxUtils.vspace(this, 1);

        add(_expressionBox);
    }

    private JButton button(String text) {
        return button(new JButton(text));
    }

    private JButton button(Icon icon) {
        return button(new JButton(icon));
    }

    /**
     * Zero margins keep the row of operator buttons narrow; this chooser is every button's sole
     * listener.
     */
    private JButton button(JButton b) {
        b.addActionListener(this);
        b.setMargin(new Insets(0, 0, 0, 0));
        _buttonBox.add(b);

        return b;
    }

    /**
     * Evaluates the content of this field and indicate the result or the
     * error.
     */
    private boolean eval() {
        try {
            Object v = _evaluator.eval(_textField.getText(), _context.getPropertyType(this));

            _evalField.setText(v.toString());
            _textField.setForeground(_textFieldForeground);
            _evalField.setForeground(_textFieldForeground);

            return true;
        } catch (IlvValueException e) {
            _evalField.setText(e.getMessage());
            _textField.setForeground(Color.red);
            _evalField.setForeground(Color.red);

            return false;
        }
    }

    /**
     * Implementation of ActionListener.
     */
    public void actionPerformed(ActionEvent event) {
        // The cast is sound since button(...) registers this listener only on JButtons.
        JButton b = (JButton) event.getSource();

        if (b == _undoButton) {
            undo();
        } else if (b == _redoButton) {
            redo();
        } else if (b == _clearButton) {
            setText("");
        } else {
            // Inserts the label at the caret with spacing from insert; for example, if 'x', 'y'
            // and 't' are all outside expressionChars, pressing "t" with text "xy" and the caret
            // at 1 gives "x t y".
            setText(insert(_textField.getText(),
                           b.getText(),
                           _textField.getCaretPosition()));
        }
    }

    /**
     * Focus returns to the text area even when nothing changes; writing the text fires the
     * document listener, which re-enters setExpression with the text area as source.
     */
    private void setText(String text) {
        String t = _textField.getText();

        _textField.requestFocus();

        if (text.equals(t))
            return;

        _textField.setText(text);

        // The old text becomes the undo entry, and any redo history is dropped since it no longer
        // follows from the new text.
        _undoStack.push(t);
        _redoStack.clear();

        _undoButton.setEnabled(true);
        _redoButton.setEnabled(false);
        _clearButton.setEnabled(!text.equals(""));
    }

    /**
     * Writes the text area directly rather than through setText, so the move between stacks is not
     * itself recorded as a new undo entry.
     */
    private void undo() {
        if (!_undoStack.empty()) {
            _redoStack.push(_textField.getText());

            String text = (String) _undoStack.pop();

            _textField.setText(text);

            _redoButton.setEnabled(true);
            _undoButton.setEnabled(!_undoStack.empty());
            _clearButton.setEnabled(!text.equals(""));
            _textField.requestFocus();
        }
    }

    private void redo() {
        if (!_redoStack.empty()) {
            _undoStack.push(_textField.getText());

            String text = (String) _redoStack.pop();

            _textField.setText(text);

            _undoButton.setEnabled(true);
            _redoButton.setEnabled(!_redoStack.empty());
            _clearButton.setEnabled(!text.equals(""));
            _textField.requestFocus();
        }
    }

    /**
     * Implementation of DocumentListener.
     */
    public void insertUpdate(DocumentEvent event) {
        // Typed edits use the text area as source, so setExpression neither writes the text back
        // nor records an undo entry.
        String text = _textField.getText();
        setExpression(text, _textField);
    }

    /**
     * Implementation of DocumentListener.
     */
    public void removeUpdate(DocumentEvent event) {
        String text = _textField.getText();
        setExpression(text, _textField);
    }

    /**
     * Implementation of DocumentListener.
     */
    public void changedUpdate(DocumentEvent event) {
        String text = _textField.getText();
        setExpression(text, _textField);
    }

    /**
     * Implementation of PropertyListener.
     */
    public void propertySelected(PropertyEvent event) {
        // A null selection is ignored and leaves the expression unchanged.
        String property = _propertyChooser.getProperty();

        if (property != null) {
            setExpression(property, _propertyChooser);
        }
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

    private void setExpression(String expr, Object source) {
        // Equal values, including both null, return at once; this also ends the echo when writing
        // the text re-enters through the document listener.
        if ((expr == null && _expression == null) || (expr != null && _expression != null && expr.equals(_expression)))
            return;

        // Text from the property chooser or the public setter must be written into the text area;
        // typed text is already there.
        if (source != _textField) {
            if (!GroupUtils.isInitialized(expr))
                expr = "";

            if (source == _propertyChooser) {
                String o = _textField.getText();

                // When the current text already counts as an expression, the picked property is
                // spliced in at the caret instead of replacing the whole text.
                if (GroupUtils.isExpression(o)) {
                    expr = insert(o, expr, _textField.getCaretPosition());
                }
            }

            try {

                setText(expr);
            } catch (Exception e) {
            }
        }

        // eval reads the text area, which the step above has brought in line with expr.
        boolean ok = eval();

        if (_dialog != null && _dialog.isVisible()) {
            _dialog.setOKEnabled(ok);
        }

        // Skipped when the change came from the property chooser, to avoid echoing it back.
        if (source != _propertyChooser) {
            if (GroupUtils.isProperty(_group, expr)) {
                _propertyChooser.setProperty(expr);
            } else {
                if (expr.endsWith(I18N.Get("ExpressionChooser_752__"))) {
                    // Find the element name that precedes the trailing separator
                    String delim = GroupUtils.expressionChars + " ";
                    // Walks left from the end until it hits a space or an expression character;
                    // for "a name" followed by the separator, pos stops at the space, pos++ moves
                    // to 'n', and dropping the last character yields "name". With no delimiter,
                    // pos reaches -1 and becomes 0.
                    int pos = expr.length() - 1;

                    while (pos >= 0 && delim.indexOf(expr.charAt(pos)) < 0) {
                        pos--;
                    }

                    pos++;

                    String prop = expr.substring(pos, expr.length() - 1);
                    // A found element makes the property chooser list its properties; otherwise
                    // the selection is cleared.
                    IlvGroupElement elem = GroupUtils.getElement(_group, prop, false);

                    if (elem != null)
                        _propertyChooser.setElement(elem);
                    else
                        _propertyChooser.setProperty(null);
                } else {
                    _propertyChooser.setProperty(null);
                }
            }
        }

        String oldexpr = _expression;

        _expression = expr;

        fireExpressionSelected(oldexpr, expr, ok);
    }

    /**
     * Pads the token with a space on a side only when the token's first character and the
     * neighbouring character are both outside expressionChars; pos must lie between 0 and
     * text.length().
     */
    private String insert(String text, String str, int pos) {
        String before;
        String after;

        if (str.length() > 0 && GroupUtils.expressionChars.indexOf(str.charAt(0)) >= 0) {
            before = "";
            after = "";
        } else {
            if (pos != 0 && GroupUtils.expressionChars.indexOf(text.charAt(pos - 1)) < 0) {
                before = " ";
            } else
                before = "";

            if (pos != text.length() && GroupUtils.expressionChars.indexOf(text.charAt(pos)) < 0) {
                after = " ";
            } else
                after = "";
        }

        return text.substring(0, pos) +
               before +
               str +
               after +
               text.substring(pos);
    }

    /**
     * Sets the expression.
     */
    public void setExpression(String expr) {
        // A null source means the text area is rewritten and the property chooser resynced.
        setExpression(expr, null);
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
     * Listeners are called in the order they were added, each with the previous value, the new
     * value and the evaluation result.
     */
    private void fireExpressionSelected(String oldExpr,
                                        String newExpr,
                                        boolean ok) {
        ExpressionEvent event = new ExpressionEvent(this, oldExpr, newExpr, ok);

        for (int i = 0; i < _listeners.size(); i++)
            ((ExpressionListener) _listeners.elementAt(i)).expressionChanged(event);
    }

    /**
     * Sets the currently edited element. This is needed by the expression
     * chooser to display the relevant list of properties.
     */
    public void setElement(IlvGroupElement elem) {
        _propertyChooser.setElement(elem);
    }

    /**
     * Gets the currently edited element
     */
    public IlvGroupElement getElement() {
        return _propertyChooser.getElement();
    }

    /**
     * Updates the combo-box with the properties of the currently edited
     * element.
     */
    public void updateProperties() {
        _propertyChooser.updateProperties();
    }

    /**
     * Selects the whole text and puts the cursor focus on the text field.
     */
    public void selectText() {
        _textField.setSelectionStart(0);
        _textField.setSelectionEnd(_textField.getText().length());
        _textField.requestFocus();
    }

    /**
     * Returns whether the dialog ended with OK; otherwise the expression held before opening is
     * restored, which notifies listeners again.
     */
    public boolean showDialog(Component parent) {
        if (_dialog == null) {
            _dialog = new ChooserDialog(parent, this, I18N.Get("ExpressionChooser_753_Expression_Chooser"), "");

            _dialog.setSize(500, 400);
        }

        selectText();

        String old = getExpression();

        _dialog.setVisible(true);

        if (_dialog.isOK())
            return true;

        setExpression(old);

        return false;
    }

    /**
     * Sets whether the expression box is visible.
     */
    public void setExpressionVisible(boolean visible) {
        // Hides the text area and buttons, leaving only the property chooser.
        _expressionBox.setVisible(visible);
    }

}
