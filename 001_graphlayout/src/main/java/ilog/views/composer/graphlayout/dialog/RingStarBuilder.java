/*
 * Builds a sample of rings and stars from four text fields: the number of rings, the number of
 * stars and the minimum and maximum number of nodes per ring or star. buildSample parses the
 * fields and switches the grapher to the circular layout. Each ring or star becomes one cluster of
 * that layout: the nodes of a ring are linked in a cycle, the first node of a star is its center
 * and is linked to all the other nodes. One link joins each cluster to the next one. A progress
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
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.circular.IlvClusterNumber;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds rings (nodes linked in a cycle) and stars (a center node linked
 * to the other nodes), one cluster of the circular layout each.
 */
final class RingStarBuilder extends SampleGraphBuilder {
    private GridBagLayout _gridbag = new GridBagLayout();

    private JTextField _nRings;
    private JTextField _nStars;
    private JTextField _minNodes;
    private JTextField _maxNodes;

    private int _progress; // variable for progress bar

    RingStarBuilder(LayoutUtilitiesView showPlugin) {
        super(showPlugin);
    }

    /**
     * Creates new text fields on each call, replacing the ones buildSample reads; the defaults are
     * 3 rings, 2 stars and 4 to 8 nodes per ring or star.
     */
    public JPanel getParametersPanel() {
        _nRings = new JTextField(SwingFactories.createDecimalNumberDocument(), "3", 3);
        _nStars = new JTextField(SwingFactories.createDecimalNumberDocument(), "2", 3);
        _minNodes = new JTextField(SwingFactories.createDecimalNumberDocument(), "4", 3);
        _maxNodes = new JTextField(SwingFactories.createDecimalNumberDocument(), "8", 3);

        JLabel l1 = new JLabel(getMessage("glplugin.ringbuilder.nrrings.label"));
        JLabel l2 = new JLabel(getMessage("glplugin.ringbuilder.nrstars.label"));
        JLabel l3 = new JLabel(getMessage("glplugin.ringbuilder.minnrnodes.label"));
        JLabel l4 = new JLabel(getMessage("glplugin.ringbuilder.maxnrnodes.label"));

        String tooltip = getMessage("glplugin.ringbuilder.nrrings.tooltip");
        _nRings.setToolTipText(tooltip);
        l1.setToolTipText(tooltip);
        tooltip = getMessage("glplugin.ringbuilder.nrstars.tooltip");
        _nStars.setToolTipText(tooltip);
        l2.setToolTipText(tooltip);
        tooltip = getMessage("glplugin.ringbuilder.minnrnodes.tooltip");
        _minNodes.setToolTipText(tooltip);
        l3.setToolTipText(tooltip);
        tooltip = getMessage("glplugin.ringbuilder.maxnrnodes.tooltip");
        _maxNodes.setToolTipText(tooltip);
        l4.setToolTipText(tooltip);

        JPanel flow = new JPanel();
        flow.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
        flow.setBorder(BorderFactory.createEmptyBorder());

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder());
        p.setLayout(_gridbag);

        EasyGridBagConstraints.constrain(p,l1,0,0,1,1);
        EasyGridBagConstraints.constrain(p,_nRings,1,0,1,1);
        EasyGridBagConstraints.constrain(p,l2,0,1,1,1);
        EasyGridBagConstraints.constrain(p,_nStars,1,1,1,1);
        EasyGridBagConstraints.constrain(p,l3,0,2,1,1);
        EasyGridBagConstraints.constrain(p,_minNodes,1,2,1,1);
        EasyGridBagConstraints.constrain(p,l4,0,3,1,1);
        EasyGridBagConstraints.constrain(p,_maxNodes,1,3,1,1);
        flow.add(p);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.add(flow, BorderLayout.CENTER);

