/*
 * Edits a centerX/centerY pair as expression strings built from a reference element's path and one
 * of nine anchor positions. The ElementChooser picks the element and a 3x3 radio grid picks the
 * anchor; both feed setAlignment, which builds the expressions and hands them to setCenter.
 * setCenter also works the other way, parsing given expressions back into an element and a button.
 * It is told which control caused the change, so it does not push the value back into that
 * control. Listeners get a CenterEvent with the old and new pair after each real change, and a
 * marker button switches to an interactor that adds a new marker element and selects it.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.interactor.ComposerMakeMarkerInteractor;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.graphic.IlvMarker;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This chooser is a widget for setting the two properties "centerX" and
 * "centerY" which specify the center of a graphic element.
 * <br>
 * 
 * This widget provides two different ways to select these values:
 * <ul>
 * <li>by selecting a prototype element along with a location within this
 * element. The <i>centerX</i> and <i>centerY</i> are then
 * expressions depending on this element's properties, e.g. <i>element.x+element.width</i>
 * <li>by creating a marker in the prototype view. The marker is added
 * to the group as a new element that is then used as the reference element.
 * </ul>
 */
public class CenterChooser
    extends Box
    implements ElementListener,
               ItemListener,
               ActionListener,
               SwingConstants {
    private ChooserContext _context;
    /**
     * Group whose elements can be referenced. init sets it, and all path and element lookups use
     * it.
     */
    IlvGroup          _group;
    ElementChooser _elementChooser;
    private JRadioButton  _topLeft;
    private JRadioButton  _top;
    private JRadioButton  _topRight;
    private JRadioButton  _left;
    private JRadioButton  _center;
    private JRadioButton  _right;
    private JRadioButton  _bottomLeft;
    private JRadioButton  _bottom;
    private JRadioButton  _bottomRight;
    /**
     * -1 means all nine buttons are shown; see setOrientation.
     */
    private int           _orientation = -1;
    /**
     * Current expressions, null when cleared. setCenter compares against them to suppress events
     * for unchanged values.
     */
    private String        _centerX;
    private String        _centerY;
    JButton               _markerButton;
    /**
     * True while the marker interactor is installed. The marker button toggles it.
     */
    boolean               _markerMode;

    private Vector        _listeners;

    /**
     * Builds only the empty box. init must run before setOrientation or any event method, because
     * it creates the buttons and the element chooser.
     */
    CenterChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutLineAxis());
        _listeners = new Vector();
        _context = context;
    }
    
    public float getAlignmentX() {
        // Reports left alignment so an enclosing vertical BoxLayout lines this chooser up on its
        // left edge.
        return LEFT_ALIGNMENT;
    }

    /**
     * Constructs a CenterChooser for the given group.
     */
    public CenterChooser(ChooserContext context,
                         IlvGroup group) {
        this(context);
        init(group);
    }
    
    /**
     * Specifies which location buttons this chooser shows: the left and
     * right ones ({@link #HORIZONTAL}), the top and bottom ones
     * ({@link #VERTICAL}) or all of them (-1).
     */
    public void setOrientation(int orientation) {
        _orientation = orientation;
        // The center button is never hidden. HORIZONTAL keeps the middle row (left, center, right)
        // and VERTICAL the middle column (top, center, bottom). Any other value except -1 hides
        // everything but center. This must follow init, because the buttons are null before it.
        boolean both = (_orientation == -1);
        boolean vert = both || (_orientation == VERTICAL);
        boolean horiz = both || (_orientation == HORIZONTAL);
        _topLeft.setVisible(both);
        _left.setVisible(horiz);
        _bottomLeft.setVisible(both);
        _top.setVisible(vert);
        _bottom.setVisible(vert);
        _topRight.setVisible(both);
        _right.setVisible(horiz);
        _bottomRight.setVisible(both);
    }
    
    /**
     * Returns which location buttons this chooser shows.
     */
    public int getOrientation() {
        return _orientation;
    }

    /**
     * Initializes this chooser for the given group.
     */
    void init(IlvGroup group) {
        _group = group;
        build();
    }

    private void build() {
        Box chooserPane = BoxUtils.vbox();
        BoxUtils.add(chooserPane, I18N.Get("CenterChooser_638_Reference_element_"));
        // An existing element chooser is reused; this chooser registers as its element listener on
        // each build.
        if (_elementChooser == null) {
            _elementChooser = new ElementChooser(_context, _group);
        }
        _elementChooser.addElementListener(this);
        chooserPane.add(_elementChooser);
        add(chooserPane);
        BoxUtils.hspace(this, 1);
        Box locationPane = BoxUtils.vbox();
        BoxUtils.add(locationPane, I18N.Get("CenterChooser_639_Position_of_center_in_reference_element_"));
        ButtonGroup buttons = new ButtonGroup();
        // Buttons are created column by column and then placed row by row below. The right column
        // is made wider than the other two.
        _topLeft = createRadio(I18N.Get("CenterChooser_640_Top_Left"), 80, 30, buttons);
        _left = createRadio(I18N.Get("CenterChooser_641_Left"), 80, 30, buttons);
        _bottomLeft = createRadio(I18N.Get("CenterChooser_642_Bot__Left"), 80, 30, buttons);
        _top = createRadio(I18N.Get("CenterChooser_643_Top"), 80, 30, buttons);
        _center = createRadio(I18N.Get("CenterChooser_644_Center"), 80, 30, buttons);
        _bottom = createRadio(I18N.Get("CenterChooser_645_Bottom"), 80, 30, buttons);
        _topRight = createRadio(I18N.Get("CenterChooser_646_Top_Right"), 90, 30, buttons);
        _right = createRadio(I18N.Get("CenterChooser_647_Right"), 90, 30, buttons);
        _bottomRight = createRadio(I18N.Get("CenterChooser_648_Bot__Right"), 90, 30, buttons);

        Box line = BoxUtils.hbox();
        line.add(_topLeft);
        line.add(_top);
        line.add(_topRight);
        locationPane.add(line);
        line = BoxUtils.hbox();
        line.add(_left);
        line.add(_center);
        line.add(_right);
        locationPane.add(line);
        line = BoxUtils.hbox();
        line.add(_bottomLeft);
        line.add(_bottom);
        line.add(_bottomRight);
        locationPane.add(line);
        BoxUtils.vspace(locationPane, 5);
        
        BoxUtils.glue(locationPane);
        _markerButton = new JButton(I18N.Get("CenterChooser_649_Create_Marker___"));
        _markerButton.addActionListener(this);
        locationPane.add(_markerButton);

        BoxUtils.alignTop(locationPane);

        add(locationPane);
    }
    
    private JRadioButton createRadio(String label,
                                    int w,
                                    int h,
                                    ButtonGroup buttons) {
        // Equal minimum, preferred and maximum sizes keep BoxLayout from stretching the buttons,
        // so the grid columns stay aligned. All nine share one ButtonGroup, so at most one anchor
        // is selected.
        JRadioButton button = new JRadioButton(label);
        Dimension dim = new Dimension(w, h);
        button.setMinimumSize(dim);
        button.setPreferredSize(dim);
        button.setMaximumSize(dim);
        buttons.add(button);
        button.addItemListener(this);
        return button;
    }
    
    /**
     * Notifies that selection of current element has changed
     *
     */
    public void elementSelected(ElementEvent e) {
        // Runs when the element chooser's selection changes. Passing _elementChooser as the source
        // keeps setCenter from setting the element back on that chooser.
        IlvGroupElement elem = _elementChooser.getElement();
        // Enable location only if an element is selected
        _topLeft.setEnabled(elem != null);
        _left.setEnabled(elem != null);
        _bottomLeft.setEnabled(elem != null);
        _top.setEnabled(elem != null);
        _center.setEnabled(elem != null);
        _bottom.setEnabled(elem != null);
        _topRight.setEnabled(elem != null);
        _right.setEnabled(elem != null);
        _bottomRight.setEnabled(elem != null);

        setAlignment(GroupUtils.getPath(_group, elem, true), _elementChooser);
    }

    public void itemStateChanged(ItemEvent e) {
        // Fires for the deselected button as well as the newly selected one. The result depends
        // only on which button is selected now, and setCenter ignores an unchanged pair, so the
        // second call has no further effect.
        setAlignment(GroupUtils.getPath(_group, _elementChooser.getElement(), true), e.getSource()); 
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _markerButton) {
            // The button toggles the mode. The first press asks for confirmation and installs the
            // interactor; the second removes it.
            _markerMode = !_markerMode;
            if (_markerMode) {
                if (JOptionPane.showConfirmDialog(
                               this,
                               new String[] {
                                   I18N.Get("CenterChooser_650_Click_in_the_prototype_view_to_create_a_marker"),
                                   I18N.Get("CenterChooser_651_that_will_be_used_as_the_center_object_"),
                                   " ",
                                   I18N.Get("CenterChooser_652_Click___OK___to_continue,_or___Cancel___to_abort_")
                               },
                               I18N.Get("CenterChooser_653_Create_Marker"),
                               JOptionPane.OK_CANCEL_OPTION,
                               JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                    // Cancel leaves the mode off and installs nothing.
                    _markerMode = false;
                    return;
                }
                ComposerMakeMarkerInteractor interactor = new ComposerMakeMarkerInteractor(Composer.CONTEXT) {
                    IlvMarker _marker;
                    
                    protected IlvMarker createMarker(IlvPoint p) {
                        _marker = super.createMarker(p);
                        _marker.setType(16); // plus-shaped marker
                        return _marker;
                    }
                    
                    protected void processMouseEvent(MouseEvent event) {
                        super.processMouseEvent(event);
                        // _marker is non-null only after createMarker ran, so a release that
                        // created no marker is ignored. On release, the marker is wrapped in a
                        // graphic element named "center" and added to the group, and
                        // GroupUtils.unicizeName is applied to it. The chooser's list is then
                        // refreshed and the element selected, and the button text and mode go back
                        // to idle.
                        if (_marker != null &&
                            event.getID() == MouseEvent.MOUSE_RELEASED) {
                            IlvGraphicElement elem =
                                new IlvGraphicElement(_marker, "center");
                            _group.addElement(elem);
                            GroupUtils.unicizeName(_group, elem, false);
                            _elementChooser.update();
                            _elementChooser.setElement(elem);
                            _markerButton.setText(I18N.Get("CenterChooser_655_Create_Marker___"));
                            _markerMode = false;
                        }
                    }
                };
                interactor.setSelectionMode(false);
                _elementChooser.setInteractor(interactor);
                _markerButton.setText(I18N.Get("CenterChooser_656_Exit_Marker_Mode"));
            }
            else {
                _elementChooser.setInteractor(null);
                _markerButton.setText(I18N.Get("CenterChooser_657_Create_Marker___"));
            }
        }
    }

    private void setAlignment(String name, Object source) {
        // Property names are appended straight to the path, so for a path "e." the top-right case
        // gives "e.x+e.width" and "e.y". The right column adds width to x, the bottom row adds
        // height to y, and the middle uses centerX or centerY. With no button selected, nothing is
        // set.
        if (name == null) {
            setCenter(null, null, source);
        }
        else if (_topLeft.isSelected()) {
            setCenter(name+"x",
                      name+"y",
                      source);
        }
        else if (_top.isSelected()) {
            setCenter(name+"centerX",
                      name+"y",
                      source);
        }            
        else if (_topRight.isSelected()) {
            setCenter(name+"x+"+name+"width",
                      name+"y",
                      source);
        }            
        else if (_left.isSelected()) {
            setCenter(name+"x",
                      name+"centerY",
                      source);
        }            
        else if (_center.isSelected()) {
            setCenter(name+"centerX",
                      name+"centerY",
                      source);
        }            
        else if (_right.isSelected()) {
            setCenter(name+"x+"+name+"width",
                      name+"centerY",
                      source);
        }        
        else if (_bottomLeft.isSelected()) {
            setCenter(name+"x",
                      name+"y+"+name+"height",
                      source);
        }            
        else if (_bottom.isSelected()) {
            setCenter(name+"centerX",
                      name+"y+"+name+"height",
                      source);
        }            
        else if (_bottomRight.isSelected()) {
            setCenter(name+"x+"+name+"width",
                      name+"y+"+name+"height",
                      source);
        }
    }
    
    public String getCenterX() {
        return _centerX;
    }

    public String getCenterY() {
        return _centerY;
    }

    public void setCenter(String centerX, String centerY) {
        setCenter(centerX, centerY, null);
    }
    
    public void setCenter(String centerX, String centerY, Object source) {
        // Null-safe equality on both values. An unchanged pair returns without touching the
        // controls or notifying listeners.
        if (((centerX == null && _centerX == null) ||
             (centerX != null && _centerX != null &&
              centerX.equals(_centerX))) &&
            ((centerY == null && _centerY == null) ||
             (centerY != null && _centerY != null &&
              centerY.equals(_centerY)))) {
            return;
        }
        // Only the text before the first '+' is looked up. prop1 is 1 when that property is null
        // or "x" with no '+', 3 when it is null or "x" and a '+' follows, and 2 otherwise. prop2
        // works the same way with "y". Example: "e.x+e.width" and "e.centerY" give 3 and 2, which
        // selects _right.
        if (centerX != null && centerY != null) {
            int i = centerX.indexOf('+');
            String name;
            if (i >= 0) {
                name = centerX.substring(0, i);
            }
            else {
                name = centerX;
            }
            // The chooser is given the element from centerX's part when it resolves, otherwise the
            // one from centerY's part.
            IlvGroupElement element1 = GroupUtils.getElement(_group, name.trim(), true);
            String property = GroupUtils.getProperty(_group, name.trim());
            int prop1;
            if (property == null || property.equals("x")) {
                if (i >= 0) {
                    prop1 = 3;
                }
                else {
                    prop1 = 1;
                }
            }
            else {
                prop1 = 2;
            }

            i = centerY.indexOf('+');
            if (i >= 0) {
                name = centerY.substring(0, i);
            }
            else {
                name = centerY;
            }
            IlvGroupElement element2 = GroupUtils.getElement(_group, name.trim(), true);
            property = GroupUtils.getProperty(_group, name.trim());
            int prop2;
            if (property == null || property.equals("y")) {
                if (i >= 0) {
                    prop2 = 3;
                }
                else {
                    prop2 = 1;
                }
            }
            else {
                prop2 = 2;
            }

            // A change that came from the element chooser or a radio button is not echoed back
            // into that same control.
            if (source != _elementChooser) {
                _elementChooser.setElement(element1 != null ? element1 : element2);
            }
            if (source != _topLeft &&
                source != _top &&
                source != _topRight &&
                source != _left &&
                source != _center &&
                source != _right &&
                source != _bottomLeft &&
                source != _bottom &&
                source != _bottomRight) {
                // prop1 picks the column (left, middle, right) and prop2 picks the row (top,
                // middle, bottom).
                switch (prop1) {
                case 1:
                    switch (prop2) {
                    case 1:
                        _topLeft.setSelected(true);
                        break;
                    case 2:
                        _left.setSelected(true);
                        break;
                    case 3:
                        _bottomLeft.setSelected(true);
                        break;
                    }
                    break;
                case 2:
                    switch (prop2) {
                    case 1:
                        _top.setSelected(true);
                        break;
                    case 2:
                        _center.setSelected(true);
                        break;
                    case 3:
                        _bottom.setSelected(true);
                        break;
                    }
                    break;
                case 3:
                    switch (prop2) {
                    case 1:
                        _topRight.setSelected(true);
                        break;
                    case 2:
                        _right.setSelected(true);
                        break;
                    case 3:
                        _bottomRight.setSelected(true);
                        break;
                    }
                    break;
                }
            }
        }
        else if (source != _elementChooser) {
            // A null in either value clears the element chooser, unless the change came from it.
            _elementChooser.setElement(null);
        }
        // The new pair is stored before notifying, so listeners that read getCenterX or getCenterY
        // see it.
        String oldCenterX = _centerX;
        String oldCenterY = _centerY;
        _centerX = centerX;
        _centerY = centerY;
        fireCenterSelected(oldCenterX, centerX, oldCenterY, centerY);
    }

    public void setElement(IlvGroupElement element) {
        _elementChooser.setElement(element);
    }
    
    public IlvGroupElement getElement() {
        return _elementChooser.getElement();
    }
    
    public void addCenterListener(CenterListener listener) {
        // No duplicate check is made, so a listener added twice is notified twice.
        _listeners.addElement(listener);
    }

    public void removeCenterListener(CenterListener listener) {
        _listeners.removeElement(listener);
    }

    private void fireCenterSelected(String oldX,
                                    String newX,
                                    String oldY,
                                    String newY) {
        // One event object is shared by all listeners, which are called in registration order.
        CenterEvent e = new CenterEvent(this, oldX, newX, oldY, newY);
        for (int i=0; i<_listeners.size(); i++) {
            ((CenterListener)_listeners.elementAt(i)).centerSelected(e);
        }
    }
}
