/*
 * Builds the two Swing settings panels of the graph layout plug-in and keeps every control in step
 * with two places: a child of the application's settings tree and the GraphLayoutExtension object.
 * initSettings reads each stored option, falling back to a default, and pushes it into the
 * extension. init then builds the panels, and each control starts from the extension's current
 * value. This object listens to every control, and actionPerformed writes each change to both the
 * settings element and the extension. initSettings must run before any control fires, because the
 * settings-backed methods throw while _layoutSettings is null; running it before init also lets
 * the controls show the stored values.
 */
package ilog.views.composer.graphlayout;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.composer.graphlayout.util.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates and manages the settings panels of the graph layout plug-in.
 */
public class GraphLayoutSettingsPanelSet
    implements ActionListener
{
    /**
     * Makes init build the panels once only; later calls return at once, so getPanels keeps
     * returning the same array.
     */
    private boolean _initialized = false;

    /**
     * Gives each control its starting value and receives each change; it also supplies the
     * localized texts and the list of controls disabled while busy.
     */
    private GraphLayoutExtension _mainExtension;

    /**
     * Parent element under which each option is kept as a named child; it stays null until
     * initSettings runs, and the methods that use it throw RuntimeException while it is null.
     */
    private IlvSettingsElement _layoutSettings;

    /**
     * Null until init runs, then holds the general panel at index 0 and the file mode panel at
     * index 1.
     */
    private javax.swing.JPanel[] _panels;

    /**
     * Name of the children selected by the query in initSettings to find or create the plug-in's
     * settings element.
     */
    private static final String GRAPH_LAYOUT_EXTENSION_SETTINGS =
        "graphLayoutExtensionDefaults";

    /**
     * Only stores the extension; no panel is built and no setting is read until init and
     * initSettings are called.
     */
    public GraphLayoutSettingsPanelSet(GraphLayoutExtension ext) {
        _mainExtension = ext;
    }

    /**
     * Returns null if init has not been called yet.
     */
    public javax.swing.JPanel[] getPanels() {
        return _panels;
    }

    /**
     * Builds both panels on the first call only; the application is passed on to the panel
     * builders.
     */
    public void init(IlvApplication app) {
        if (_initialized)
            return;
        _initialized = true;
        // The array has a fixed size of two, and the order here sets the order in which callers of
        // getPanels receive the panels.
        _panels = new javax.swing.JPanel[2];
        _panels[0] = createGeneralPanel(app);
        _panels[1] = createFileModePanel(app);
    }

    // The general settings panel.
    private javax.swing.JPanel createGeneralPanel(IlvApplication app) {
        // The panel's component name is set to the localized title, so the panel carries its own
        // caption.
        javax.swing.JPanel glPluginConfigPanel = new javax.swing.JPanel();
        glPluginConfigPanel.setName(getMessage("glplugin.title"));
        glPluginConfigPanel
            .setBorder(javax.swing.BorderFactory.createEmptyBorder(9, 9, 9, 9));
        // A 10 by 1 grid with 9 pixel gaps gives ten equal-height rows, one for each of the ten
        // rows added below; adding an eleventh row would need the row count raised.
        glPluginConfigPanel.setLayout(new java.awt.GridLayout(10, 1, 9, 9));

        //
        // Tracing settings
        //
        javax.swing.JPanel tracingPanel = new javax.swing.JPanel();
        // BorderLayout puts the label at the leading edge and the combo box at the trailing edge
        // of the row.
        tracingPanel.setLayout(new java.awt.BorderLayout());
        javax.swing.JLabel tracingLab =
            new javax.swing.JLabel(getMessage("glplugin.trace.label"));
        tracingLab.setToolTipText(getMessage("glplugin.trace.tooltip"));
        tracingPanel.add(tracingLab, java.awt.BorderLayout.BEFORE_LINE_BEGINS);

        // TRACE_MODE_ITEMS holds the shown texts and TRACE_MODE_VALUES the matching mode numbers
        // at the same positions. The current mode is turned into an index by looking it up in the
        // values array, and actionPerformed maps the index back, so the two arrays must stay
        // parallel.
        javax.swing.JComboBox traceModeCombo =
            new javax.swing.JComboBox(GraphLayoutExtension.TRACE_MODE_ITEMS);
        // The selection is set before this object is added as a listener, so setting it fires no
        // action event into actionPerformed, which would throw if initSettings had not run yet.
        traceModeCombo.setSelectedIndex(Utilities.IndexFromArray(
            _mainExtension.getTraceMode(),
            GraphLayoutExtension.TRACE_MODE_VALUES));
        // Registers the combo box with the extension so it can be disabled while the extension is
        // busy.
        _mainExtension.addDisableWhenBusyComponent(traceModeCombo);
        traceModeCombo.addActionListener(this);
        // The action command is the only key actionPerformed uses to pick a branch, so it must
        // match the string tested there exactly.
        traceModeCombo.setActionCommand("traceMode");
        traceModeCombo.setToolTipText(getMessage("glplugin.trace.tooltip"));
        tracingPanel.add(traceModeCombo, java.awt.BorderLayout.AFTER_LINE_ENDS);
        glPluginConfigPanel.add(tracingPanel);

        // The initial state is passed to the constructor, which sets the state without firing an
        // action event.
        final javax.swing.JCheckBox useProgressBarCheckBox =
            new javax.swing.JCheckBox(getMessage("glplugin.progressbar.checkbox"),
                _mainExtension.isProgressBarEnabled());
        _mainExtension.addDisableWhenBusyComponent(useProgressBarCheckBox);
        useProgressBarCheckBox.addActionListener(this);
        useProgressBarCheckBox.setActionCommand("progressBarEnabled");
        useProgressBarCheckBox.
            setToolTipText(getMessage("glplugin.progressbar.tooltip"));
        glPluginConfigPanel.add(useProgressBarCheckBox);

        //Fit to view checkbox
        final javax.swing.JCheckBox fitToViewCheckBox =
            new javax.swing.JCheckBox(getMessage("glplugin.fittoview.checkbox"),
                                      _mainExtension.isFitToViewAllowed());
        // The checkbox rows below follow one pattern: initial state from an extension getter,
        // busy-disable registration, this object as listener, and an action command that has its
        // own branch in actionPerformed.
        _mainExtension.addDisableWhenBusyComponent(fitToViewCheckBox);
        fitToViewCheckBox.addActionListener(this);
        fitToViewCheckBox.setActionCommand("fitToViewAllowed");
        fitToViewCheckBox.setToolTipText(getMessage("glplugin.fittoview.tooltip"));
        glPluginConfigPanel.add(fitToViewCheckBox);


        //Force layout checkbox
        final javax.swing.JCheckBox forceLayoutCheckBox =
            new javax.swing.JCheckBox(getMessage("glplugin.forcelayout.checkbox"),
                                      _mainExtension.isForceLayout());
        _mainExtension.addDisableWhenBusyComponent(forceLayoutCheckBox);
        forceLayoutCheckBox.addActionListener(this);
        forceLayoutCheckBox.setActionCommand("forceLayout");
        forceLayoutCheckBox.setToolTipText(getMessage("glplugin.forcelayout.tooltip"));
        glPluginConfigPanel.add(forceLayoutCheckBox);


        //Sloppy automatic layout enabled/disabled
        final javax.swing.JCheckBox sloppyAutoLayoutCheckBox =
            new javax.swing.JCheckBox
                (getMessage("glplugin.sloppyautolayout.checkbox"),
                _mainExtension.isSloppyAutoLayout());
        _mainExtension.addDisableWhenBusyComponent(sloppyAutoLayoutCheckBox);
        sloppyAutoLayoutCheckBox.addActionListener(this);
        sloppyAutoLayoutCheckBox.setActionCommand("sloppyAutoLayout");
        sloppyAutoLayoutCheckBox.
            setToolTipText(getMessage("glplugin.sloppyautolayout.tooltip"));
        glPluginConfigPanel.add( sloppyAutoLayoutCheckBox );


        //Stack trace allowed checkbox
        final javax.swing.JCheckBox showStackTraceCheckBox =
            new javax.swing.JCheckBox
                (getMessage("glplugin.showstacktrace.checkbox"),
                _mainExtension.isShowStackTraceAllowed());
        _mainExtension.addDisableWhenBusyComponent(showStackTraceCheckBox);
        showStackTraceCheckBox.addActionListener(this);
        showStackTraceCheckBox.setActionCommand("showStackTraceAllowed");
        showStackTraceCheckBox.
            setToolTipText(getMessage("glplugin.showstacktrace.tooltip"));
        glPluginConfigPanel.add( showStackTraceCheckBox );

        //Allow individual sublayout layout checkbox
        final javax.swing.JCheckBox indvSublayoutLayoutCheckBox =
            new javax.swing.JCheckBox
                (getMessage("glplugin.indvsublayout.checkbox"),
                _mainExtension.isIndividualSublayoutLayoutAllowed());
        _mainExtension.addDisableWhenBusyComponent(indvSublayoutLayoutCheckBox);
        indvSublayoutLayoutCheckBox.addActionListener(this);
        // The command string here differs from the settings key "individualSublayoutLayout" that
        // actionPerformed writes under; the two are mapped inside that branch.
        indvSublayoutLayoutCheckBox.setActionCommand("individualSublayoutLayoutAllowed");
        indvSublayoutLayoutCheckBox.
            setToolTipText(getMessage("glplugin.indvsublayout.tooltip"));
        glPluginConfigPanel.add(indvSublayoutLayoutCheckBox);

        // Select subgraph color
        final javax.swing.JPanel subgraphColorPanel =  new javax.swing.JPanel();
        subgraphColorPanel.setLayout(new java.awt.BorderLayout());
        javax.swing.JLabel subgraphColorLab =
            new javax.swing.JLabel(getMessage("glplugin.selsubgraphcolor.label"));
        subgraphColorLab.setToolTipText(getMessage("glplugin.selsubgraphcolor.tooltip"));
        subgraphColorPanel.add(subgraphColorLab, java.awt.BorderLayout.BEFORE_LINE_BEGINS);

        // The color combo box comes from the shared factory and is made editable so the user can
        // type a value. The model cast expects the factory to return a DefaultComboBoxModel.
        final javax.swing.JComboBox subgraphColorCombo =
            ilog.views.composer.util.swing.SwingFactories.createColorComboBox();
        subgraphColorCombo.setEditable(true);
        javax.swing.DefaultComboBoxModel comboBoxModel =
            (javax.swing.DefaultComboBoxModel)subgraphColorCombo.getModel();
        // SystemColor.window is appended as one more choice after the factory's own entries.
        comboBoxModel.addElement(java.awt.SystemColor.window);
        // The selection is set before the listener is added, so it does not fire into
        // actionPerformed. Unlike the other controls, this combo box is not registered with
        // addDisableWhenBusyComponent, so it stays enabled while the extension is busy.
        subgraphColorCombo.setSelectedItem
            (_mainExtension.getSelectedSubgraphColor());
        subgraphColorCombo.setActionCommand("selectedSubgraphColor");
        // Because the combo box is editable, Swing also sends it events with the command
        // "comboBoxEdited"; actionPerformed has an empty branch for that command so they do not
        // reach the final throw.
        subgraphColorCombo.addActionListener(this);
        subgraphColorCombo.setToolTipText(getMessage("glplugin.selsubgraphcolor.tooltip"));
        subgraphColorPanel.add(subgraphColorCombo,
            java.awt.BorderLayout.AFTER_LINE_ENDS);
        glPluginConfigPanel.add(subgraphColorPanel);

        //
        // Inappropriate links settings
        //
        javax.swing.JPanel inapprLinksPanel = new javax.swing.JPanel();
        inapprLinksPanel.setLayout(new java.awt.BorderLayout());
        javax.swing.JLabel inapprLinksLab =
            new javax.swing.JLabel(getMessage("glplugin.linkcheck.label"));
        inapprLinksLab.setToolTipText(getMessage("glplugin.linkcheck.tooltip"));
        inapprLinksPanel.add(inapprLinksLab, java.awt.BorderLayout.BEFORE_LINE_BEGINS);

        // The links combo box and the connectors combo box below share the same item and value
        // arrays, so both offer the same modes and store values from the same range.
        javax.swing.JComboBox inapprLinksCombo =
            new javax.swing.JComboBox(GraphLayoutExtension.INAPPROPRIATE_LC_MODE_ITEMS);
        // The stored links mode is mapped to an index through INAPPROPRIATE_LC_MODE_VALUES, the
        // same way as for trace mode.
        inapprLinksCombo.setSelectedIndex(Utilities.IndexFromArray(
            _mainExtension.getInappropriateLinksMode(),
            GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES));

        _mainExtension.addDisableWhenBusyComponent(inapprLinksCombo);
        inapprLinksCombo.addActionListener(this);
        inapprLinksCombo.setActionCommand("inappropriateLinksMode");
        inapprLinksCombo.setToolTipText(getMessage("glplugin.linkcheck.tooltip"));
        inapprLinksPanel.add(inapprLinksCombo, java.awt.BorderLayout.AFTER_LINE_ENDS);
        glPluginConfigPanel.add(inapprLinksPanel);

        //
        // Inappropriate link connectors settings
        //
        javax.swing.JPanel inapprConnectorsPanel = new javax.swing.JPanel();
        inapprConnectorsPanel.setLayout(new java.awt.BorderLayout());
        javax.swing.JLabel inapprConnectorsLab =
            new javax.swing.JLabel(getMessage("glplugin.connectorcheck.label"));
        inapprConnectorsLab.setToolTipText
            (getMessage("glplugin.connectorcheck.tooltip"));
            inapprConnectorsPanel.add(inapprConnectorsLab, java.awt.BorderLayout.BEFORE_LINE_BEGINS);

        javax.swing.JComboBox inapprConnectorsCombo =
            new javax.swing.JComboBox(GraphLayoutExtension.INAPPROPRIATE_LC_MODE_ITEMS);
        // Same lookup as for the links combo box, but it reads the connectors mode from the
        // extension.
        inapprConnectorsCombo.setSelectedIndex(Utilities.IndexFromArray(
            _mainExtension.getInappropriateLinkConnectorsMode(),
            GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES));

        _mainExtension.addDisableWhenBusyComponent(inapprConnectorsCombo);
        inapprConnectorsCombo.addActionListener(this);
        // This command is handled by its own branch in actionPerformed, which stores the value
        // under the key "inappropriateLinkConnectors".
        inapprConnectorsCombo.setActionCommand("inappropriateLinkConnectorsMode");
        inapprConnectorsCombo.setToolTipText(getMessage("glplugin.connectorcheck.tooltip"));
        inapprConnectorsPanel.add(inapprConnectorsCombo,
            java.awt.BorderLayout.AFTER_LINE_ENDS);
        glPluginConfigPanel.add(inapprConnectorsPanel);

        // Returned to init, which stores it at index 0 of the panel array.
        return glPluginConfigPanel;
    }

    // The file mode settings panel.
    private javax.swing.JPanel createFileModePanel(IlvApplication app) {
        // Build a panel that holds the GraphLayoutFileMode settings.
        javax.swing.JPanel glPluginFileModePanel = new javax.swing.JPanel();
        // The panel name is set to the localized file mode title, in the same way as the general
        // panel.
        glPluginFileModePanel.setName(getMessage("glplugin.filemode.title"));
        glPluginFileModePanel
            .setBorder(javax.swing.BorderFactory.createEmptyBorder(9, 9, 9, 9));
        // The grid has eight rows but only two are added, so each row takes one eighth of the
        // panel's height and the lower rows stay empty.
        glPluginFileModePanel.setLayout(new java.awt.GridLayout(8, 1, 9, 9));

        // check box for selecting the saveDefaultsToFile option
        final javax.swing.JCheckBox saveDefaultsToFileCheckBox =
            new javax.swing.JCheckBox
                (getMessage("glplugin.saveDefaultsToFile.checkbox"),
                _mainExtension.isSaveDefaultsToFile());
        _mainExtension.addDisableWhenBusyComponent(saveDefaultsToFileCheckBox);
        saveDefaultsToFileCheckBox.addActionListener(this);
        saveDefaultsToFileCheckBox.setActionCommand("saveDefaultsToFile");
        saveDefaultsToFileCheckBox.
            setToolTipText(getMessage("glplugin.saveDefaultsToFile.tooltip"));
        glPluginFileModePanel.add(saveDefaultsToFileCheckBox);

        // Adds the save mode combo box to the panel.
        javax.swing.JPanel saveModePanel = new javax.swing.JPanel();
        saveModePanel.setLayout(new java.awt.BorderLayout());
        javax.swing.JLabel saveModeLab =
            new javax.swing.JLabel(getMessage("glplugin.savemode.label"));
        saveModeLab.setToolTipText(getMessage("glplugin.savemode.tooltip"));
        saveModePanel.add(saveModeLab, java.awt.BorderLayout.BEFORE_LINE_BEGINS);

        javax.swing.JComboBox saveModeCombo =
            new javax.swing.JComboBox(GraphLayoutExtension.FILE_MODE_ITEMS);
        // The stored save mode is mapped to a combo index through FILE_MODE_VALUES, which must
        // stay parallel to FILE_MODE_ITEMS.
        saveModeCombo.setSelectedIndex(Utilities.IndexFromArray(
            _mainExtension.getSaveMode(),
            GraphLayoutExtension.FILE_MODE_VALUES));
        //Disable the combo when layout in progress to avoid runaway cases
        //when mode changed while layout is performing.
        _mainExtension.addDisableWhenBusyComponent(saveModeCombo);
        saveModeCombo.addActionListener(this);
        // actionPerformed maps the selected index back through FILE_MODE_VALUES and stores it
        // under the key "saveMode".
        saveModeCombo.setActionCommand("saveMode");
        saveModeCombo.setToolTipText(getMessage("glplugin.savemode.tooltip"));
        saveModePanel.add(saveModeCombo, java.awt.BorderLayout.AFTER_LINE_ENDS);
        glPluginFileModePanel.add(saveModePanel);

        // End of GraphLayoutFileMode settings panel
        return glPluginFileModePanel;
    }

    /**
     * Finds or creates the plug-in's settings element and keeps it in _layoutSettings, which
     * enables actionPerformed and the boolean helpers. For each option it then ensures a child
     * element, reads its attribute with a default, and passes the result to the extension setter.
     * The child names used here must match those written in actionPerformed, and some differ from
     * the action commands, for example "progressBar" against "progressBarEnabled".
     */
    void initSettings(IlvApplication app) {
        IlvSettingsQuery query = new IlvSettingsQuery();
        query.selectChildren(GRAPH_LAYOUT_EXTENSION_SETTINGS);
        // ensureSettingsElement is used rather than a plain lookup, so the first run with no
        // stored settings still produces an element to read and write.
        _layoutSettings = app.getSettingsManager().ensureSettingsElement(query);
        final String traceKey = "traceMode";
        final IlvSettingsElement trace =
            _layoutSettings.ensureChildElement(traceKey);
        // The stored number is a trace mode value, not a combo index; with no stored value the
        // mode becomes 2.
        _mainExtension.setTraceMode(trace.getInt("value", 2));
        final String progressBarKey = "progressBar";
        final IlvSettingsElement progressBar =
            _layoutSettings.ensureChildElement(progressBarKey);
        // Progress bar and fit to view both default to on; the boolean options read below default
        // to off.
        _mainExtension.setProgressBarEnabled(progressBar.getBoolean("value", true));
        final String fitToViewKey = "fitToView";
        final IlvSettingsElement fitToView =
            _layoutSettings.ensureChildElement(fitToViewKey);
        _mainExtension.setFitToViewAllowed(fitToView.getBoolean("value", true));

        final String forceLayoutKey = "forceLayout";
        final IlvSettingsElement forceLayout =
            _layoutSettings.ensureChildElement(forceLayoutKey);
        _mainExtension.setForceLayout(forceLayout.getBoolean("value", false));

        final String sloppyAutoLayoutKey = "sloppyAutoLayout";
        final IlvSettingsElement sloppyAutoLayout =
            _layoutSettings.ensureChildElement(sloppyAutoLayoutKey);
            _mainExtension.setSloppyAutoLayout(sloppyAutoLayout.getBoolean("value", false));

        final String showStackTraceKey = "showStackTrace";
        final IlvSettingsElement showStackTrace =
            _layoutSettings.ensureChildElement(showStackTraceKey);
            _mainExtension.setShowStackTraceAllowed(showStackTrace.getBoolean("value", false));

        final String individualSublayoutLayoutKey = "individualSublayoutLayout";
        final IlvSettingsElement individualSublayoutLayout =
            _layoutSettings.ensureChildElement(individualSublayoutLayoutKey);
            _mainExtension.setIndividualSublayoutLayoutAllowed
                (individualSublayoutLayout.getBoolean("value", false));

        final String inappropriateLinkModeKey = "inappropriateLinks";
        final IlvSettingsElement inappropriateLinksMode =
            _layoutSettings.ensureChildElement(inappropriateLinkModeKey);
        // Both inappropriate-element modes default to 0 when no value is stored.
        _mainExtension.setInappropriateLinksMode(
            inappropriateLinksMode.getInt("value", 0));

        final String inappropriateLinkConnectorsModeKey = "inappropriateLinkConnectors";
        final IlvSettingsElement inappropriateLinkConnectorsMode =
            _layoutSettings.ensureChildElement(inappropriateLinkConnectorsModeKey);
        _mainExtension.setInappropriateLinkConnectorsMode(
            inappropriateLinkConnectorsMode.getInt("value", 0));

        final String selectedSubgraphColorKey = "selectedSubgraphColor";
        final IlvSettingsElement selectedSubgraphColor =
            _layoutSettings.ensureChildElement(selectedSubgraphColorKey);
        // The color is kept under the attribute "color" rather than "value"; when absent, the
        // extension's own default subgraph color is used.
        _mainExtension.setSelectedSubgraphColor(
            selectedSubgraphColor.getColor("color", _mainExtension._defaultSelectedSubgraphColor));

        final String saveDefaultsToFileKey = "saveDefaultsToFile";
        final IlvSettingsElement saveDefaultsToFile =
            _layoutSettings.ensureChildElement(saveDefaultsToFileKey);
            _mainExtension.setSaveDefaultsToFile(
                    saveDefaultsToFile.getBoolean("value",false));

        final String saveModeKey = "saveMode";
        final IlvSettingsElement saveMode =
            _layoutSettings.ensureChildElement(saveModeKey);
            // The save mode defaults to 0 and, like the other modes, holds a value from the values
            // array rather than a combo index.
            _mainExtension.setSaveMode(saveMode.getInt
                                    ("value", 0));

    }

    /**
     * Dispatches on the action command set on each control. Each branch reads the control's new
     * state, turns a combo index into its stored value through the parallel values array, writes
     * that value to the child element, and then calls the matching extension setter. For example,
     * choosing index 1 in the trace combo box stores TRACE_MODE_VALUES[1] under "traceMode" and
     * applies it. The source is cast to the control type its command belongs to.
     */
    public void actionPerformed(ActionEvent e) {
        // Events can arrive only after init has added this listener; without initSettings there is
        // no element to write to, so the call fails at once.
        if (_layoutSettings == null) {
            throw new RuntimeException("_layoutSettings is null");
        }
        //this event is caused by alteration of trace mode
        if (e.getActionCommand().equals("traceMode")) {
            int selectedTraceMode =
                ((javax.swing.JComboBox) e
                .getSource()).getSelectedIndex();
            final String traceKey = "traceMode";
            // A selected index of -1, meaning no selection, would make this array access throw
            // ArrayIndexOutOfBoundsException; the same holds for the other combo branches.
            int newTraceMode =
               GraphLayoutExtension.TRACE_MODE_VALUES[selectedTraceMode];
            final IlvSettingsElement traceElement =
                _layoutSettings.ensureChildElement(traceKey);
            // The setting is written before the extension is updated, so the stored value is in
            // place even if the setter fails.
            traceElement.setInt("value", newTraceMode);
            _mainExtension.setTraceMode(newTraceMode);
        } else if (e.getActionCommand().equals("progressBarEnabled")) {
            boolean selectedPBState = ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String progressBarKey = "progressBar";
            final IlvSettingsElement progressBarElement =
                _layoutSettings.ensureChildElement(progressBarKey);
            progressBarElement.setBoolean("value", selectedPBState);
            _mainExtension.setProgressBarEnabled(selectedPBState);
        } else if (e.getActionCommand().equals("fitToViewAllowed")) {
            boolean selectedFTV = ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String fitToViewKey = "fitToView";
            final IlvSettingsElement fitToViewElement =
                _layoutSettings.ensureChildElement(fitToViewKey);
            fitToViewElement.setBoolean("value", selectedFTV);
            _mainExtension.setFitToViewAllowed(selectedFTV);
        } else if (e.getActionCommand().equals("forceLayout")) {
            boolean selectedForceLayout =
                ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String forceLayoutKey = "forceLayout";
            final IlvSettingsElement forceLayoutElement =
                _layoutSettings.ensureChildElement(forceLayoutKey);
            forceLayoutElement.setBoolean("value", selectedForceLayout);
            _mainExtension.setForceLayout(selectedForceLayout);
        } else if (e.getActionCommand().equals("sloppyAutoLayout")) {
            boolean selectedSloppyAutoLayout =
                ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String sloppyAutoLayoutKey = "sloppyAutoLayout";
            final IlvSettingsElement sloppyAutoLayoutElement =
                _layoutSettings.ensureChildElement(sloppyAutoLayoutKey);
            sloppyAutoLayoutElement.setBoolean("value", selectedSloppyAutoLayout);
            _mainExtension.setSloppyAutoLayout(selectedSloppyAutoLayout);
        } else if (e.getActionCommand().equals("showStackTraceAllowed")) {
            boolean selectedShowStackTraceAllowed =
                ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String showStackTraceKey = "showStackTrace";
            final IlvSettingsElement showStackTraceElement =
                _layoutSettings.ensureChildElement(showStackTraceKey);
            showStackTraceElement.setBoolean("value", selectedShowStackTraceAllowed);
            _mainExtension.setShowStackTraceAllowed(selectedShowStackTraceAllowed);
        } else if (e.getActionCommand().equals("individualSublayoutLayoutAllowed")) {
            boolean selectedIndvSublayoutLayoutAllowed =
                ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String indvSublayoutLayoutKey = "individualSublayoutLayout";
            final IlvSettingsElement indvSublayoutLayoutElement =
                _layoutSettings.ensureChildElement(indvSublayoutLayoutKey);
            indvSublayoutLayoutElement.setBoolean("value", selectedIndvSublayoutLayoutAllowed);
            _mainExtension.setIndividualSublayoutLayoutAllowed(selectedIndvSublayoutLayoutAllowed);
            // The explanatory dialog appears only when the option is switched on, never when it is
            // switched off.
            if (selectedIndvSublayoutLayoutAllowed) {
                _mainExtension.showExtendedMsgDialog
                    ("glplugin.indvsublayout.message");
            }
        } else if (e.getActionCommand().equals("inappropriateLinksMode")) {
            int selectedInappropriateMode =
                ((javax.swing.JComboBox) e
                .getSource()).getSelectedIndex();
            int inapprLinkCheckMode =
                GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES[selectedInappropriateMode];
            final String inappropriateLinkModeKey = "inappropriateLinks";
            final IlvSettingsElement inappropriateLinkModeElement =
                _layoutSettings.ensureChildElement(inappropriateLinkModeKey);
            inappropriateLinkModeElement.setInt("value", inapprLinkCheckMode);
            _mainExtension.setInappropriateLinksMode(inapprLinkCheckMode);
        } else if (e.getActionCommand().equals("inappropriateLinkConnectorsMode")) {
            int selectedInappropriateMode =
                ((javax.swing.JComboBox) e
                .getSource()).getSelectedIndex();
            int inapprLinkConnectorsCheckMode =
                GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES[selectedInappropriateMode];
            final String inappropriateLinkConnectorsModeKey = "inappropriateLinkConnectors";
            final IlvSettingsElement inappropriateLinkConnectorsModeElement =
                _layoutSettings.ensureChildElement(inappropriateLinkConnectorsModeKey);
            inappropriateLinkConnectorsModeElement.setInt("value", inapprLinkConnectorsCheckMode);
            _mainExtension.setInappropriateLinkConnectorsMode(inapprLinkConnectorsCheckMode);
        } else if (e.getActionCommand().equals("selectedSubgraphColor")) {
            // The selected item is cast straight to Color and stored under the attribute "color",
            // the same attribute initSettings reads.
            java.awt.Color selectedSubgraphColor = (java.awt.Color)
                ((javax.swing.JComboBox) e.getSource()).getSelectedItem();
            final String selectedSubgraphColorKey = "selectedSubgraphColor";
            final IlvSettingsElement selectedSubgraphColorElement =
                _layoutSettings.ensureChildElement(selectedSubgraphColorKey);
            selectedSubgraphColorElement.setColor("color", selectedSubgraphColor);
            _mainExtension.setSelectedSubgraphColor(selectedSubgraphColor);
        } else if (e.getActionCommand().equals("saveDefaultsToFile")) {
            boolean selectedShowSaveDefaultsToFileAllowed =
                ((javax.swing.JCheckBox) e.getSource()).isSelected();
            final String saveDefaultsToFileKey = "saveDefaultsToFile";
            final IlvSettingsElement saveDefaultsToFileElement =
                _layoutSettings.ensureChildElement(saveDefaultsToFileKey);
            saveDefaultsToFileElement.setBoolean("value", selectedShowSaveDefaultsToFileAllowed);
            _mainExtension.setSaveDefaultsToFile(selectedShowSaveDefaultsToFileAllowed);
        } else if (e.getActionCommand().equals("saveMode")) {
            int selectedSaveDefaultsToFileMode =
                ((javax.swing.JComboBox) e
                .getSource()).getSelectedIndex();
            // The index from the save mode combo box is mapped to its stored value through
            // FILE_MODE_VALUES.
            int saveDefaultsToFileMode =
                GraphLayoutExtension.FILE_MODE_VALUES[selectedSaveDefaultsToFileMode];
            final String saveModeKey = "saveMode";
            final IlvSettingsElement saveDefaultsToFileElement =
                _layoutSettings.ensureChildElement(saveModeKey);
            saveDefaultsToFileElement.setInt("value", saveDefaultsToFileMode);
            _mainExtension.setSaveMode(saveDefaultsToFileMode);
        } else if (e.getActionCommand().equals("comboBoxEdited")){
            // Sent by an editable combo box; nothing to do here.
        } else {
            // Any command without a branch ends here, so each new control needs a matching branch
            // above.
            throw new RuntimeException("Unsupported Command: " + e.getActionCommand());
        }
    }

    /**
     * Reads a boolean from the child named key, and from an attribute also named key rather than
     * "value", defaulting to true. It therefore pairs with storeBooleanSetting, not with the
     * option values written by actionPerformed.
     */
    boolean queryBooleanSetting(String key) {
        if (_layoutSettings == null) {
            throw new RuntimeException("_layoutSettings is null");
        } else {
            final IlvSettingsElement bool =
                _layoutSettings.ensureChildElement(key);
            // With no stored attribute the result is true.
            return bool.getBoolean(key, true);
        }
    }

    /**
     * Writes under the same child and attribute names that queryBooleanSetting reads, so a value
     * stored here is returned by a later query with the same key.
     */
    void storeBooleanSetting(String key, boolean value) {
        if (_layoutSettings == null) {
            throw new RuntimeException("_layoutSettings is null");
        } else {
            final IlvSettingsElement bool =
                _layoutSettings.ensureChildElement(key);
            bool.setBoolean(key, value);
        }
    }

    /**
     * Delegates to the extension, so every label and tooltip text on both panels comes from the
     * extension's message lookup.
     */
    public String getMessage(String key) {
        return _mainExtension.getMessage(key);
    }
}
