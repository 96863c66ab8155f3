/*
 * Wizard page that lets the user pick a template prototype and copies it into the wizard's group
 * when the page is left. init builds the chooser and two mutually exclusive radio buttons.
 * enterPage clears any earlier choice and defaults to copying properties as well as graphics.
 * prototypeSelected enables Next only once something is chosen. leavePage replaces the group's
 * contents and, on any exception, restores a snapshot and reports the error.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

class ChooseTemplate extends PrototypeWizardPage implements PrototypeListener {
    PrototypeChooser _prototypeChooser;
    JRadioButton _graphicsButton;
    JRadioButton _behaviorsButton;
    /**
     * Reset to null on every entry, so a choice from an earlier visit is never reused; set only by
     * prototypeSelected.
     */
    IlvPrototype _prototype;

    public void init() {
        vspace();
        add(I18N.Get("ChooseTemplate_1047_Choose_a_template_from_the_tree_below,_or_open_a_l"));
        add(I18N.Get("ChooseTemplate_1048_using_the___Load_Library_from_File______button_"));
        vspace(1);
		_prototypeChooser = new PrototypeChooser(this, null);
		_prototypeChooser.addPrototypeListener(this);
		add(_prototypeChooser);
        vspace();
        add(I18N.Get("ChooseTemplate_1049_What_do_you_want_to_copy_from_the_template_prototy"));
        _graphicsButton = new JRadioButton(I18N.Get("ChooseTemplate_1050_Copy_graphic_objects_only"));
        _behaviorsButton = new JRadioButton(I18N.Get("ChooseTemplate_1051_Copy_graphic_objects_and_properties"));
        add(_behaviorsButton);
        add(_graphicsButton);
        // The ButtonGroup makes the two options exclusive; enterPage decides which one starts
        // selected.
        ButtonGroup group = new ButtonGroup();
        group.add(_graphicsButton);
        group.add(_behaviorsButton);
        vspace();
    }

	public void enterPage() {
		_prototype = null;
		_prototypeChooser.setPrototype(_prototype);
		_behaviorsButton.setSelected(true);
	}
	
    public boolean leavePage() { 
		IlvGroup g = getGroup(); 
		IlvGroup backup = null;
		try {
			// The snapshot is taken before clear() so the catch block can put back the original
			// contents if copying fails partway.
			backup = (IlvGroup) g.copy();
			g.clear();
			if(_graphicsButton.isSelected()) {
				// Graphics only: each element is copied on its own, so the template's behaviors
				// and properties are not brought over.
				Enumeration e = _prototype.getElements();
				while(e.hasMoreElements()) {
					g.addElement(((IlvGroupElement)e.nextElement()).copy());
				}
			} else {
				// g.copy(_prototype) also overwrites the name, so the group's own name is saved
				// and put back.
				String name = g.getName();
				g.copy(_prototype);
				g.setName(name);
				GroupUtils.setAbsoluteImageLocations(g, _prototype.getLibrary().getURL());
			}
            setModified(true);
			return true;
		} catch(Exception ex) {
			// backup is null only when copy() itself threw, leaving the group untouched; errors
			// while restoring are swallowed so the dialog still appears.
			if (backup != null) {
				try {
					g.clear();
					g.copy(backup);
				} catch (Exception restoreEx) {
				}
			}
			String[] message = {I18N.Get("ChooseTemplate_1052_An_exception_was_thrown_while_copying_the_template"), ex.toString()};
			JOptionPane.showMessageDialog(Composer.CONTEXT.getMainFrame(), message, I18N.Get("ChooseTemplate_1053_Cannot_Copy_Template"), JOptionPane.ERROR_MESSAGE);
			// Returning false keeps the wizard on this page.
			return false;
		}
	}
	
	public void prototypeSelected(PrototypeEvent e) {
		_prototype = _prototypeChooser.getPrototype();
		// Next is enabled only for a non-null selection, so leavePage normally runs with a
		// prototype set.
		setNextEnabled(_prototype != null);
	}

    public String getNextPageName() {
        return "LastPage";
    }
}
