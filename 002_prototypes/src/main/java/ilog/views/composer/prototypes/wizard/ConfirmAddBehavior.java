/*
 * Last page of the add-graphic-effect path. It summarises the wizard state, lets the user test the
 * effect or change advanced options, and commits the behaviors to the group. enterPage gathers the
 * properties that already trigger the edited property, then reinit rebuilds the whole panel from
 * the wizard state. The Test button commits the behavior before opening a value tester. The
 * Advanced dialog edits the extra triggering properties and the trigger expression, and restores
 * both on cancel. leavePage commits through addBehavior and clears the per-effect state.
 * addBehavior either inserts new behaviors or updates or removes existing condition and trigger
 * wrappers, then adds one trigger per extra property.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GraphicEffect;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.PropertyChooser;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvTriggerBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * Confirm slide: the user is asked to confirm that he wants to add
 * the behavior: if he insists, the behavior will be added to the
 * group when he clicks "Finish"
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ConfirmAddBehavior extends PrototypeWizardPage implements ActionListener, ItemListener
{
	// _advancedButton is created only when the edited behavior is not an IlvExportBehavior, so it
	// may be null or left from an earlier rebuild.
	private JButton _testButton, _advancedButton;
	// Extra property names that also trigger the effect, besides getProperty(); null rather than
	// empty when there are none, which reinit, the Advanced dialog and addBehavior all test for.
	private String[] _properties;
	private JCheckBox _continueBox;

	public void enterPage() {
		// Computed before reinit because the summary lists these properties.
		_properties = findTriggeringProperties();
		reinit();
	}
	
	public void reinit() {
		// Everything is removed first so reinit can run again after the Advanced dialog without
		// duplicating components.
		removeAll();
		
		add(I18N.Get("ConfirmAddBehavior_1055_You_chose_to_add_a_"), getBehaviorString(), I18N.Get("ConfirmAddBehavior_1056__effect,"));
		if(_properties == null) {
 			add(I18N.Get("ConfirmAddBehavior_1057_triggered_by_the_property_"), getProperty(), "");
		} else {
			add(I18N.Get("ConfirmAddBehavior_1058_triggered_by_the_properties_"));
			add("    ", getProperty(), "");
			for(int i=0; i<_properties.length; i++) {
				add("    ", _properties[i], "");
			}
		}
	 	if(getCondition() != null) {
	 		vspace(2);
			add(I18N.Get("ConfirmAddBehavior_1059_The_condition_is__"), truncate(getCondition(), 40), "");
		}
		if(getTriggerExpression() != null) {
			vspace(2);
			if(getCondition() != null) {
				add(I18N.Get("ConfirmAddBehavior_1060_If_the_condition_is_true,_the_value_will_be_set_to"));
		 	} else {
				add(I18N.Get("ConfirmAddBehavior_1061_The_value_will_be_set_to_"));
		 	}
		 	add("    ", truncate(getTriggerExpression(), 50), "");
		}
		if(getElseExpression() != null) {
			// A blank else expression is normalised to null here, so the summary omits it and
			// addBehavior falls back to "".
			if(getElseExpression().trim().equals("")) {
				setElseExpression(null);
			} else {
				vspace(2);
				add(I18N.Get("ConfirmAddBehavior_1062_If_the_condition_is_false,_the_value_will_be_set_t"));
			 	add("    ", truncate(getElseExpression(), 50), "");
			}
		}
	 	vspace(2);	
		add(I18N.Get("ConfirmAddBehavior_1063_You_supplied_the_following_parameters_"));
		vspace(2);
	 	// Parameter names are looked up by the behavior's class name, and each value's toString()
	 	// is shown.
	 	String[] parameterNames = getParameterNames(getEditedBehavior().getClass().getName());
	 	for(int i=0; i< parameterNames.length; i++) {
			String par = parameterNames[i];
			add("    ", par+I18N.Get("ConfirmAddBehavior_1064__"), getParameter(par).toString());
	 	}

	 	vspace(1);
	 	add(new JSeparator());
	 	vspace(1);
		
		Box line1 = BoxUtils.hbox();
		BoxUtils.add(line1, I18N.Get("ConfirmAddBehavior_1065_You_can_click_here_to_test_the_graphic_effect_"));
		BoxUtils.hspace(line1, 1);
		_testButton = new JButton(I18N.Get("ConfirmAddBehavior_1066_Test___"));
		_testButton.addActionListener(this);
		line1.add(_testButton);
		BoxUtils.alignCenterY(line1);
		add(line1);

	 	vspace(1);
	 	add(new JSeparator());
	 	vspace(1);
		
		if(!(getEditedBehavior() instanceof IlvExportBehavior)) {
			Box line2 = BoxUtils.hbox();
			BoxUtils.add(line2, I18N.Get("ConfirmAddBehavior_1067_You_can_click_this_button_to_supply_more_options_"));
			BoxUtils.hspace(line2, 1);
			_advancedButton = new JButton(I18N.Get("ConfirmAddBehavior_1068_Advanced___"));
			_advancedButton.addActionListener(this);
			line2.add(_advancedButton);
			BoxUtils.alignCenterY(line2);
			add(line2);

			vspace(1);
			add(new JSeparator());
			vspace(1);
		}
	
		add(I18N.Get("ConfirmAddBehavior_1069_Click___Finish___to_apply_these_choices_and_exit_t"));
		add(I18N.Get("ConfirmAddBehavior_1070_click___Back___if_you_want_to_change_your_choices,"));
		add(I18N.Get("ConfirmAddBehavior_1071_or_click___Cancel___to_exit_and_cancel_all_changes"));
		vspace(1);
		add(I18N.Get("ConfirmAddBehavior_1072_You_can_also_continue_adding_graphic_effects__to_d"));
		add(I18N.Get("ConfirmAddBehavior_1073_check_the_box_below_and_click___Next___"));
		vspace(1);
		// A new unchecked box is created on each rebuild; only ticking it enables Next, while
		// Finish is always enabled below.
		_continueBox = new JCheckBox(I18N.Get("ConfirmAddBehavior_1074_Add_other_graphic_effects"));
		_continueBox.addItemListener(this);
		add(_continueBox);
		
		setFinishEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == _testButton) {
			// The behavior is committed before testing so the tester sees its effect. Because
			// addBehavior then marks it as no longer new, a later leavePage updates it rather than
			// inserting it again.
			addBehavior();
			String property = getProperty();
			IlvGroup group = getGroup();
			ValueTester tester = new ValueTester(this, this, group, property);
			Object value = tester.testValue(this, I18N.Get("ConfirmAddBehavior_1075_Test_Graphic_Effect"), I18N.Get("ConfirmAddBehavior_1076_Test_the_value_of_the_property_")+property);
			// Keeping the value as an initial value is offered only when the group is a prototype
			// and the tester returned a value.
			if(value != null && group instanceof IlvPrototype && tester.getValue() != null) {
				String[] message = {I18N.Get("ConfirmAddBehavior_1077_Do_you_want_to_remember_this_value"), I18N.Get("ConfirmAddBehavior_1078_as_the_initial_value_of_the_property_")+property+I18N.Get("ConfirmAddBehavior_1079_?")};
				if(JOptionPane.showConfirmDialog(getWizard(), message, I18N.Get("ConfirmAddBehavior_1080_Remember_Initial_Value?"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					((IlvPrototype)group).addInitialValue(property, value);
				}
			}

		} else if(e.getSource() == _advancedButton) {
			Box box = BoxUtils.vbox();
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1081_By_default,_the_graphic_effect_will_be_triggered"));
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1082_when_the_property_"), getProperty(), I18N.Get("ConfirmAddBehavior_1083__is_set_"));		
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1084_You_can_select_other_properties_that_will_also"));
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1085_trigger_the_graphic_effect_when_they_are_set_"));
			BoxUtils.vspace(box, 1);
			PropertyChooser prop = new PropertyChooser(this, getGroup(), true);
			// The chooser is preloaded with the main property first, followed by any extra
			// properties.
			if(_properties != null) {
				String[] props = new String[_properties.length+1];
				props[0] = getProperty();
				for(int i=0; i<_properties.length; i++) {
					props[i+1] = _properties[i];
				}
				prop.setProperties(props);
			} else {
				prop.setProperty(getProperty());
			}
			box.add(prop);
			BoxUtils.vspace(box);

			box.add(new JSeparator());

			BoxUtils.vspace(box);
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1086_You_can_enter_an_expression_that_will_be_used"));
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1087_to_transform_the_value_of_the_property_"), getProperty(), "");
			BoxUtils.add(box, I18N.Get("ConfirmAddBehavior_1088_before_executing_the_graphic_effect_"));
			BoxUtils.vspace(box, 1);      
			TriggerField trigger = new TriggerField(this, null);
			box.add(trigger);

			ChooserDialog dialog = new ChooserDialog(this, box, I18N.Get("ConfirmAddBehavior_1089_Graphic_Effect_Advanced_Options"), "");
			// Trigger expression and properties are saved before the modal dialog opens, so
			// cancelling undoes any change made while it was open.
			String oldTrigger = getTriggerExpression();
			String[] oldProperties = _properties;
			dialog.setVisible(true);
			if(dialog.isOK()) {
				String[] props = prop.getProperties();
				Vector vector =new Vector();
				if(props != null) {
					for(int i=0; i<props.length; i++) {
						// The main property is implied and so is filtered out; an empty result
						// becomes null, as _properties requires.
						if(!props[i].equals(getProperty())) {
							vector.addElement(props[i]);
						}
					}
				}
				if(vector.size()>0) {
					_properties = new String[vector.size()];
					vector.copyInto(_properties);
				} else {
					_properties = null;
				}
				// A blank trigger expression becomes null, so addBehavior builds no trigger
				// wrapper for it.
				if(getTriggerExpression() != null && getTriggerExpression().trim().equals("")) {
					setTriggerExpression(null);
				}

				// validate and repaint are needed because reinit swaps every component while the
				// page is showing.
				reinit();
				validate();
				repaint();
			} else {
				setTriggerExpression(oldTrigger);
				_properties = oldProperties;
			}
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		// Next is enabled only while the box is ticked, letting the user go on to add another
		// effect.
		setNextEnabled(_continueBox.isSelected());
	}

	public boolean leavePage() {
		// The effect is committed, then the per-effect wizard state is cleared so the next effect
		// starts fresh.
		addBehavior();
		setEditedBehavior(null);
		setCondition(null);
		setTriggerExpression(null);
		setElseExpression(null);
		return true;
	}

	
	// Commits the edited effect to the group. A new behavior with a condition or trigger
	// expression is renamed to a private source property, and a wrapper built from the main
	// property computes it. An existing one has its wrapper updated, created or removed. In every
	// case, triggers for the extra properties are added last.
	private void addBehavior() {
		Object previousBehavior = null;
		if(editedBehaviorIsNew()) {
			String source = null;
			// An existing trigger's source is reused so the internal property keeps its name;
			// otherwise a new internal name is made.
			if(getCondition() != null || getTriggerExpression() != null) {
				if(getEditedBehavior() instanceof IlvTriggerBehavior) {
					source = ((IlvTriggerBehavior)(getEditedBehavior())).getSource();
				} else {
					source = makeInternalPropertyName();
				}
				getEditedBehavior().setName(source);
			}
			IlvSingleBehavior actualBehavior;
			if(getCondition() != null) {
				// The true branch defaults to the property name and the false branch to "" when no
				// expressions were given.
				actualBehavior = new IlvConditionBehavior(getProperty(),
						getCondition(),
						source, getTriggerExpression() != null ? getTriggerExpression() : getProperty(),
						getElseExpression() != null ? getElseExpression() : "");
			} else if(getTriggerExpression() != null) {
				actualBehavior = new IlvTriggerBehavior(getProperty(), source, getTriggerExpression());
			} else {
				actualBehavior = getEditedBehavior();
			}

			// The wrapper and the edited behavior are each added only if findBehavior finds no
			// match, so repeated commits do not duplicate them.
			if(actualBehavior != getEditedBehavior()) {
				if(findBehavior(actualBehavior) == null) {
					getGroup().addBehavior(actualBehavior);
				}
			}
			if(findBehavior(getEditedBehavior()) == null) {
				getGroup().addBehavior(getEditedBehavior());
			}

			if(source != null) {
				getGroup().setPrivate(source, true);
			}
			((PrototypeWizard)getWizard()).setModified(true);
			// Now check the property type:
			try {
				String name = null;
				String property = getProperty();
				// Compares the class of the property's current value with the declared type of the
				// IlvValueBehavior of the same name, and offers to change that type. An
				// IlvValueException from get skips the check.
				Object value = getGroup().get(property);
				if(value != null) {
					name = value.getClass().getName();
				}
				if(name != null) {
					Enumeration e = getGroup().getBehaviors();
					while(e.hasMoreElements()) {
						IlvBehavior behavior = (IlvBehavior)(e.nextElement());
						if(behavior instanceof IlvValueBehavior) {
							if(((IlvValueBehavior)behavior).getName().equals(property)) {
								String type = ((IlvValueBehavior)behavior).getType();
								if(!type.equals(name)) {
									String[] message = {I18N.Get("ConfirmAddBehavior_1090_The_graphic_effect_that_you_defined_handles_values")+
											name, I18N.Get("ConfirmAddBehavior_1091_whereas_the_property_")+
											property+I18N.Get("ConfirmAddBehavior_1092__is_of_type_")+
											type+I18N.Get("ConfirmAddBehavior_1093__"), I18N.Get("ConfirmAddBehavior_1094_Do_you_want_to_change_the_type_of_the_property_to_")+
											name+I18N.Get("ConfirmAddBehavior_1095_?")};
									if(JOptionPane.showConfirmDialog(getWizard(), message, 
											I18N.Get("ConfirmAddBehavior_1096_Change_Property_Type?"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
										((IlvValueBehavior)behavior).setType(name);
									}
								}
							}
						}
					}
				}
			} catch(IlvValueException ex) {
			}
			// From now on, calls take the update branch below.
			editedBehaviorIsNew(false);
		} else {
			previousBehavior = getEditedBehavior();
			if(getCondition() != null) {
				IlvConditionBehavior behavior = findCondition();
				if(behavior != null) {
					IlvConditionBehavior actualBehavior = behavior;
					behavior.setName(getProperty());
					behavior.setExpression(getCondition());
					if(getTriggerExpression() != null) {
						behavior.setIfTrue(getTriggerExpression());
					} else {
						// getName() was just set to getProperty(), so the true branch defaults to
						// the property name.
						behavior.setIfTrue(behavior.getName());
					}
					if(getElseExpression() != null) {
						behavior.setIfFalse(getElseExpression());
					} else {
						behavior.setIfFalse("");
					}
				} else {
					// No existing condition wrapper, so one is created around the same source as
					// in the new-behavior path, and the edited behavior is renamed to that private
					// source.
					String source;
				 	if(getEditedBehavior() instanceof IlvTriggerBehavior) {
				 		source = ((IlvTriggerBehavior)(getEditedBehavior())).getSource();
				 	} else {
				 		source = makeInternalPropertyName();
				 	}
				 	IlvConditionBehavior actualBehavior = new IlvConditionBehavior(getProperty(),
													 getCondition(),
													 source, 
													 getTriggerExpression() != null ? getTriggerExpression() : getProperty(),
													 getElseExpression() != null ? getElseExpression() : "");
					if(findBehavior(actualBehavior) == null) {
						getGroup().addBehavior(actualBehavior);
					}
					getEditedBehavior().setName(source);
					getGroup().setPrivate(source, true);
				}
			} else if(getTriggerExpression() != null) {
				IlvTriggerBehavior behavior = findTrigger();
				if(behavior != null) {
					IlvTriggerBehavior actualBehavior = behavior;
					behavior.setName(getProperty());
					behavior.setSource(getTriggerExpression());
				} else {
					String source;
					if(getEditedBehavior() instanceof IlvTriggerBehavior) {
						source = ((IlvTriggerBehavior)(getEditedBehavior())).getSource();
					} else {
						source = makeInternalPropertyName();
					}
					IlvTriggerBehavior actualBehavior = new IlvTriggerBehavior(getProperty(), source, getTriggerExpression());
					if(findBehavior(actualBehavior) == null) {
						getGroup().addBehavior(actualBehavior);
					}
					getEditedBehavior().setName(source);
					getGroup().setPrivate(source, true);
				}
			} else {
				// Neither condition nor trigger is set any more, so an existing wrapper is removed
				// and the edited behavior takes over its name. For example, removing a wrapper
				// named level renames the edited behavior to level, which is then made public.
				IlvConditionBehavior behavior = findCondition();
				if(behavior != null) {
					getEditedBehavior().setName(behavior.getName());
					getGroup().removeBehavior(behavior);
				} else {
					IlvTriggerBehavior trigger = findTrigger();
					if(trigger != null) {
						getEditedBehavior().setName(trigger.getName());
						getGroup().removeBehavior(trigger);
					} else {
						getEditedBehavior().setName(getProperty());
					}
				}
				getGroup().setPrivate(getEditedBehavior().getName(), false);
			}
		}		

		// Each extra property gets a trigger named after it, with the main property in both other
		// arguments. This is the shape findTriggeringProperties looks for, so these triggers are
		// found again the next time the page is entered.
		if(_properties != null) {
			for(int i=0; i<_properties.length; i++) {
				if(!_properties[i].equals(getProperty())) {
					IlvTriggerBehavior newTrigger = new IlvTriggerBehavior(
							_properties[i], getProperty(), getProperty());
					if(findBehavior(newTrigger) == null) {
						getGroup().addBehavior(newTrigger);
					}
				}
			}
		}
	}
	
	private IlvConditionBehavior findCondition() {
		// GraphicEffect rebuilds the effect from the group and the edited behavior; null means no
		// effect was recognised, so there is no wrapper to update.
		GraphicEffect ge = GraphicEffect.decompile(getGroup(), getEditedBehavior());
		if(ge != null) {
			return ge.getConditionBehavior();
		}
		return null;
	}

	private IlvTriggerBehavior findTrigger() {
		GraphicEffect ge = GraphicEffect.decompile(getGroup(), getEditedBehavior());
		if(ge != null) {
			return ge.getTriggerBehavior();
		}
		return null;
	}

	// Collects, without duplicates, the names of trigger behaviors whose target and source both
	// equal the edited property; returns null when there are none.
	private String[] findTriggeringProperties() {
		Vector vector = new Vector();
		Enumeration e = getGroup().getBehaviors();
		while(e.hasMoreElements()) {
			IlvBehavior behavior = (IlvBehavior)(e.nextElement());
			if(behavior instanceof IlvTriggerBehavior) {
				if(((IlvTriggerBehavior)behavior).getTarget().equals(getProperty())) {
					if(((IlvTriggerBehavior)behavior).getSource().equals(getProperty())) {
						if(!vector.contains(((IlvTriggerBehavior)behavior).getName())) {
							vector.addElement(((IlvTriggerBehavior)behavior).getName());
						}
					}
				}
			}
		}
		if(vector.size() == 0) {
			return null;
		}
		String[] properties = new String[vector.size()];
		vector.copyInto(properties);
		return properties;
	}

	public String getNextPageName() {
		// Reached only when the continue box is ticked, to start another effect.
		return "EditProperties";
	}
}
