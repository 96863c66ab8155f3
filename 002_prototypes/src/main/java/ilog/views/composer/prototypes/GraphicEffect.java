/*
 * Reads one single behavior of a prototype group and extracts the parts of a graphic effect: the
 * property shown to the user, the behavior that drives the graphic, an optional condition with
 * true and false expressions or a trigger source, and a kind among SetAny, SetColor and
 * SetVisible. The static factory handles names beginning with the internal prefix "_" by pairing a
 * public condition or trigger with the group's internal behavior it targets, starting from either
 * side. Instances are plain holders read through getters, and equals compares the extracted
 * values.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvTriggerBehavior;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Objects;

// -------------------------------------------------------------
//
//   Class: GraphicEffect
//
// -------------------------------------------------------------

/** @doc @hide */
public class GraphicEffect
{

   /**
    * The behavior whose target decides the property type; it stays null for value, output and
    * event behaviors.
    */
   IlvSingleBehavior _behavior;
   IlvConditionBehavior _conditionBehavior;
   IlvTriggerBehavior _triggerBehavior;

   String _property;
   String _condition;
   String _expression;
   String _elseExpression;
   int _propertyType;
   /**
    * Kinds stored in _propertyType; the field's default of 0 is SetAny, which stays when no target
    * can be read.
    */
   public static final int SetAny = 0;
   public static final int SetColor = 1;
   public static final int SetVisible = 2;

   /**
    * Compares the behavior, property, condition, both expressions and the type; _conditionBehavior
    * and _triggerBehavior are not part of equality.
    */
   public boolean equals(Object gb)
   {
      if (!(gb instanceof GraphicEffect))
         return false;
      else {
         GraphicEffect u = (GraphicEffect) gb;
         return Objects.equals(_behavior, u._behavior)
                && Objects.equals(_property, u._property)
                && Objects.equals(_condition, u._condition)
                && Objects.equals(_expression, u._expression)
                && Objects.equals(_elseExpression, u._elseExpression)
                && _propertyType == u._propertyType;
      }
   }

   public IlvSingleBehavior getBehavior()
   {
      return _behavior;
   }

   public IlvConditionBehavior getConditionBehavior()
   {
      return _conditionBehavior;
   }

   public IlvTriggerBehavior getTriggerBehavior()
   {
      return _triggerBehavior;
   }

   public String getProperty()
   {
      return _property;
   }

   public String getCondition()
   {
      return _condition;
   }

   public String getExpression()
   {
      return _expression;
   }

   public String getElseExpression()
   {
      return _elseExpression;
   }

   public int getPropertyType()
   {
      return _propertyType;
   }

   /**
    * Names starting with this prefix mark internal behaviors that a public condition or trigger
    * targets.
    */
   public static final String internalPropertyPrefix = "_";

