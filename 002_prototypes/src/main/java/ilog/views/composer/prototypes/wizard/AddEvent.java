/*
 * Builds a three-page wizard flow that defines or edits an event behavior on a prototype group.
 * The user first picks an element, an event type and an optional filter, then a property and the
 * expression for its new value, then reviews the result and commits it. The outer page holds the
 * shared state: the chosen element, the event combo, the filter field and the edited
 * IlvEventBehavior. It passes itself as owner to the nested AddEvent2 and AddAction3 pages, which
 * store their property chooser and expression field back into it. Event types are kept as numeric
 * ids and converted to and from the combo's display names through two index-aligned static arrays.
 * The behavior is created or updated only in AddAction3, when the user tests the interaction or
 * leaves the last page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyChooser;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvOutputBehavior;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSeparator;

/**
 * First page, and also the owner whose fields both nested pages read and write, so the same
 * instance serves the whole flow.
 */
class AddEvent extends PrototypeWizardPage implements ElementListener {

    private ElementChooser        _elementChooser;
    private JComboBox             _eventCombo;
    private ExpressionField       _filterField;
    /**
     * Element the event is attached to; enterPage sets it from the edited behavior and each
     * elementSelected call replaces it. AddAction3 turns it into a path when committing.
     */
    private IlvGroupElement       _element;
    /**
     * Null while a new interaction is being created; non-null when an existing IlvEventBehavior is
     * edited or once addInteraction has created one, which makes later commits update it in place.
     */
    private IlvEventBehavior      _eventBehavior;

    // These variables will be used in the second page.
    private PropertyChooser   _propertyChooser;
    private ExpressionField   _expressionField;

    /**
     * Display names for the event combo; entry i pairs with _ids[i], so both arrays must keep the
     * same length and order.
     */
    private static String[] _idNames = new String[] {
        I18N.Get("AddEvent_851_Any_event"),
        "MOUSE_PRESSED",
        "MOUSE_RELEASED",
        "MOUSE_DRAGGED",
        "MOUSE_MOVED",
        "KEY_PRESSED",
        "KEY_RELEASED"
    };

    // AWT event ids matching _idNames
    private static int[] _ids = new int[] {
        0,
        501,
        502,
        506,
        503,
        401,
        402
    };

    /**
     * Rebuilds the page on every entry and prefills each control from the edited behavior when
     * there is one.
     */
    public void enterPage() {
        PrototypesExtension.Get().createObject(
            "ilog.views.prototypes.IlvEventBehavior",
            "unnamed");
        // Only an IlvEventBehavior is edited here; any other edited behavior leaves these fields
        // as they are, so the page starts empty.
        if (getEditedBehavior() != null && 
            getEditedBehavior() instanceof IlvEventBehavior) {
            _eventBehavior = (IlvEventBehavior) getEditedBehavior();
            this.setProperty(_eventBehavior.getName());
            // Looks the element up by the name stored in the behavior; when the lookup yields
            // null, the chooser below is left without a preselection.
            _element = GroupUtils.getElement(
                getGroup(),
                _eventBehavior.getElementName(),
                false);
        }

        // Clears the components added on an earlier entry, so re-entering the page does not stack
        // a second set of controls.
        this.removeAll();

        vspace();

        add(I18N.Get("AddEvent_809_Choose_the_element_in_which_the_user_will_click_or"));
        vspace(1);

        _elementChooser = new ElementChooser(this, getGroup());
        // Registering this page as listener keeps _element and the Next button in step with the
        // chooser.
        _elementChooser.addElementListener(this);
        if (_element != null)
            _elementChooser.setElement(_element);
        this.add(_elementChooser);

        vspace();

        add(I18N.Get("AddEvent_810_Choose_the_event_type_that_will_trigger_the_intera"));
        vspace(1);

        _eventCombo = new JComboBox(_idNames);
        this.add(_eventCombo);

        // idToString maps the stored id back to a combo entry, e.g. 502 gives "MOUSE_RELEASED". An
        // id missing from _ids yields "", which a non-editable JComboBox does not select, so the
        // first entry stays selected.
        if (_eventBehavior != null)
            _eventCombo.setSelectedItem(idToString(_eventBehavior.getEventID()));
        else
            _eventCombo.setSelectedIndex(0);

        vspace();

        add(I18N.Get("AddEvent_811_(Optional)_You_can_specify_a_boolean_expression_to"));
        add(I18N.Get("AddEvent_812___(for_example___button1Down_,_or__controlDown_&&_"));
        vspace(1);

        // The filter field offers _filterChoices as insertable terms; that array is declared
        // further down, but as a static field it is initialized before any instance exists.
        _filterField = new ExpressionField(this, getGroup(), _filterChoices);
        add(_filterField);

        // A new interaction leaves the filter empty, which AddAction3 neither shows nor stores as
        // anything but "".
        if (_eventBehavior != null)
            _filterField.setExpression(_eventBehavior.getFilterExpression());

        vspace(10);
    }

