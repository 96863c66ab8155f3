/*
 * A layout panel that also keeps a reference to its circular panel set; every other constructor
 * argument is passed unchanged to IlvLayoutPanel.
 */
package ilog.views.composer.graphlayout.parameters;

class IlvCircularPanelSetClosure14 extends IlvLayoutPanel {
    private final IlvCircularPanelSet circularPanelSet;

    IlvCircularPanelSetClosure14(IlvCircularPanelSet circularPanelSet,
			String titleLabelName,
			String tipLabelName,
			String messageLabelName,
			boolean isSelectionDependent,
			IlvLayoutPanelSet dependentSet) {
    	super(titleLabelName, tipLabelName, messageLabelName, isSelectionDependent, dependentSet);
	this.circularPanelSet = circularPanelSet;
    
    }
}
