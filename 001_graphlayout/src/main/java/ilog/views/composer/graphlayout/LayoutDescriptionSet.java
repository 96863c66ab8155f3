/*
 * Builds the fixed list of ten layout descriptions, one per command, and keeps at most one of them
 * current. The constructor activates the first entry, Random, and setCurrentLayoutDescription
 * deactivates the old description before activating the new one. The Tree, Hierarchical and Bus
 * entries share a single link layout instance. Lookups go by command string or by exact
 * graph-layout class and throw when nothing matches. Saving fans out to the descriptions according
 * to the extension's save mode, and reading asks every description whether it was the selected
 * one.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvRect;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.graphlayout.parameters.IlvBusPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvCircularPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvGridPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvHierarchicalPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvLinkPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvMeshPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvProviderControlBlock;
import ilog.views.composer.graphlayout.parameters.IlvTreePanelSet;
import ilog.views.composer.graphlayout.parameters.IlvUniformPanelSet;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.graphlayout.random.IlvRandomLayout;
import ilog.views.graphlayout.springembedder.IlvSpringEmbedderLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.util.Vector;

/**
 * A set of layout descriptions
 */
public final class LayoutDescriptionSet extends Vector {
    /**
     * The only description currently active.
     */
    private LayoutDescription _currentDescription;

    // CTOR

    /**
     * Creates all possible layouts and activates the first one
     */
    public LayoutDescriptionSet(GraphLayoutGrapherExtension extension) {
        // This one link layout is passed to the Tree, Hierarchical and Bus descriptions, so all
        // three hold the same object and see each other's parameter changes. Inter-graph links
        // mode is on, combined mode off, and auto-layout starts off.
        IlvLinkLayout linkLayout = new IlvLinkLayout();
        linkLayout.setInterGraphLinksMode(true);
        linkLayout.setCombinedInterGraphLinksMode(false);
        linkLayout.setAutoLayout(false);

        // Each panel set is allocated with the main extension under the same string used as that
        // description's command.
        GraphLayoutExtension libExtension = extension.getMainExtension();

        // 1. Planar Random
        addElement(new LayoutDescription(new IlvRandomLayout(), "Random", extension
                .getMessage("glplugin.action.random.long"), extension.getMessage("glplugin.action.random.short"), null, false));

        // 2. Topological Mesh
        IlvMeshPanelSet.Alloc(libExtension, "Mesh");
        addElement(new LayoutDescription(new IlvTopologicalMeshLayout(), "Mesh", extension
                .getMessage("glplugin.action.mesh.long"), extension.getMessage("glplugin.action.mesh.short"), null, false));

        // 3. Uniform Length Edges
        IlvUniformPanelSet.Alloc(libExtension, "ULE");
        // Only ULE, Spring and Link go through setDefaults; the static type of the new layout
        // picks the overload.
        addElement(new LayoutDescription(setDefaults(new IlvUniformLengthEdgesLayout()), "ULE", extension
                .getMessage("glplugin.action.ule.long"), extension.getMessage("glplugin.action.ule.short"), null, false));

        // 4. Spring Embedder
        addElement(new LayoutDescription(setDefaults(new IlvSpringEmbedderLayout()), "Spring", extension
                .getMessage("glplugin.action.spring.long"), extension.getMessage("glplugin.action.spring.short"), null,
                false));

        // 5. Tree Layout
        IlvTreePanelSet.Alloc(libExtension, "Tree");
        addElement(new LayoutDescription(new IlvTreeLayout(), "Tree", extension.getMessage("glplugin.action.tree.long"),
                extension.getMessage("glplugin.action.tree.short"), linkLayout, false));

        // 6. Hierarchical Layout
        IlvHierarchicalPanelSet.Alloc(libExtension, "Hierarchical");
        addElement(new LayoutDescription(new IlvHierarchicalLayout(), "Hierarchical", extension
                .getMessage("glplugin.action.hierarchical.long"), extension.getMessage("glplugin.action.hierarchical.short"),
                linkLayout, false));

        // 7. Bus Layout
        IlvBusPanelSet.Alloc(libExtension, "Bus");
        addElement(new LayoutDescription(new IlvBusLayout(), "Bus", extension.getMessage("glplugin.action.bus.long"),
                extension.getMessage("glplugin.action.bus.short"), linkLayout, false));

        // 8. Circular Layout
        IlvCircularPanelSet.Alloc(libExtension, "Circular");
        addElement(new LayoutDescription(new IlvCircularLayout(), "Circular", extension
                .getMessage("glplugin.action.circular.long"), extension.getMessage("glplugin.action.circular.short"), null,
                false));

        // 9. Link Layout
        IlvLinkPanelSet.Alloc(libExtension, "Link");
        // The Link entry alone starts with auto-layout true, which takes effect when it is first
        // activated.
        addElement(new LayoutDescription(setDefaults(new IlvLinkLayout()), "Link", extension
                .getMessage("glplugin.action.link.long"), extension.getMessage("glplugin.action.link.short"), null, true));

        // 10. Grid Layout
        IlvGridPanelSet.Alloc(libExtension, "Grid");
        addElement(new LayoutDescription(new IlvGridLayout(), "Grid", extension.getMessage("glplugin.action.grid.long"),
                extension.getMessage("glplugin.action.grid.short"), null, false));

        // Every description gets the extension before any activate, because activate dereferences
        // it.
        for (int i = 0; i < size(); i++) {
            ((LayoutDescription) elementAt(i)).setExtension(extension);
        }

        // The first added entry, Random, becomes current.
        _currentDescription = (LayoutDescription) elementAt(0);
        _currentDescription.activate();
    }

