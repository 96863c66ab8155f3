/*
 * Builds a tree sample from three text fields: the node count and the minimum and maximum children
 * per node. buildSample parses the fields and switches the grapher to the tree layout. It then
 * creates all nodes at seeded random positions and links them level by level from node 0 as root.
 * addSons works breadth-first: each call takes a list of parents and hands out unused nodes, in
 * creation order, as their children. The children become the parents of the next call. A progress
 * bar counts node creations and link creations.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphic.IlvPolylineLinkImage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds trees of nodes accessible from a root node.
 * The number of children of each node is chosen between a minimum and a maximum.
 */
final class TreeBuilder extends SampleGraphBuilder {
    private GridBagLayout _gridbag = new GridBagLayout();

    private JTextField _nNodes;
    private JTextField _minChildren;
    private JTextField _maxChildren;

	private int _progress; // variable for progress bar
	
    TreeBuilder(LayoutUtilitiesView showPlugin) {
        super(showPlugin);
    }

    /**
     * Creates new text fields on each call, replacing the ones buildSample reads; the defaults are
     * 100 nodes and 1 to 4 children.
     */
    public JPanel getParametersPanel() {
        _nNodes = new JTextField(SwingFactories.createDecimalNumberDocument(), "100", 5);
        _minChildren = new JTextField(SwingFactories.createDecimalNumberDocument(), "1", 3);
        _maxChildren = new JTextField(SwingFactories.createDecimalNumberDocument(), "4", 3);
        
        JLabel l1 = new JLabel(getMessage("glplugin.treebuilder.nrnodes.label"));
        JLabel l2 = new JLabel(getMessage("glplugin.treebuilder.minnrchildren.label"));
        JLabel l3 = new JLabel(getMessage("glplugin.treebuilder.maxnrchildren.label"));

        String tooltip = getMessage("glplugin.treebuilder.nrnodes.tooltip");
        _nNodes.setToolTipText(tooltip);
        l1.setToolTipText(tooltip);
        tooltip = getMessage("glplugin.treebuilder.minnrchildren.tooltip");
        _minChildren.setToolTipText(tooltip);
        l2.setToolTipText(tooltip);
        tooltip = getMessage("glplugin.treebuilder.maxnrchildren.tooltip");
        _maxChildren.setToolTipText(tooltip);
        l3.setToolTipText(tooltip);

        JPanel flow = new JPanel();
        flow.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
        flow.setBorder(BorderFactory.createEmptyBorder());

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder());
        p.setLayout(_gridbag);
        
        EasyGridBagConstraints.constrain(p,l1,0,0,1,1);
        EasyGridBagConstraints.constrain(p,_nNodes,1,0,1,1);
        
        EasyGridBagConstraints.constrain(p,l2,0,1,1,1);
        EasyGridBagConstraints.constrain(p,_minChildren,1,1,1,1);
        EasyGridBagConstraints.constrain(p,l3,0,2,1,1);
        EasyGridBagConstraints.constrain(p,_maxChildren,1,2,1,1);
        flow.add(p);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.add(flow, BorderLayout.CENTER);

