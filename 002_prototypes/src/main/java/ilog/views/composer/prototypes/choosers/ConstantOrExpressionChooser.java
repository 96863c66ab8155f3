package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ConstantOrExpressionChooser
        extends Box implements DocumentListener,
                               ExpressionListener,
                               ItemListener,
                               ActionListener {
    // Chooser context (used to retrieve information dynamically, such as name of edited objects)
    private ChooserContext _context;
    
    // Group
    private IlvGroup _group;
    
    // The radiobuttons to determine what kind of chooser to display (Constant, property, Expression)
    private JRadioButton _constantButton;
    private JRadioButton _propertyButton;
    private JRadioButton _expressionButton;
    
    // the component used to enter a constant value
    // (it is a standard JTextField by default, can be customized).
    private JComponent   _constantField;
    // if a TextField/TextComponent is used for the _constantField, there is _textField
    // as well (useful to avoir testing all the time if it is a combo for example)
    private JTextComponent _textField;
    
    private Component    _constantStrut;
    // the component used to enter an expression (can hold properties as well)
    private ExpressionChooser _expressionChooser;
    
    // current expression
    private String       _expression;
    
    // dialog box holding the chooser
    private ChooserDialog _dialog;
    
    // whether it is possible to enter a constant or not
    private boolean _allowConstants = true;
    private Object[] _choices;
    
    // list of listeners
    private Vector _listeners = new Vector();
    
    ConstantOrExpressionChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis());
        _context = context;
    }
    
    public ConstantOrExpressionChooser(ChooserContext context,
                                       IlvGroup group) {
        this(context);
        _group = group;
        
        init();
    }
    
    public ConstantOrExpressionChooser(ChooserContext context,
                                       IlvGroup group,
                                       boolean allowConstants,
                                       JComponent constantField) {
        this(context);
        _group = group;
        _allowConstants = allowConstants;
        
        _constantField = constantField;
        setupConstantField();
        
        init();
    }
    
    public ConstantOrExpressionChooser(ChooserContext context,
                                       IlvGroup group,
                                       boolean allowConstants,
                                       Object[] choices) {
        this(context);
        _group = group;
        _allowConstants = allowConstants;
        
        if (choices != null) {
            JComboBox cb = new JComboBox(choices);
            cb.setEditable(true);
            _choices = choices;
            _constantField = cb;
            setupConstantField();
        }
        
        init();
    }
    
    void init() {
        if (_allowConstants) {
            String parameterName = _context.getParameterName(this);
            if (parameterName == null || parameterName.equals("")) {
                BoxUtils.add(this,
                             I18N.Get("ConstantOrExpressionChooser_704_How_do_you_want_to_supply_this_parameter?"));
            }
            else {
                BoxUtils.add(this,
                             I18N.Get("ConstantOrExpressionChooser_702_How_do_you_want_to_supply_the_"),
                             parameterName,
                             I18N.Get("ConstantOrExpressionChooser_703_?"));
            }
            BoxUtils.vspace(this, 1);
            
            _constantButton = new JRadioButton(I18N.Get("ConstantOrExpressionChooser_705_Enter_a_constant"));
            _propertyButton = new JRadioButton(I18N.Get("ConstantOrExpressionChooser_706_Use_the_value_of_a_property"));
            _expressionButton = new JRadioButton(I18N.Get("ConstantOrExpressionChooser_707_Use_an_arithmetic_expression"));

            // register this object as an ItemListener
            _constantButton.addItemListener(this);
            _propertyButton.addItemListener(this);
            _expressionButton.addItemListener(this);
            
            // Group the radio buttons.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(_constantButton);
            buttonGroup.add(_propertyButton);
            buttonGroup.add(_expressionButton);
            
            add(_constantButton);
            add(_propertyButton);
            add(_expressionButton);   
            
            BoxUtils.vspace(this);
            
            _constantButton.setSelected(true);
        }
        else {
            // The buttons are not displayed, but they keep track of the chooser kind
            _constantButton = new JRadioButton();
            _propertyButton = new JRadioButton();
            _expressionButton = new JRadioButton();
            _expressionButton.addItemListener(this);
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(_constantButton);
            buttonGroup.add(_propertyButton);
            buttonGroup.add(_expressionButton);
            _expressionButton.setSelected(true);
        }
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        
        if (e.getSource() == _constantButton) {
            if (_constantField == null) {
                _constantField = new WTextField();
                setupConstantField();
            }
            // Remove the expression chooser if its visible
            if (_expressionChooser != null &&
                    _expressionChooser.getParent() != null) {
                remove(_expressionChooser);
            }
            add(_constantField);
            add(_constantStrut);
        }
        else if (e.getSource() == _propertyButton ||
                 e.getSource() == _expressionButton) {
            
            if (_expressionChooser == null) {
                _expressionChooser = new ExpressionChooser(_context, _group);
                _expressionChooser.addExpressionListener(this);
            }
            // Remove the _constantField from the box if its visible
            if (_constantField != null &&
                    _constantField.getParent() != null) {
                remove(_constantField);
                remove(_constantStrut);
            }
            if (_expressionChooser.getElement() == null) {
                _expressionChooser.setElement(_group);
            }
            _expressionChooser.setExpression(getExpression());
            add(_expressionChooser);
            _expressionChooser.setExpressionVisible(_expressionButton.isSelected());
        }
        
        BoxUtils.alignLeft(this);
        
        validate();
        repaint();
    }
    
    private void setupConstantField() {
        // Set up the listeners that will be used to update information
        if (_constantField instanceof JTextComponent) {
            _textField = (JTextComponent) _constantField;
        }
        else if (_constantField instanceof JComboBox) {
            ((JComboBox) _constantField).addActionListener(this);
            ComboBoxEditor editor = ((JComboBox) _constantField).getEditor();
            if (editor != null) {
                Component editingComp = editor.getEditorComponent();
                if (editingComp instanceof JTextField) {
                    _textField = (JTextComponent) editingComp;
                }
            }
        }
        
        if (_textField != null) {
            // Set up the auto completion document
            _textField.setDocument(new AutoCompleteDocument(_group, _textField, (String[])_choices));
            _textField.getDocument().addDocumentListener(this);
        }
        
        // set up a strut in case no expression is free enough to take
        // space when left justified.
        _constantStrut = Box.createVerticalStrut(200);
    }
    
    public void insertUpdate(DocumentEvent e) {
        setExpression(_textField.getText(), _constantField);
    }
    
    public void removeUpdate(DocumentEvent e) {
        setExpression(_textField.getText(), _constantField);
    }
    
    public void changedUpdate(DocumentEvent e) {
        setExpression(_textField.getText(), _constantField);
    }
    
    public void actionPerformed(ActionEvent e) {
        if (_textField != null) {
            setExpression(_textField.getText(), _constantField);
        }
        else if (_constantField instanceof JComboBox) {
            setExpression((String) ((JComboBox)_constantField).getSelectedItem(),
                          _constantField);
        }
    }
    
    public void expressionChanged(ExpressionEvent e) {
        setExpression(_expressionChooser.getExpression(),
                      _expressionChooser);
        if (_dialog != null && _dialog.isVisible()) {
            _dialog.setOKEnabled(e.isValid());
        }
    }
    
    public float getAlignmentX() {
        return 0;
    }
    
    //
    // Part that handles I/O from/to the expression chooser / constant field
    //

    public String getExpression() {
        return _expression;
    }
    
    private void setExpression(String expr, Object source) {
        if (expr == null && _expression == null ||
            expr != null && _expression != null && expr.equals(_expression)) {
            return;
        }

        if (source == null) {
            if (!GroupUtils.isConstant(expr) && GroupUtils.isInitialized(expr)) {
                if (GroupUtils.isProperty(_group, expr)) {
                    if (!_propertyButton.isSelected()) {
                        _propertyButton.setSelected(true);
                    }
                }
                else {
                    if (!_expressionButton.isSelected()) {
                        _expressionButton.setSelected(true);
                    }
                }
            }
            else {
                if (!_constantButton.isSelected()) {
                    _constantButton.setSelected(true);
                }
            }
        }
        
        // If the source was not the text field or the combo and the value is a 
        // constant then set that value in the source.
        if (source != _constantField && _constantField != null &&
                GroupUtils.isConstant(expr)) {
            if (_textField != null) {
                _textField.setText(expr);
            }
            if (_constantField instanceof JComboBox) {
                ((JComboBox) _constantField).setSelectedItem(expr);
            }
        }
        
        // If the source was not the chooser set the new expression in it.
        if (source != _expressionChooser && _expressionChooser != null) {
            if (GroupUtils.isExpression(expr) || GroupUtils.isProperty(_group, expr)) {
                _expressionChooser.setExpression(expr);
            } else {
                _expressionChooser.setElement(_group);
            }
        }
        
        // Enable the OK button if the source is the text field in the dialog.
        if (source != null && source == _constantField &&
                _dialog != null && _dialog.isVisible()) {
            _dialog.setOKEnabled(GroupUtils.isInitialized(expr));
        }
        
        // Finally writes to the internal variable, notifies the listener and
        // returns.
        String oldExpr = _expression;
        _expression = expr;
        
        fireExpressionSelected(oldExpr, expr);
    }
    
    public void setExpression(String expr) {
        setExpression(expr, null);
    }
    
    
    //
    // Part that handles event management
    //

    public void addExpressionListener(ExpressionListener l) {
        _listeners.addElement(l);
    }
    
    public void removeExpressionListener(ExpressionListener l) {
        _listeners.removeElement(l);
    }
    
    private void fireExpressionSelected(String oldExpr, String newExpr) {
        ExpressionEvent ev = new ExpressionEvent(this, oldExpr, newExpr);
        for (int i=0; i < _listeners.size(); i++) {
            ((ExpressionListener) _listeners.elementAt(i)).expressionChanged(ev);
        }
    }
    
    //
    // Part that handles dialog boxes management
    //
    
    public boolean showDialog(Component parent) {
        if (_dialog == null) {
            _dialog = new ChooserDialog(parent, this,
                    I18N.Get("ConstantOrExpressionChooser_708_Expression_Chooser"), "");
            _dialog.setSize(new Dimension(500, 500));
        }
        
        // Note that the following statements can also set the dialog box OK button
        // state (by firing the corresponding events).
        if (_expressionChooser != null &&
                _expressionChooser.getParent() != null) {
            _expressionChooser.selectText();
        }
        else if (_textField != null) {
            _textField.setSelectionStart(0);
            _textField.setSelectionEnd(_textField.getText().length());
            
            _textField.requestFocus();
        }
        String restoreExpr = getExpression();
        _dialog.setVisible(true);
        
        if (_dialog.isOK()) {
            return true;
        }
        else {
            setExpression(restoreExpr);
            return false;
        }
    }
    
    //
    // Sends changes in elements to the underlying chooser
    //

    public void setElement(IlvGroupElement element) {
        if (_expressionChooser != null) {
            _expressionChooser.setElement(element);
        }
    }
    
    public void updateProperties() {
        if (_expressionChooser != null) {
            _expressionChooser.updateProperties();
        }
    }
}
