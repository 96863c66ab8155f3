/*
 * Base class for the sample builders shown as tabs by LayoutSamplesBuilderPanel. A subclass
 * supplies a parameters panel and a buildSample that fills the grapher it is given. The base class
 * offers node creation at random positions and a progress monitor that must be used in the order
 * start, set, stop. It also offers message lookup through the LayoutUtilitiesView passed in at
 * construction.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.appframe.util.IlvProgressMonitor;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.graphic.IlvReliefLabel;

import java.awt.Color;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Common ancestor to sample graph wizards.
 *
 * @see ilog.views.composer.graphlayout.dialog.LayoutSamplesBuilderPanel
 */
abstract class SampleGraphBuilder {
	// the background color of newly created nodes
	protected static final Color BACKGROUND_NODES_COLOR = new Color(173, 216, 230); // light blue
	
    /**
     * Nodes are added to a higher layer than links, as used by TreeBuilder's addNode and addLink
     * calls.
     */
    protected static final int NODES_INSERTION_LAYER = 2;
    protected static final int LINKS_INSERTION_LAYER = 1;
	
	/**
	 * The view used to build the panel.
	 */
	 private LayoutUtilitiesView _layoutUtilitiesView;
    
    SampleGraphBuilder(LayoutUtilitiesView showPlugin) {
        _layoutUtilitiesView = showPlugin;
    } 
	
    /**
	 * Returns the JPanel contained into the tab
	 */
	public abstract JPanel getParametersPanel();
    
    public abstract void buildSample(IlvGrapher grapher);

	protected GraphLayoutExtension getMainExtension() {
		return _layoutUtilitiesView.getMainExtension();
	}
    
    /**
     * Places the node uniformly in the square from 0 to 1000 on both axes, using the caller's
     * Random. A seeded Random therefore gives repeatable positions. The label is the integer
     * written in decimal, such as 7 becoming "7".
     */
    protected IlvGraphic createNewNode(Random r, int label) {
    	float x =  1000.0f * r.nextFloat();
		float y =  1000.0f * r.nextFloat();
        IlvGraphic newNode = new IlvReliefLabel(new IlvPoint(x, y), label + "", 3);
		newNode.setBackground(BACKGROUND_NODES_COLOR);
		return newNode;
    }
    
    private IlvProgressMonitor _progressMonitor;
    
    /**
     * Opens a monitor owned by the application window whose bar runs from 0 to range; callers then
     * report values in that range through setProgress.
     */
    protected void startProgressBar(String text, int  range) {
		_progressMonitor = new IlvProgressMonitor(
											_layoutUtilitiesView.getMainExtension().getApplication(), 
											text, null, 0, range);
	}

	/**
	 * Clears the reference after closing so that later setProgress calls do nothing and a second
	 * stop is harmless.
	 */
	protected void stopProgressBar() {
		if (_progressMonitor != null)
			_progressMonitor.close();
		_progressMonitor = null;
	}
    
    /**
     * Silently ignored when no progress bar has been started or after stopProgressBar.
     */
    protected void setProgress(int progress) {
    	if (_progressMonitor != null)
    		_progressMonitor.setProgress(progress);
    }
    
            
	public String getMessage(String msgkey) {
		return _layoutUtilitiesView.getMessage(msgkey);
	}
            
	public String getMessage(String msgkey, String param) {
		return _layoutUtilitiesView.getMessage(msgkey, param);
	}
            
	public String getMessage(String msgkey, String param1, String param2) {
		return _layoutUtilitiesView.getMessage(msgkey, param1, param2);
	}
            
}
