/*
 * Builds the sample-graph panel, with one tab for each SampleGraphBuilder: a tree builder and a
 * ring-star builder. Each tab is a GraphBuilderPanel that shows the builder's parameter fields
 * above a build button. Pressing the button opens a new document, takes its grapher and hands it
 * to the builder's buildSample. Both the main extension's cursor and the Swing cursor stay busy
 * during the build, and any Exception from the builder is reported instead of escaping the event
 * handler. All labels and tooltips are looked up through the LayoutUtilitiesView held by the outer
 * panel.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Sample graph wizards, one tab per kind of sample graph.
 */
public class LayoutSamplesBuilderPanel extends JPanel {

    private static final int NODES_INSERTION_LAYER = 2;
    private static final int LINKS_INSERTION_LAYER = 1;

    private GridBagLayout _gridbag = new GridBagLayout();
	
	/**
	 * The view used to build the panel.
	 */
	LayoutUtilitiesView _layoutUtilitiesView;
    
    public LayoutSamplesBuilderPanel(LayoutUtilitiesView view) {
		super();
		// Save a reference to the view
	    _layoutUtilitiesView = view;

        // The tab order here is the order the user sees: tree first, then ring-star. Each tab gets
        // its own builder instance, so the two tabs keep separate field state.
        JTabbedPane tabbedPane = SwingFactories.createTabbedPane();
	    
        tabbedPane.addTab(getMessage("glplugin.samplebuilder.tree.tab.label"), 
                          null,
                          new GraphBuilderPanel(this,
                                                new TreeBuilder(view)),
                          getMessage("glplugin.samplebuilder.tree.tab.tooltip"));
        
        tabbedPane.addTab(getMessage("glplugin.samplebuilder.ring.tab.label"), 
            null,
            new GraphBuilderPanel(this,
                                  new RingStarBuilder(view)),
            getMessage("glplugin.samplebuilder.ring.tab.tooltip"));

	    setLayout(new BorderLayout());
	    add(tabbedPane, BorderLayout.CENTER);
    } 
    
	
	/**
	 * Delegates to the view, so this panel and the nested GraphBuilderPanel share one message
	 * source.
	 */
	public String getMessage(String msgkey) {
		return _layoutUtilitiesView.getMessage(msgkey);
	}
    

    /**
     * One tab's content: the builder's parameter panel stacked over a build button, inside a
     * scroll pane. It keeps the outer panel so the button's handler can reach the view and the
     * main extension.
     */
    final static class GraphBuilderPanel extends JPanel {
        final LayoutSamplesBuilderPanel layoutPanel;

        GraphBuilderPanel(LayoutSamplesBuilderPanel layoutPanel, final SampleGraphBuilder builder) {
            this.layoutPanel = layoutPanel;
            JButton buildButton = new JButton(layoutPanel.getMessage("glplugin.samplebuilder.build.button"));
            buildButton.setToolTipText(layoutPanel.getMessage("glplugin.samplebuilder.build.button.tooltip"));

            JPanel flow = new JPanel();
            JPanel p = new JPanel();
            flow.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
            flow.setBorder(BorderFactory.createEmptyBorder());

            // The grid places the builder's parameters in row 0 and the button in row 1 of a
            // single column.
            p.setLayout(layoutPanel._gridbag);
            p.setBorder(BorderFactory.createEmptyBorder());
            EasyGridBagConstraints.constrain(p, builder.getParametersPanel(), 0, 0, 1, 1);
            EasyGridBagConstraints.constrain(p, buildButton, 0, 1, 1, 1);
            flow.add(p);

            // Placing the grid inside a leading FlowLayout keeps it at its preferred size,
            // anchored top-left. The scroll pane lets small windows still reach the button.
            JScrollPane scrollPane = new JScrollPane(flow);
            
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder());
            add(scrollPane, BorderLayout.CENTER);
			
			// Captured as a final local so the anonymous listener can restore the Swing cursor on
			// this view.
			final LayoutUtilitiesView view = layoutPanel._layoutUtilitiesView;

			
            buildButton.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		            // Every click makes a fresh document, so a sample never goes into a graph the
		            // user already has open.
		            IlvGrapher grapher = createGrapher();
		            // When no grapher is obtained, the click does nothing: no cursor change and no
		            // message.
		            if (grapher != null) {
		                GraphLayoutExtension mainLayoutExtension = layoutPanel._layoutUtilitiesView.getMainExtension();
		                // update cursor
		                mainLayoutExtension.setBusyCursor();
						// also update cursor for swing components 
						Cursor prevSwingCursor = view.getCursor();
						// The previous Swing cursor is saved first so the finally block can put
						// back exactly that cursor, not a default one.
						view.setCursor(GraphLayoutExtension.BUSY_CURSOR);
						
		                try {
		                    builder.buildSample(grapher);
		                } catch (Exception exception) {
		                	mainLayoutExtension.message("glplugin.samplebuilder.exceptionduringbuild");
		                	mainLayoutExtension.rawMessage(exception.getMessage());
		                    mainLayoutExtension.logException(mainLayoutExtension.getMessage("glplugin.samplebuilder.exceptionduringbuild"), exception);
		                } finally {
		                    // update cursor
		                    mainLayoutExtension.restoreCursor();
							// also for Swing components
							view.setCursor(prevSwingCursor);
		                }
		            }
		        }
            });
        }
        
        /**
         * Asks the application for a new document and extracts its grapher through
         * Utilities.GetGrapher; the result may be null, which the button handler checks.
         */
        final IlvGrapher createGrapher() {
    		return Utilities.GetGrapher(layoutPanel._layoutUtilitiesView.getMainExtension().getApplication().newDocument());
        }
    }
}