    /**
     * Attaches every description, current or not, to the same model, so all of them stay attached
     * when the current one changes.
     */
    public void attachLayouts(IlvGraphModel model) {
        int n = size();
        for (int i = 0; i < n; i++) {
            LayoutDescription d = (LayoutDescription) elementAt(i);
            if (d != null) {
                d.attachLayouts(model);
            }
        }
    }

    /**
     * Sets some default values
     */
    private IlvGraphLayout setDefaults(IlvUniformLengthEdgesLayout layout) {
        // Node sizes are respected and links aim for a length of 30.
        layout.setRespectNodeSizes(true);
        layout.setPreferredLinksLength(30f);
        return layout;
    }

    /**
     * Sets some default values
     */
    private IlvGraphLayout setDefaults(IlvSpringEmbedderLayout layout) {
        // The layout region is a 1000 by 1000 rectangle at the origin.
        layout.setLayoutRegion(new IlvRect(0, 0, 1000, 1000));
        return layout;
    }

    /**
     * Returns the layout unchanged
     */
    private IlvGraphLayout setDefaults(IlvLinkLayout layout) {
        return layout;
    }

    /**
     * @return the current layout description
     */
    LayoutDescription getCurrentLayoutDescription() {
        return _currentDescription;
    }

    /**
     * Set the current layout description
     */
    void setCurrentLayoutDescription(LayoutDescription desc) {
        // Passing the current description does nothing, so it is not deactivated and reactivated.
        // Otherwise the old one is deactivated first so its listener and handler are gone before
        // the new one installs its own; null leaves no description current.
        if (_currentDescription != desc) {
            if (_currentDescription != null) {
                _currentDescription.deactivate();
            }
            _currentDescription = desc;
            if (_currentDescription != null) {
                _currentDescription.activate();
            }
        }
    }

    /**
     * Set the current layout description from a command
     * 
     * @param command
     */
    void setCurrentLayoutDescription(String command) {
        // An unknown command throws in getLayoutDescription before anything is deactivated; a null
        // command yields null and so leaves no description current.
        setCurrentLayoutDescription(getLayoutDescription(command));
    }

    /**
     * @return the layout description associated with the given command
     */
    public LayoutDescription getLayoutDescription(String ltype) {
        if (ltype == null) {
            return null;
        }

        int n = size();

        for (int i = 0; i < n; i++) {
            LayoutDescription d = (LayoutDescription) elementAt(i);
            // The first match by command is returned; the constructor gives every entry a distinct
            // command.
            if (d.getCommand().equals(ltype)) {
                return d;
            }
        }

        throw new RuntimeException("Layout Description not found: " + ltype);
    }

    /**
     * @return the layout description that manages layouts of the given type
     */
    public LayoutDescription getLayoutDescription(Class ltype) {
        if (ltype == null) {
            return null;
        }

        int n = size();

        for (int i = 0; i < n; i++) {
            LayoutDescription d = (LayoutDescription) elementAt(i);
            // Uses exact class comparison, so a subclass of a listed layout type is not found;
            // IlvTreeLayout.class finds the Tree entry.
            if (d.getGraphLayout().getClass() == ltype) {
                return d;
            }
        }

        throw new RuntimeException("Layout Description not found: " + ltype.getName());
    }

    /**
     * Interface with the session composer
     */
    public void beforeWrite(IlvDocument document, GraphLayoutExtension glextension) {
        IlvProviderControlBlock pcb = glextension.getProviderControlBlock();

        boolean saveDefaults = glextension.isSaveDefaultsToFile();

        // Mode 0 writes named properties for every description and marks only the current one as
        // current. Mode 1 does the same for the current description alone. Mode 2 writes the
        // current one without named properties, so only its auto-layout capture and providers run.
        // Other values write nothing.
        switch (glextension.getSaveMode()) {
        case 0: {
            // save the parameters of all layouts
            int n = size();
            for (int i = 0; i < n; i++) {
                LayoutDescription d = (LayoutDescription) elementAt(i);
                d.beforeWrite(document, pcb, true, saveDefaults, d == _currentDescription);
            }
            break;
        }
        case 1:
            _currentDescription.beforeWrite(document, pcb, true, saveDefaults, true);
            break;
        case 2:
            _currentDescription.beforeWrite(document, pcb, false, saveDefaults, true);
            break;
        default:
            break;
        }
    }

    /**
     * Interface with the session composer
     */
    public void afterWrite(IlvDocument document, GraphLayoutExtension glextension) {
        // Must see the same save mode as the preceding beforeWrite so that each description that
        // captured flags has them restored.
        IlvProviderControlBlock pcb = glextension.getProviderControlBlock();
        switch (glextension.getSaveMode()) {
        case 0: {
            int n = size();
            for (int i = 0; i < n; i++) {
                LayoutDescription d = (LayoutDescription) elementAt(i);
                d.afterWrite(document, pcb);
            }
            break;
        }
        case 1:
        case 2:
            _currentDescription.afterWrite(document, pcb);
            break;
        default:
            break;
        }
    }

    /**
     * Interface with the session composer
     * 
     * @param document
     * @param gextension
     * @return the command of the description that was active
     */
    public String afterRead(IlvDocument document, GraphLayoutExtension gextension, String defaultCommand) {
        String selectedLayout = null;

        IlvProviderControlBlock pcb = gextension.getProviderControlBlock();
        int n = size();
        // Every description is read even after a match; if several report being selected, the last
        // one in list order wins.
        for (int i = 0; i < n; i++) {
            LayoutDescription d = (LayoutDescription) elementAt(i);
            if (d.afterRead(document, pcb)) {
                selectedLayout = d.getCommand();
            }
        }

        // When no description matched the stored preferred prefix, the caller's default command is
        // returned as given.
        if (selectedLayout == null) {
            return defaultCommand;
        }

        return selectedLayout;
    }
}