   public static GraphicEffect decompile(IlvGroup grp,
                                         IlvSingleBehavior b)
   {
      GraphicEffect be = new GraphicEffect();
      // Value, output and event behaviors give only their name as the property; no behavior,
      // expressions or type are filled in.
      if ((b instanceof IlvValueBehavior)
          || (b instanceof IlvOutputBehavior)
          || (b instanceof IlvEventBehavior)) {
         be._property = b.getName();
      } else {
         be._behavior = b;
         be._property = b.getName();
         // First case: any condition behavior, or a trigger with a public name aimed at an
         // internal target, such as a trigger "fill" targeting "_fill". Its expressions are
         // recorded, and _behavior is then replaced by the group's single behavior whose name
         // equals that target, if there is one.
         if ((b instanceof IlvConditionBehavior)
             || ((b instanceof IlvTriggerBehavior)
                 && !((IlvTriggerBehavior) b).getName().startsWith(
                                                                   internalPropertyPrefix)
                 && ((IlvTriggerBehavior) b).getTarget().startsWith(
                                                                    internalPropertyPrefix))) {
            String target;
            if (b instanceof IlvConditionBehavior) {
               target = ((IlvConditionBehavior) b).getTarget();
               be._condition = ((IlvConditionBehavior) b).getExpression();
               be._expression = ((IlvConditionBehavior) b).getIfTrue();
               be._elseExpression = ((IlvConditionBehavior) b).getIfFalse();
               be._conditionBehavior = (IlvConditionBehavior) b;
            } else {
               target = ((IlvTriggerBehavior) b).getTarget();
               be._expression = ((IlvTriggerBehavior) b).getSource();
               be._triggerBehavior = (IlvTriggerBehavior) b;
            }
            // The first behavior with exactly that name wins; if none matches, _behavior stays b
            // itself.
            for (Enumeration benum = grp.getBehaviors(); benum
               .hasMoreElements();) {
               IlvBehavior bb = (IlvBehavior) benum.nextElement();
               if ((bb instanceof IlvSingleBehavior)
                   && ((IlvSingleBehavior) bb).getName().equals(target)) {
                  be._behavior = (IlvSingleBehavior) bb;
                  break;
               }
            }
         } else if (b.getName().startsWith(internalPropertyPrefix)) {
            // maybe: check if target starts with '_' ?
            for (Enumeration benum = grp.getBehaviors(); benum
               .hasMoreElements();) {
               // Second case: b itself is internal, so the group is searched for the first
               // condition or trigger whose target equals b's name; that behavior's name replaces
               // the property and its expressions are copied, while _behavior stays b. If none
               // matches, only b's name is kept.
               IlvBehavior bb = (IlvBehavior) benum.nextElement();
               if (bb instanceof IlvConditionBehavior) {
                  if (((IlvConditionBehavior) bb).getTarget().equals(
                                                                     be._property)) {
                     be._property = ((IlvConditionBehavior) bb).getName();
                     be._condition = ((IlvConditionBehavior) bb)
                        .getExpression();
                     be._expression = ((IlvConditionBehavior) bb).getIfTrue();
                     be._elseExpression = ((IlvConditionBehavior) bb)
                        .getIfFalse();
                     be._conditionBehavior = (IlvConditionBehavior) bb;
                     break;
                  }
               } else if (bb instanceof IlvTriggerBehavior) {
                  if (((IlvTriggerBehavior) bb).getTarget().equals(be._property)) {
                     be._property = ((IlvTriggerBehavior) bb).getName();
                     be._expression = ((IlvTriggerBehavior) bb).getSource();
                     be._triggerBehavior = (IlvTriggerBehavior) bb;
                     break;
                  }
               }
            }
         } else if (b instanceof IlvTriggerBehavior
                    && !b.getName().startsWith(internalPropertyPrefix)
                    && !((IlvTriggerBehavior) b).getTarget().startsWith(
                                                                        internalPropertyPrefix)
                    && !((IlvTriggerBehavior) b).getSource().startsWith(
                                                                        internalPropertyPrefix)) {
            // Third case: a trigger whose name, target and source are all public keeps b as both
            // _behavior and _triggerBehavior, with its source as the expression; other single
            // behaviors fall through all three cases with only _behavior and _property set.
            be._expression = ((IlvTriggerBehavior) b).getSource();
            be._triggerBehavior = (IlvTriggerBehavior) b;
         }
      }
      String tstr = null;
      // The type comes from the target of _behavior after any replacement above, so in the first
      // case it is the internal behavior's target that is checked.
      if (be._behavior instanceof IlvTriggerBehavior) {
         tstr = ((IlvTriggerBehavior) be._behavior).getTarget();
      } else if (be._behavior instanceof IlvConditionBehavior) {
         tstr = ((IlvConditionBehavior) be._behavior).getTarget();
      }
      if (tstr != null) {
         // A Color-typed target gives SetColor before the visible check runs; a target whose
         // GroupUtils.getProperty value equals "visible" gives SetVisible, and anything else gives
         // SetAny.
         if (GroupUtils.isPropertyOfType(grp,
                                         tstr,
                                         Color.class)) {
            be._propertyType = SetColor;
         } else if ((GroupUtils.getProperty(grp,
                                            tstr)) != null
                    && (GroupUtils.getProperty(grp,
                                               tstr)).equals("visible")) {
            be._propertyType = SetVisible;
         } else {
            be._propertyType = SetAny;
         }
      }
      return be;
   }

}
