/*
 * Keeps a color property editor and an expression text field in step, exposing one expression
 * string and broadcasting its changes to ExpressionListeners. Edits from either widget, and
 * external setExpression calls, all go through the private setExpression(e, src). That method
 * updates every widget except the source, stores the value and fires. The _lock flag stops the
 * widget updates it makes from re-entering it through the widgets' own listeners. The
 * package-private constructor leaves the widgets unbuilt until init runs; the public constructor
 * calls init at once.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.PropertyEditorComponent;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;

public class ColorChooser
    extends Box
    implements ExpressionListener, PropertyChangeListener {
  private ChooserContext _context;
  private IlvGroup _group;
  private Component _owner;
  private String _expression;
  private PropertyEditorComponent _colorEditor;
  private ExpressionField _expressionField;
  private boolean _lock;
  private Vector _expressionListeners = new Vector();

  ColorChooser(ChooserContext context) {
    super(SwingFactories.getBoxLayoutLineAxis());
    _context = context;
  }

  public ColorChooser(ChooserContext context,
                      IlvGroup group,
                      Component owner) {
    this(context);
    _owner = owner;
    init(group);
  }

    /**
     * The preset names are passed to the expression field in the same double-quoted form that
     * propertyChange produces. removeAll lets a repeated init rebuild the box from scratch.
     */
    void init(IlvGroup group) {
    _group = group;
    _colorEditor = new PropertyEditorComponent();
    _colorEditor.setEditor(
      IlvPropertyEditorManager.findEditor(colorClass != null ? colorClass : (colorClass = classForName("java.awt.Color"))), //$NON-NLS-1$
      IlvUtil.GetFrame(_owner));
    _colorEditor.getEditor().addPropertyChangeListener(this);

    String[] colors = {
      "\"black\"",
      "\"white\"",
      "\"red\"",
      "\"green\"",
      "\"blue\"",
      "\"yellow\"",
      "\"cyan\"",
      "\"magenta\""
    };
    _expressionField = new ExpressionField(_context, _group, colors);
    _expressionField.addExpressionListener(this);

    removeAll();
    add(_colorEditor);
    BoxUtils.hspace(this, 1);
    add(_expressionField);
    BoxUtils.alignCenterY(this);
    BoxUtils.alignLeft(this);
  }

  /**
   * Returning 0 left-aligns this box inside a vertical layout.
   */
  public float getAlignmentX() {
    return 0;
  }

  public void expressionChanged(ExpressionEvent e) {
    setExpression(_expressionField.getExpression(), _expressionField);
  }

  /**
   * The editor's value is converted to a String and wrapped in double quotes, so a value
   * converting to V becomes the expression "V". If the conversion throws, the expression becomes
   * null.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    try {
      String value = (String)IlvValueConverter.
	  convert(_colorEditor.getValue(),
		  stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))); //$NON-NLS-1$
      setExpression("\"" + value + "\"", _colorEditor); //$NON-NLS-2$ //$NON-NLS-1$
    } catch (Exception exc) {
      setExpression(null, _colorEditor);
    }
  }

  /**
   * Null counts as equal to null here, so repeating the current value, null included, neither
   * touches the widgets nor fires.
   */
  private void setExpression(String e, Object src) {
    if (((e == null && _expression == null) ||
         ( e != null && _expression != null &&
         e.equals(_expression))) ) {
      return;
    }

    if (_lock) {
      return;
    }

    _lock = true;
    if (src != _expressionField && (e != null)) {
      _expressionField.setExpression(e != null ? e : "");
    }

    // The expression is evaluated against the group and converted to a Color. When that raises
    // IlvValueException, the swatch shows black instead.
    if (src != _colorEditor) {
      try {
        Color c = (Color)IlvValueConverter.
            convert(ExpressionEvaluator.eval(e, _group), colorClass != null ? colorClass : (colorClass = classForName("java.awt.Color"))); //$NON-NLS-1$
        _colorEditor.getEditor().setValue(c);
      } catch (IlvValueException exc) {
        _colorEditor.getEditor().setValue(Color.black);
      }
    }

    // The previous value is read before storing so listeners receive both the old and the new
    // expression.
    String old = _expression;
    _expression = e;
    fireExpressionSelected(old, e);
    _lock = false;
  }

  public void setExpression(String e) {
    setExpression(e, null);
  }

  public String getExpression() {
    return _expression;
  }

  public void addExpressionListener(ExpressionListener l) {
    _expressionListeners.addElement(l);
  }
  public void removeExpressionListener(ExpressionListener l) {
    _expressionListeners.removeElement(l);
  }
  private void fireExpressionSelected(String oldExp, String newExp) {
    ExpressionEvent e = new ExpressionEvent(this, oldExp, newExp);
    for(int i = 0; i < _expressionListeners.size(); i ++) {
      ExpressionListener l = (ExpressionListener)_expressionListeners.elementAt(i);
      l.expressionChanged(e);
    }
  }

  public void setEnabled(boolean e) {
    super.setEnabled(e);
    _colorEditor.setEnabled(e);
    _expressionField.setEnabled(e);
  }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy colorClass
     * and stringClass lookups need no checked exception handling.
     */
    static Class classForName(String cname) {
	try {
	    return Class.forName(cname);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class colorClass;
    static Class stringClass;
}
