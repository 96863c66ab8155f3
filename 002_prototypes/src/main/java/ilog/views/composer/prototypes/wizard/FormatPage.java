/*
 * Builds a page that collects three parameters: a label property of the group, a format string,
 * and a maximum length for the formatted text. Each value is edited through a chooser or
 * expression field bound to a ParameterContext that names the parameter, its type and its default.
 * The three parameter names are passed to require at the end of init, and getNextPageName always
 * leads to the confirmation page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;

import javax.swing.JSeparator;

/**
 * Page allowing the user to change the format of a property of the
 * prototype.
 */
public class FormatPage extends PrototypeWizardPage
{
   private SubpropertyChooser _propertyChooser;
   private ExpressionField _formatField;
   private ExpressionField _maxField;

   public void init()
   {
      add(I18N.Get("FormatPage_1374_Choose_the_")
            , I18N.Get("FormatPage_1375_label_property")
            , I18N.Get("FormatPage_1376__to_set_"));
      vspace(1); 

      // The property chooser is built with the label context, and the context's default is then
      // computed from that chooser and the group before init binds the context to the chooser.
      ParameterContext context = new LabelContext(this);
      _propertyChooser = new SubpropertyChooser(context, getGroup());
      context.setDefaultValue(GroupUtils.getFirstAcceptableProperty(
            getGroup(), getGroup(), context, _propertyChooser));
      context.init(_propertyChooser);
      add(_propertyChooser);
      vspace(2);
      
      add(new JSeparator());
      vspace(2);
      add(I18N.Get("FormatPage_1377_Choose_the_")
        , I18N.Get("FormatPage_1378_format_string")
        , I18N.Get("FormatPage_1379__to_use_to_format_the_property_s_value_"));
      vspace(1);
      
      // Preset format strings offered by the format field. Each preset includes its own double
      // quotes, and "\"####.##\"", the eighth entry, is also the default passed below.
      String[] values = 
            { 
               "\"#\"", "\"##\"", "\"###\"", "\"####\"",   
               "\"#.##\"", "\"##.##\"", "\"###.##\"", "\"####.##\"",   
               "\"%f\"", "\"%.1f\"", "\"%.2f\"", "\"%g\"" 
            };  
      
      // The format parameter is typed as String, so its value is one of the quoted string presets
      // above or another entry typed in the field.
      ParameterContext c = 
          new ParameterContext(this, "format", String.class, "\"####.##\"", values);
      _formatField = new ExpressionField(c, getGroup());
      c.init(_formatField);
      add(_formatField);  
      vspace(2);
      
      add(new JSeparator());
      vspace(2);
      add(I18N.Get("FormatPage_1394_Choose_the_")
            , I18N.Get("FormatPage_1395_maximum_number_of_characters")
            , I18N.Get("FormatPage_1396__of_the_formatted_string_"));
      vspace(1);
      
      // The max parameter is an Integer with default text "100" and a null list, so the context
      // gets no presets.
      c = new ParameterContext(this, "max", Integer.class, "100", null);
      _maxField = new ExpressionField(c, getGroup());
      c.init(_maxField);
      add(_maxField);
      vspace(20);
      require("target");
      require("format");
      require("max");
   }
   
   public String getNextPageName()
   {
      return "ConfirmAddBehavior";
   }
}