        return panel;
    }
    

    public void buildSample(IlvGrapher grapher) {
        // Parsing throws NumberFormatException on an empty field, which the build button's handler
        // catches and reports. Math.abs turns a negative entry such as -50 into 50, and the field
        // is rewritten so the user sees the value actually used.
        int nn = Math.abs(Integer.parseInt(_nNodes.getText().trim()));
        _nNodes.setText(nn + "");

        int minChild = Math.abs(Integer.parseInt(_minChildren.getText().trim()));
        _minChildren.setText(minChild + "");
        int maxChild = Math.abs(Integer.parseInt(_maxChildren.getText().trim()));
        _maxChildren.setText(maxChild + "");
        
        GraphLayoutExtension mainLayoutExtension = getMainExtension();
        // The tree layout class is loaded by name once and then cached in treeLayoutClass. Its
        // description in the grapher's layout set gives the command that selects that layout.
        String command = mainLayoutExtension
			.getLayoutDescriptionSet(grapher)
		    .getLayoutDescription(treeLayoutClass == null
		            ? (treeLayoutClass = loadClass("ilog.views.graphlayout.tree.IlvTreeLayout"))
		            : treeLayoutClass)
		    .getCommand();
        
        // select the Tree layout on the grapher before inserting the sample
        mainLayoutExtension.getCurrentGraphLayoutPerformer().setGraphLayout(grapher, command);
        
        // the menus must be updated after the algorithm change
        mainLayoutExtension.updateLayoutActions();
        
        // The two literal 1 values fill the minChildren and maxChildren parameters, which the
        // private method does not read. The user's bounds go through minChild and maxChild
        // instead.
        buildSample(grapher,
                    nn,
                    1,
                    1,
                    minChild,
                    maxChild);
    }

    private final void buildSample(IlvGrapher grapher,
                                   int nMax,
                                   int minChildren,
                                   int maxChildren,
                                   int minChild,
                                   int maxChild) {
        GraphLayoutExtension mainLayoutExtension = getMainExtension();
        mainLayoutExtension.rawMessage(
            getMessage("glplugin.treebuilder.nrnodes.message") + nMax +
            getMessage("glplugin.general.newline") + 
            getMessage("glplugin.treebuilder.minnrchildren.message") + minChild +
            getMessage("glplugin.general.newline") + 
            getMessage("glplugin.treebuilder.maxnrchildren.message") + maxChild
            );

        // The range 2*nMax-1 covers nMax node creations plus at most nMax-1 links, since a tree
        // links every node but the root. For 100 nodes the bar runs to 199, and _progress starts
        // at 1 to match.
        startProgressBar(getMessage("glplugin.treebuilder.progress"), 2*nMax-1);
        try {
        _progress = 1;
        // The fixed seed makes the same parameters always give the same tree and the same node
        // positions.
        Random r = new Random(0);
        Vector cnodes = new Vector(nMax);

		// create the nodes, the label of each node is its index
		int label = 0;
        for (int i = 0; i < nMax; i++) {
			IlvGraphic newNode = createNewNode(r, label);
            grapher.addNode(newNode, NODES_INSERTION_LAYER, false);
            mainLayoutExtension.rawMessage(getMessage("glplugin.treebuilder.nodecreated.message", i+""));
            setProgress(_progress++);
            cnodes.addElement(newNode);
			label++; 
        }

        // Node 0 becomes the root, so at least one node is needed; with nMax of 0, elementAt(0)
        // throws.
        Vector pnodes = new Vector(1);
        pnodes.addElement(cnodes.elementAt(0));
        cnodes.removeElementAt(0);

        addSons(mainLayoutExtension,
                grapher,
                minChild,
                maxChild,
                pnodes,
                cnodes,
                r,
                true);

        } finally {
            stopProgressBar();
        }
        grapher.reDraw();
        
		mainLayoutExtension.rawMessage(getMessage("glplugin.samplebuilder.done.message"));
    }

    private void addSons(GraphLayoutExtension mainLayoutExtension,
                         IlvGrapher grapher,
                         int minChildren,
                         int maxChildren,
                         Vector pnodes,
                         Vector cnodes,
                         Random r,
                         boolean firstLevel) {
        mainLayoutExtension.rawMessage(
            getMessage("glplugin.treebuilder.addsons.message",
                       pnodes.size() + "",
                       cnodes.size() + "")
        );
    
        // Lookup of nodes sons
        
        // no more work to do, end of algo
        if (pnodes.size() == 0 || cnodes.size() == 0)
            return;
        
        // Sized for the largest possible next level, the number of parents times maxChildren.
        Vector nnodes = new Vector(pnodes.size() * maxChildren);
        IlvGraphic pnode = null;
        int max = 0;

        for (int i=0, size = pnodes.size();
             i < size && cnodes.size() != 0; i++) {
            pnode = (IlvGraphic)pnodes.elementAt(i);

            // The root level gets up to 15 children regardless of the user's bounds. Deeper
            // parents get from minChildren to maxChildren: with 1 and 4, nextFloat times 4
            // truncates to 0 through 3, giving 1 through 4.
            if (firstLevel)
                max = 15;
            else
                max = minChildren +
                    (int)(r.nextFloat() * (maxChildren - minChildren + 1));
                
            for (int j=0; j < max && cnodes.size() > 0; j++) {
                // Taking children from the front of cnodes hands out nodes in label order, so
                // labels grow level by level across the tree.
                IlvGraphic child = (IlvGraphic)cnodes.elementAt(0);
                cnodes.removeElementAt(0);
                nnodes.addElement(child);

                // connects the link
                IlvPolylineLinkImage link = new IlvPolylineLinkImage(pnode,child,true,null);
                
				setProgress(_progress++);
                grapher.addLink(link,LINKS_INSERTION_LAYER,false);
            }
        }
        // Recurses with this level's children as the new parents. If no parent at a level received
        // a child, for example with a minimum of 0, the next call gets no parents and returns, and
        // the remaining nodes stay unlinked.
        addSons(mainLayoutExtension,
                grapher,
                minChildren,
                maxChildren,
                nnodes,
                cnodes,
                r,
                false);
    }

	// cached tree layout class, loaded on first use
	static Class treeLayoutClass;

    /** 
	 * Retrieves a Class by its name.
	 * 
	 * @param name the class name
	 * 
	 * @return the Class object
	 */
    static Class loadClass(String name) {
        
        try {

            // Any failure to find the class becomes a NoClassDefFoundError, an Error rather than
            // an Exception, so the build button's catch block does not report it.
            Class aClass = Class.forName(name ); 
            return aClass;
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }		
	
            
}
