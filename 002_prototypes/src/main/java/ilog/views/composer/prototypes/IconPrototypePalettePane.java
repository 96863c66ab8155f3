/*
 * Shows every prototype of one library as an icon label in a left-aligned flow panel, and keeps
 * those labels in step with selection in a private grapher's group bag. autoArrange builds the
 * labels and the two maps between prototypes and labels, and removeFrames empties them again.
 * Pressing a label selects its prototype in the group bag. The grapher's selection listener then
 * moves the etched border and tells the palette which prototype is current. Clicking the panel
 * background deselects the palette's current prototype.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGrapher;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;

// --------------------------------------------------------------------------
// IconPrototypePalettePane
// --------------------------------------------------------------------------

class IconPrototypePalettePane
    extends JPanel
    implements PrototypePalettePane
{
    PrototypePalette _palette;
    IlvGroupBag _groupBag;
    /**
     * The two maps are always filled together in autoArrange and cleared together in removeFrames,
     * so each label maps to its prototype and back.
     */
    Hashtable _labelToProto = new Hashtable();
    Hashtable _protoToLabel = new Hashtable();

    /**
     * The etched border marks the selected label, and an empty 2-pixel border is used for every
     * other label.
     */
    static Border _selectedBorder = BorderFactory.createEtchedBorder();
    static Border _unselectedBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------

    IconPrototypePalettePane(PrototypePalette palette,
			     IlvPrototypeLibrary library)
    {
	super(new FlowLayout(FlowLayout.LEFT, 10, 10));

	this._palette = palette;

	// The grapher only hosts the group bag, so that selection changes in the bag fire the listener
	// below.
	IlvGrapher grapher = new IlvGrapher();
	_groupBag = new IlvGroupBag(grapher);
	_groupBag.addLibrary(library);

	addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		IlvPrototype proto = _palette.getSelectedPrototype();
		if (proto != null) {
		    IlvGroupBag bag = proto.getGroupBag();
		    if (bag != null) {
			bag.deSelectGroup(proto, false);
		    }
		}
	    }
	});

	// Clears the border of the palette's previous prototype, then takes only the first selected
	// group in the bag; if the bag has none selected, the palette selection is cleared.
	grapher.addManagerSelectionListener(new ManagerSelectionListener() {
	    public void selectionChanged(ManagerSelectionChangedEvent event) {
		IlvPrototype proto = _palette.getSelectedPrototype();
		if (proto != null) {
		    // The label can be absent, for example after removeFrames has cleared the maps, which
		    // is why the null check follows.
		    JLabel lastLabel = (JLabel)_protoToLabel.get(proto);
		    if (lastLabel != null) {
			lastLabel.setBorder(_unselectedBorder);
		    }
		}
		Enumeration iter = _groupBag.getSelectedGroups();
		JLabel selectedLabel = null;
		if (iter.hasMoreElements()) {
		    IlvPrototype selectedProto = (IlvPrototype)iter.nextElement();
		    _palette.selectPrototype(selectedProto);
		    selectedLabel = (JLabel)_protoToLabel.get(selectedProto);
		    if (selectedLabel != null) {
			selectedLabel.setBorder(_selectedBorder);
		    }
		} else {
		    _palette.selectPrototype(null);
		}
	    }
	});
    }

    public Component getPane() {
	return this;
    }

    public IlvPrototypeLibrary getLibrary() {
	Enumeration iter = _groupBag.getLibraries();
	// The constructor adds exactly one library, so the first element is that library.
	return (IlvPrototypeLibrary)iter.nextElement();
    }

    public IlvGroupBag getGroupBag() {
	return _groupBag;
    }

    /**
     * Selecting the pane rebuilds its labels, and deselecting drops them and clears the bag's
     * selection.
     */
    public void select() {
	autoArrange();
    }

    public void deselect() {
	removeFrames();
    }

    public void removeFrames() {
	_groupBag.deSelectAllGroups(false);
	removeAll();
	_protoToLabel.clear();
	_labelToProto.clear();
    }

    public void autoArrange() {
	// Existing labels are removed first so that repeated calls do not pile up duplicate icons.
	removeAll();
	Enumeration iter = getLibrary().getPrototypes();
	for(; iter.hasMoreElements(); ) {
	    final IlvPrototype proto = (IlvPrototype)iter.nextElement();
	    Icon icon = GroupUtils.getIcon(proto);
	    final JLabel label = new JLabel(icon);
	    label.setBorder(_unselectedBorder);
	    ToolTipManager.sharedInstance().registerComponent(label);
	    label.setToolTipText(proto.getName());
	    label.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
		    // The first press of a double click has already selected this label's prototype, so
		    // editPrototype acts on it.
		    if (e.getClickCount() == 2) {
			_palette.editPrototype();
		    } else {
			IlvPrototype lastProto = _palette.getSelectedPrototype();
			IlvPrototype newProto =
			    (IlvPrototype)_labelToProto.get(e.getSource());
			// The previous prototype is deselected in its own group bag, which need not be this
			// pane's bag.
			if (lastProto != null) {
			    IlvGroupBag bag = lastProto.getGroupBag();
			    if (bag != null) {
				bag.deSelectGroup(lastProto, false);
			    }
			}
			if (newProto != null) {
			    // Selecting in the bag fires the grapher listener, which updates the borders and
			    // the palette.
			    _groupBag.selectGroup(newProto, false);
			}
		    }
		}
	    });
	    _protoToLabel.put(proto, label);
	    _labelToProto.put(label, proto);
	    add(label);
	}
	// validate lays out the newly added labels before the panel is repainted.
	validate();
	repaint();
    }

    /**
     * The cursor is pushed to every child label, since each label otherwise shows its own cursor.
     */
    public void setCursor(Cursor cursor) {
	super.setCursor(cursor);
	for(int i = 0; i < getComponentCount(); i++) {
	    getComponent(i).setCursor(cursor);
	}
    }
}