    /**
     * Called by the element chooser. Next is enabled only while an element is chosen, because
     * addInteraction builds the element path from it.
     */
    public void elementSelected(ElementEvent e) {
        _element = e.getNewElement();
        setNextEnabled(_element != null);
    }

    /**
     * Answers false for every source component, so no new property can be requested from this
     * page.
     */
    public boolean isNewPropertyAllowed(java.awt.Component source) {
        return false;
    }

    /**
     * Builds a fresh second page on each call and passes this page as owner so the new page can
     * store its chooser and field here.
     */
    public WizardPage getNextPage() {
        return new AddEvent2(this);
    }

    /**
     * Linear search by exact string equality, e.g. "MOUSE_DRAGGED" at index 3 gives 506. An
     * unknown name falls back to 0, the same id as index 0.
     */
    private static int stringToId(String s) {
        for (int i = 0; i < _idNames.length; i++)
            if (_idNames[i].equals(s))
                return _ids[i];
        return 0;
    }

    /**
     * Reverse of stringToId: 401 gives "KEY_PRESSED", and an id not in _ids gives an empty string.
     */
    private static String idToString(int id) {
        for (int i = 0; i < _ids.length; i++)
            if (_ids[i] == id)
                return _idNames[i];
        return "";
    }

    /**
     * Terms offered by both expression fields. Entries wrapped in escaped quotes are offered as
     * string literals rather than bare names.
     */
    private static String[] _filterChoices = new String[] {
        "button1Down",
        "button2Down",
        "button3Down",
        "altDown",
        "altGraphDown",
        "controlDown",
        "metaDown",
        "shiftDown",
        "eventX",
        "eventY",
        "clickCount",
        "eventKey",
        "eventModifiers",
        "eventID",
        "KEY_PRESSED",
        "KEY_RELEASED",
        "KEY_TYPED",
        "MOUSE_CLICKED",
        "MOUSE_DRAGGED",
        "MOUSE_MOVED",
        "MOUSE_PRESSED",
        "MOUSE_RELEASED",
        "\"Enter\"",
        "\"Left\"",
        "\"Right\"",
        "\"Up\"",
        "\"Down\"",
        "\"Delete\"",
        "\"A\"",
        "\"Z\"",
        "\"0\"",
        "\"9\"",
    };