        return panel;
    }

    public void buildSample(IlvGrapher grapher) {
        // Parsing throws NumberFormatException on an empty field, which the build button's handler
        // catches and reports. The fields are rewritten so the user sees the values actually used:
        // a ring or a star has at least 3 nodes, and the maximum is never below the minimum.
        int nRings = Math.abs(Integer.parseInt(_nRings.getText().trim()));
        _nRings.setText(nRings + "");
        int nStars = Math.abs(Integer.parseInt(_nStars.getText().trim()));
        _nStars.setText(nStars + "");
        int minNodes = Math.max(3, Math.abs(Integer.parseInt(_minNodes.getText().trim())));
        _minNodes.setText(minNodes + "");
        int maxNodes = Math.max(minNodes, Math.abs(Integer.parseInt(_maxNodes.getText().trim())));
        _maxNodes.setText(maxNodes + "");

        GraphLayoutExtension mainLayoutExtension = getMainExtension();
        // The description of the circular layout gives the command that selects it, and the
        // circular layout that receives the clusters.
        String command = mainLayoutExtension
            .getLayoutDescriptionSet(grapher)
            .getLayoutDescription(IlvCircularLayout.class)
            .getCommand();

        // select the Circular layout on the grapher before inserting the sample
        mainLayoutExtension.getCurrentGraphLayoutPerformer().setGraphLayout(grapher, command);

        // the menus must be updated after the algorithm change
        mainLayoutExtension.updateLayoutActions();

        IlvCircularLayout layout = (IlvCircularLayout) mainLayoutExtension
            .getLayoutDescriptionSet(grapher)
            .getLayoutDescription(IlvCircularLayout.class)
            .getGraphLayout();

        buildSample(grapher, layout, nRings, nStars, minNodes, maxNodes);
    }

    private final void buildSample(IlvGrapher grapher,
                                   IlvCircularLayout layout,
                                   int nRings,
                                   int nStars,
                                   int minNodes,
                                   int maxNodes) {
        GraphLayoutExtension mainLayoutExtension = getMainExtension();
        mainLayoutExtension.rawMessage(
            getMessage("glplugin.ringbuilder.nrrings.message") + nRings +
            getMessage("glplugin.general.newline") +
            getMessage("glplugin.ringbuilder.nrstars.message") + nStars +
            getMessage("glplugin.general.newline") +
            getMessage("glplugin.ringbuilder.minnrnodes.message") + minNodes +
            getMessage("glplugin.general.newline") +
            getMessage("glplugin.ringbuilder.maxnrnodes.message") + maxNodes
            );

        // The fixed seed makes the same parameters always give the same sample and the same node
        // positions.
        Random r = new Random(0);
        int nClusters = nRings + nStars;
        int[] sizes = new int[nClusters];
        int range = 0;
        for (int c = 0; c < nClusters; c++) {
            sizes[c] = minNodes + r.nextInt(maxNodes - minNodes + 1);
            // the nodes, then the links inside the cluster and the link to the previous cluster
            range += sizes[c] + (c < nRings ? sizes[c] : sizes[c] - 1) + (c > 0 ? 1 : 0);
        }

        startProgressBar(getMessage("glplugin.ringbuilder.progress"), range);
        _progress = 1;

        // the label of each node is its index
        int label = 0;
        IlvGraphic previousClusterNode = null;
        for (int c = 0; c < nClusters; c++) {
            boolean ring = c < nRings;
            IlvClusterNumber clusterId = new IlvClusterNumber(c);
            IlvGraphic[] nodes = new IlvGraphic[sizes[c]];
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = createNewNode(r, label++);
                grapher.addNode(nodes[i], NODES_INSERTION_LAYER, false);
                setProgress(_progress++);
            }

            if (ring) {
                // each node is linked to the next one, the last one to the first one
                for (int i = 0; i < nodes.length; i++) {
                    layout.setClusterId(nodes[i], clusterId, i);
                    addLink(grapher, nodes[i], nodes[(i + 1) % nodes.length]);
                }
                mainLayoutExtension.rawMessage(getMessage("glplugin.ringbuilder.ringcreated.message",
                                                          c + "", nodes.length + ""));
            } else {
                // the first node is the center of the star
                layout.setClusterId(nodes[0], clusterId);
                layout.setStarCenter(nodes[0], true);
                for (int i = 1; i < nodes.length; i++) {
                    layout.setClusterId(nodes[i], clusterId, i - 1);
                    addLink(grapher, nodes[0], nodes[i]);
                }
                mainLayoutExtension.rawMessage(getMessage("glplugin.ringbuilder.starcreated.message",
                                                          c + "", nodes.length + ""));
            }

            // joins this cluster to the previous one
            if (previousClusterNode != null) {
                addLink(grapher, previousClusterNode, nodes[nodes.length - 1]);
            }
            previousClusterNode = nodes[nodes.length - 1];
        }

        stopProgressBar();
        grapher.reDraw();

        mainLayoutExtension.rawMessage(getMessage("glplugin.samplebuilder.done.message"));
    }

    private void addLink(IlvGrapher grapher, IlvGraphic from, IlvGraphic to) {
        IlvPolylineLinkImage link = new IlvPolylineLinkImage(from, to, true, null);
        setProgress(_progress++);
        grapher.addLink(link, LINKS_INSERTION_LAYER, false);
    }
}