    /**
     * Second page: picks the property the event will set and the expression for its new value, and
     * offers buttons that write common expressions.
     */
    static class AddEvent2
    extends                      PrototypeWizardPage
    implements              PropertyListener,
                            ExpressionListener,
                            ActionListener {

        /**
         * First page of the flow; it receives this page's property chooser and expression field so
         * that AddAction3 can read them.
         */
        private final AddEvent owner;

        JButton _increment;
        JButton _decrement;
        JButton _toggle;
        JButton _cycle;

        AddEvent2(AddEvent owner) {
            this.owner = owner;
        }

        /**
         * Creates the chooser and the field on the owner first, then lays them out, prefilling
         * both from the edited behavior if there is one.
         */
        public void init() {

            owner._propertyChooser = new PropertyChooser(this, getGroup());
            owner._expressionField =
                new ExpressionField(this, getGroup(), _filterChoices);

            Insets insets = new Insets(2, 2, 2, 2);

            _increment = new JButton(I18N.Get("AddEvent_813_Increment"));
            _increment.setMargin(insets);

            _decrement = new JButton(I18N.Get("AddEvent_814_Decrement"));
            _decrement.setMargin(insets);

            _toggle = new JButton(I18N.Get("AddEvent_815_Toggle"));
            _toggle.setMargin(insets);

            _cycle = new JButton(I18N.Get("AddEvent_816_Cycle"));
            _cycle.setMargin(insets);

            vspace();

            add(I18N.Get("AddEvent_817_When_the_event_occurs,_a_property_of_your_prototyp"));
            add(I18N.Get("AddEvent_818_You_must_choose_which_property_will_be_set,_and_th"));
            add(I18N.Get("AddEvent_819_to_which_it_will_be_set_"));

            vspace();

            add(
                I18N.Get("AddEvent_820_Select_the_"),
                I18N.Get("AddEvent_821_property_that_will_be_set"),
                I18N.Get("AddEvent_822__by_the_interaction_"));
            vspace(1);

            owner._propertyChooser.addPropertyListener(this);
            // The edited behavior's name is the property it sets, so that name preselects the
            // chooser.
            if (owner._eventBehavior != null)
                owner._propertyChooser.setProperty(
                    owner._eventBehavior.getName());
            this.add(owner._propertyChooser);

            vspace();

            add(
                I18N.Get("AddEvent_823_Enter_the_"),
                I18N.Get("AddEvent_824_new_value"),
                I18N.Get("AddEvent_825__of_the_property_"));
            vspace(1);

            owner._expressionField.addExpressionListener(this);
            if (owner._eventBehavior != null)
                owner._expressionField.setExpression(
                    owner._eventBehavior.getDataExpression());
            this.add(owner._expressionField);

            vspace(1);

            add(I18N.Get("AddEvent_826_You_can_use_one_of_the_buttons_below_for_commonly_"));

            vspace(1);

            // Each shortcut button needs a property to build its expression, so each one starts
            // disabled while no property is set.
            Box box = BoxUtils.hbox();
            _increment.setEnabled(this.getProperty() != null);
            _increment.addActionListener(this);
            box.add(_increment);
            BoxUtils.hspace(box, 1);
            _decrement.setEnabled(this.getProperty() != null);
            _decrement.addActionListener(this);
            box.add(_decrement);
            BoxUtils.hspace(box, 1);
            _toggle.setEnabled(this.getProperty() != null);
            _toggle.addActionListener(this);
            box.add(_toggle);
            BoxUtils.hspace(box, 1);
            _cycle.setEnabled(this.getProperty() != null);
            _cycle.addActionListener(this);
            box.add(_cycle);
            BoxUtils.alignCenterY(box);
            this.add(box);

            vspace(1);
            add(I18N.Get("AddEvent_827_The_expression_can_also_contain_the_event_coordina"));
            add("\"eventX\", \"eventY\", \"eventModifiers\","
                + "\"controlDown\", \"button1Down\"...");

            vspace(10);
        }

        public void propertySelected(PropertyEvent e) {
            // Copies the chosen property onto this page. Next is then enabled only when there is
            // both a property and a non-empty expression, while the shortcut buttons depend on the
            // property alone.
            this.setProperty(owner._propertyChooser.getProperty());
            this.setNextEnabled(this.getProperty() != null &&
                                owner._expressionField.getExpression() != null
                                &&
                                !owner._expressionField.
                    getExpression().equals(""));
            _increment.setEnabled(this.getProperty() != null);
            _decrement.setEnabled(this.getProperty() != null);
            _toggle.setEnabled(this.getProperty() != null);
            _cycle.setEnabled(this.getProperty() != null);
        }

        /**
         * Applies the same Next rule as propertySelected, rechecked on each change of the
         * expression.
         */
        public void expressionChanged(ExpressionEvent e) {
            this.setNextEnabled(this.getProperty() != null &&
                                owner._expressionField.getExpression() != null
                                &&
                                !owner._expressionField.
                    getExpression().equals(""));
        }

        /**
         * Replaces the expression with a template built on the current property. For property
         * "level", Increment gives "level + 1", Decrement "level - 1", Toggle "! level" and Cycle
         * "(level + 1)%10", which wraps 9 back to 0.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _increment)
                    {
                owner._expressionField.setExpression(this.getProperty() +
                                                       " + 1");
            }
            else if (e.getSource() == _decrement)
                    {
                owner._expressionField.setExpression(this.getProperty() +
                                                       " - 1");
            }
            else if (e.getSource() == _toggle)
                    {
                owner._expressionField.setExpression("! " + this.getProperty());
            }
            else if (e.getSource() == _cycle)
                    {
                owner._expressionField.setExpression("(" +
                                                       this.getProperty() +
                                                       " + 1)%10");
            }
        }

        /**
         * Limits the chooser to properties the group reports as behavior values, passing false as
         * the flag.
         */
        public boolean acceptProperty(Component component, String propertyName) {
            return getGroup().isABehaviorValue(propertyName, false);
        }

        public WizardPage getNextPage() {
            // Passes the first page as owner, not this page, because the shared fields live there.
            return new AddAction3(owner);
        }
    }

    /**
     * Final page: summarizes the interaction, sets whether the property is bound as an output,
     * offers a test and can continue to graphic effects.
     */
    static class AddAction3
    extends                      PrototypeWizardPage
    implements              ItemListener,
                            ActionListener {

        private final AddEvent owner;

        JButton _testButton;
        JCheckBox _graphicEffect;
        JCheckBox _bound;

        AddAction3(AddEvent owner) {
            this.owner = owner;
        }

        public void init() {
            vspace();

            add(I18N.Get("AddEvent_834_You_have_defined_an_interaction_triggered_by_event"));
            // Shows the combo's selected display name as it is.
            this.add("    ",
                     (String) owner._eventCombo.getSelectedItem(),
                     "");
            // The filter line appears only for a non-null, non-empty filter.
            if (owner._filterField.getExpression() != null &&
                !owner._filterField.getExpression().equals("")) {
                vspace(1);
                add(I18N.Get("AddEvent_835_that_match_the_expression_"));
                add("    ", owner._filterField.getExpression(), "");
            }
            vspace();
            add(I18N.Get("AddEvent_836_When_the_event_occurs,_the_property_"),
                this.getProperty(),
                "");
            vspace(1);
            add(I18N.Get("AddEvent_837_will_be_set_to__"),
                owner._expressionField.getExpression(),
                "");
            vspace();
            add(new JSeparator());
            vspace();

            add(I18N.Get("AddEvent_838_Check_the_box_below_if_you_want_an_event_to_be_fir"));
            add(I18N.Get("AddEvent_839_that_the_property_was_changed_when_the_interaction"));
            vspace(1);

            _bound = new JCheckBox(I18N.Get("AddEvent_840_Fire_an_event_when_the_interaction_changes_the_pro"));
            // The box starts checked when the group already treats this property as an output, so
            // leaving it unchanged keeps the current binding.
            if (this.getGroup().isOutput(this.getProperty()))
                _bound.setSelected(true);
            add(_bound);

            vspace();
            add(new JSeparator());
            vspace();

            Box box = BoxUtils.hbox();
            BoxUtils.add(box,
                         I18N.Get("AddEvent_841_You_can_click_here_to_test_the_interaction_"));
            BoxUtils.hspace(box, 1);
            _testButton = new JButton(I18N.Get("AddEvent_842_Test___"));
            _testButton.addActionListener(this);
            box.add(_testButton);
            BoxUtils.alignCenterY(box);
            add(box);

            vspace();
            add(new JSeparator());
            vspace();

            add(I18N.Get("AddEvent_843_Click___Finish___to_add_this_interaction_and_exit_"));
            add(I18N.Get("AddEvent_844_Click___Back___if_you_want_to_change_something_"));
            vspace();

            add(I18N.Get("AddEvent_845_If_you_want_to_add_a_graphic_effect_that_will_be_t"));
            add(I18N.Get("AddEvent_846_when_the_interaction_occurs,_check_the_box_below_a"));

            vspace(1);

            _graphicEffect = new JCheckBox(I18N.Get("AddEvent_847_Add_a_graphic_effect_triggered_by_the_interaction"));
            _graphicEffect.addItemListener(this);
            add(_graphicEffect);

            vspace(10);

            // Finish is enabled at once because leaving the page commits the interaction.
            this.setFinishEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // Commits first so the tester works on the current choices, forces the property bound
            // for the test, then restores the binding the checkbox asks for.
            if (e.getSource() == _testButton) {
                this.addInteraction();
                this.setBound(true);
                String property = this.getProperty();
                IlvGroup group = this.getGroup();
                ValueTester tester =
                    new ValueTester(
                        this,
                        this,
                        group,
                        property);
                tester.testValue(
                    this,
                    I18N.Get("AddEvent_848_Test_Interaction"),
                    I18N.Get("AddEvent_849_Test_the_interaction_on_the_property_") +
                    property);
                this.setBound(_bound.isSelected());
            }
        }

        public void itemStateChanged(ItemEvent e) {
            // Next leads only to graphic effects, so it is enabled exactly while that box is
            // checked.
            this.setNextEnabled(_graphicEffect.isSelected());
        }

        /**
         * Commits on every exit and never blocks leaving the page.
         */
        public boolean leavePage() {
            this.addInteraction();
            return true;
        }

        /**
         * Creates the behavior on the first call and updates it on later calls, so testing and
         * then leaving does not build a second one.
         */
        private void addInteraction() {
            String elementName =
                GroupUtils.getPath(getGroup(), owner._element, false);
            if (owner._eventBehavior == null) {
                // Null filter or value expressions are stored as empty strings, and the combo name
                // is turned back into an event id, e.g. "KEY_RELEASED" becomes 402.
                owner._eventBehavior =
                    new IlvEventBehavior(
                        this.getProperty(),
                        elementName,
                        stringToId((String) owner._eventCombo.getSelectedItem()),
                        owner._filterField.getExpression() != null ?
                        owner._filterField.getExpression() :
                        "",
                        owner._expressionField.getExpression() != null ?
                        owner._expressionField.getExpression() :
                        "");
                // findBehavior keeps the group from receiving a behavior it already holds.
                if (this.findBehavior(owner._eventBehavior) == null)
                    this.getGroup().addBehavior(owner._eventBehavior);
            }
            else {
                owner._eventBehavior.setName(this.getProperty());
                owner._eventBehavior.setElementName(elementName);
                owner._eventBehavior.setEventID(stringToId(
                    (String) owner._eventCombo.getSelectedItem()));
                owner._eventBehavior.setFilterExpression(
                    owner._filterField.getExpression() != null ?
                    owner._filterField.getExpression() :
                    "");
                owner._eventBehavior.setDataExpression(
                    owner._expressionField.getExpression() != null ?
                    owner._expressionField.getExpression() :
                    "");
            }
            // Applies the checkbox binding and marks the page modified after every commit.
            this.setBound(_bound.isSelected());
            this.setModified(true);
        }

        private void setBound(boolean bound) {
            // Acts only when the wanted state differs from isOutput, so repeated calls add or
            // remove nothing extra.
            if (bound != this.getGroup().isOutput(this.getProperty())) {
                if (!bound) {
                    // Removes only the first IlvOutputBehavior named after the property, and stops
                    // right after the removal so the enumeration is not advanced over the changed
                    // behavior list.
                    for (Enumeration enumb = this.getGroup().getBehaviors();
                            enumb.hasMoreElements(); ) {
                        IlvBehavior behavior = (IlvBehavior) enumb.nextElement();
                        if (behavior instanceof IlvOutputBehavior) {
                            if (((IlvOutputBehavior) behavior).getName().equals(this.
                                    getProperty())) {
                                this.getGroup().removeBehavior(behavior);
                                break;
                            }
                        }
                    }
                }
                else {
                    this.getGroup().addBehavior(new IlvOutputBehavior(this.
                            getProperty()));
                }
            }
        }

        /**
         * The next page is looked up by this name rather than built here.
         */
        public String getNextPageName() {
            return "GraphicEffects";
        }
    }
}
