/*
 * Runs a multi-page wizard that turns a chosen prototype or prototype library into Java Beans
 * through one shared IlvPrototypeBeanGenerator. generateBeans resets the generator, seeds defaults
 * from the active document or the palette, and starts at FirstPage. The user then moves through
 * ProtoPage, DirectoryPage, OptionsPage and LastPage, and each page writes its choices straight
 * into the generator. finish reads those choices back and hands them to generate, which runs the
 * generator on a low-priority thread behind a progress dialog. readResources and writeResources
 * keep the output directory and the compiler, class path and jar command in application settings
 * between sessions.
 */
package ilog.views.composer.prototypes;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BeanWizard
    extends WizardPanel
{
    /**
     * Single generator shared by every page and dialog; pages mutate it in place, so its state at
     * finish is exactly what the user last entered.
     */
    IlvPrototypeBeanGenerator	beanGenerator;
    /**
     * False from the moment generate starts its worker thread until that thread finishes and has
     * shown its completion dialog.
     */
    boolean			ready = true;
    /**
     * Set once the tool commands have been accepted in the configure dialog or fully read from
     * settings; writeResources saves the compiler, class path and jar command only when this is
     * true.
     */
    private boolean		configured = false;

    /**
     * Child element names looked up under the prototypesExtensionDefaults settings element.
     */
    private static final String BEANS_DIRECTORY = "beansDirectory";
    private static final String BEANS_JAVA_COMPILER = "beansJavaCompiler";
    private static final String BEANS_CLASS_PATH = "beansClassPath";
    private static final String BEANS_JAR_COMMAND = "beansJarCommand";


    /**
     * Adds the bundled jar and the current directory to the generator's own class path, both
     * resolved against the process working directory. If getClassPath returned "a.jar", the result
     * on a ':' separator platform is "a.jar:../../classes/jviewsall.jar:.".
     */
    BeanWizard() {
        super(Composer.CONTEXT, I18N.Get("BeanWizard_1_Bean_Wizard")); //$NON-NLS-1$
	setPreferredSize(new Dimension(600, 500));
	this.beanGenerator = new IlvPrototypeBeanGenerator();
	// Resolved to an absolute path now, so the icon location no longer depends on the working
	// directory at generation time.
	beanGenerator.setDefaultIcon(new File("images/ilog.gif").getAbsolutePath()); //$NON-NLS-1$
	beanGenerator.setClassPath(beanGenerator.getClassPath()
				   + File.pathSeparator+
				   "../../classes/jviewsall.jar" + //$NON-NLS-1$
				   File.pathSeparator+
				   "."); //$NON-NLS-1$
    }

    /**
     * Fills the wizard's side panel with the wizard image, a 10-pixel gap and three title lines,
     * then centres the box.
     */
    protected void initIconBox(JPanel box) {
        box.add(new JLabel(new ImageIcon(Composer.CONTEXT.resolveURL("images/prototypes/beanwizi.gif")))); //$NON-NLS-1$
	BoxUtils.vspace(box, 10);
	BoxUtils.add(box, I18N.Get("BeanWizard_6_ILOG_JViews")); //$NON-NLS-1$
	BoxUtils.add(box, I18N.Get("BeanWizard_7_Bean")); //$NON-NLS-1$
	BoxUtils.add(box, I18N.Get("BeanWizard_8_Wizard")); //$NON-NLS-1$
	WizardPage.alignCenter(box);
    }


    IlvPrototypeBeanGenerator getBeanGenerator() {
        return beanGenerator;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Each setter pushes one value into the generator and then calls initOptions.
     */
    private void setProtoName(String protoName) {
        beanGenerator.setPrototypeName(protoName);
        initOptions();
    }

    private void setDirectory(String dir) {
        beanGenerator.setDirectory(dir);
        initOptions();
    }

    private void setPackageName(String packageName) {
        beanGenerator.setPackageName(packageName);
        initOptions();
    }

    private void initOptions() {
    }

    /**
     * Order matters: reset clears the last run, setDefaults must then repopulate name, directory
     * and package before FirstPage is built, and go starts the wizard with those values.
     */
    public void generateBeans() throws IOException {
	beanGenerator.reset();
        setDefaults();
        setFirstPage(new FirstPage(this));
	go();
    }

    /**
     * Reads every choice back from the generator and passes it to generate. The prototype and the
     * library are both derived from the stored name, so a "lib.proto" name yields a prototype
     * while a bare library name yields only a library.
     */
    public void finish() {
	generate(beanGenerator.getPrototypeName(),
		 getPrototype(beanGenerator.getPrototypeName()),
		 getLibrary(beanGenerator.getPrototypeName()),
		 beanGenerator.getDirectory(),
		 beanGenerator.getPackageName(),
		 beanGenerator.getBaseClass(),
		 beanGenerator.isGeneratingIcons(),
		 beanGenerator.isMakingJar());
    }

    /**
     * Stores the options in the generator, persists them with writeOptions, hides the wizard and
     * runs generation on a separate thread. The worker generates from the prototype when there is
     * one, otherwise from the library, resets the generator and reports completion. The calling
     * thread may block on the modal Stop dialog in the meantime.
     */
    private void generate(final String protoName,
			  final IlvPrototype proto,
			  final IlvPrototypeLibrary proltolib,
			  final String dir,
			  String packageName,
			  String baseClass,
			  boolean isGeneratingIcons,
			  boolean isMakingJar) {
        beanGenerator.setPrototypeName(protoName);
	beanGenerator.setDirectory(dir);
	beanGenerator.setPackageName(packageName);
	beanGenerator.setBaseClass(baseClass);
	beanGenerator.setGeneratingIcons(isGeneratingIcons);
	beanGenerator.setMakingJar(isMakingJar);
	beanGenerator.writeOptions();
	// Single-button options array, so the progress pane shows only a Stop choice.
	String[] options = {
	    I18N.Get("BeanWizard_89_Stop") //$NON-NLS-1$
	};
	JOptionPane pane =
	    new JOptionPane(I18N.Get("BeanWizard_90_Generating_Java_Beans_for___") //$NON-NLS-1$
			    + protoName
			    + I18N.Get("BeanWizard_p_22______"), //$NON-NLS-1$
			    JOptionPane.PLAIN_MESSAGE,
			    JOptionPane.OK_OPTION,
			    null, options);
	// Final copy of the generator for the anonymous thread class, which can only capture final
	// locals.
	final IlvPrototypeBeanGenerator finalGenerator = beanGenerator;
	// A dialog created this way by JOptionPane is modal, so the setVisible(true) call further down
	// blocks until the worker hides it or the user presses Stop.
	final JDialog dialog = pane.createDialog(this, I18N.Get("BeanWizard_92_Generating_Java_Beans")); //$NON-NLS-1$
	final Thread thanos = new Thread() {
		public void run() {
		    // A prototype wins over a library; if both are null no beans are generated, but the
		    // completion message is still shown.
		    if (proto != null) {
			finalGenerator.generateBeans(proto);
		    }
		    else if (proltolib != null) {
			finalGenerator.generateBeans(proltolib);
		    }
		    // Cleared right after generation so the next wizard run starts from fresh generator
		    // state.
		    finalGenerator.reset();
		    String[] options = {
			I18N.Get("BeanWizard_97_OK") //$NON-NLS-1$
		    };
		    // Hiding the progress dialog releases the blocked setVisible(true) call on the calling
		    // thread before the result message appears.
		    dialog.setVisible(false);
		    JOptionPane.showOptionDialog((JFrame) Composer.CONTEXT.getMainWindow(),
					    I18N.Get("BeanWizard_98_The_Java_Beans_for___") //$NON-NLS-1$
					    + protoName
					    + ((isMakingJar)
					       ? I18N.Get("BeanWizard_p_23_'_have_been_generated_and_jarred_in__") //$NON-NLS-1$
					       : I18N.Get("BeanWizard_100_'_have_been_generated_in__")) //$NON-NLS-1$
					    + dir,
					    I18N.Get("BeanWizard_101_Java_Beans_generated_"), //$NON-NLS-1$
					    JOptionPane.OK_OPTION,
					    JOptionPane.INFORMATION_MESSAGE,
					    null, options, options[0]);
		    // Set only on the normal end of run; nothing here restores ready if generateBeans
		    // throws.
		    ready = true;
		}
	    };
	// Cleared before the thread starts, so isReady reports false for the whole run.
	ready = false;
	getDialog().setVisible(false);
	// Flushes pending window changes so the wizard dialog is gone from the screen before
	// generation begins.
	Toolkit.getDefaultToolkit().sync();
	// Minimum priority keeps the generation work from starving the user interface.
	thanos.setPriority(Thread.MIN_PRIORITY);
	thanos.start();
	// check if we are running Sun jdk/jre 1.2+ to enable/disable the STOP button
	String aVersion = System.getProperty("java.version"); //$NON-NLS-1$
	String aVendor = System.getProperty("java.vendor"); //$NON-NLS-1$
	// The progress dialog with its Stop button is shown only when the java.vendor and java.version
	// properties match this test; otherwise generation runs with no progress dialog.
	if ((aVendor != null) && aVendor.startsWith("Sun") && ((aVersion != null) && !aVersion.startsWith("1.1"))) { //$NON-NLS-2$ //$NON-NLS-1$
	    dialog.setVisible(true);
	    // After the modal dialog closes, the pane's chosen value is compared with the localized
	    // Stop text, and on a match the generator is asked to stop.
	    if (I18N.Get("BeanWizard_117_Stop").equals(pane.getValue())) { //$NON-NLS-1$
		beanGenerator.stop();
	    }
	}
    }

    /**
     * Picks the starting target. The original prototype of the active document comes first, named
     * "lib.proto"; failing that, the palette's current library is used. For library "Gauges" and
     * prototype "Meter" the name becomes "Gauges.Meter", the package "Gauges", and the directory
     * the absolute form of "Gauges" plus the localized Beans suffix. The earlier directory and
     * package are kept when the generator already holds the same name, or when no candidate name
     * was found.
     */
    private void setDefaults() {
	PrototypePalette prototypePalette = PrototypesExtension.Get().getPrototypePalette();
	IlvPrototype currentProto = null;
	IlvPrototypeLibrary currentLib = null;
	String currentName = null;
	IlvDocument doc = Composer.CONTEXT.getActiveDocument(true);
	// The active document is assumed to be a GroupBuffer; the cast throws ClassCastException for
	// any other document type.
	if ((doc != null) && (((GroupBuffer) doc).getOriginalPrototype() != null)) {
	    currentProto = ((GroupBuffer) doc).getOriginalPrototype();
	    currentLib = currentProto.getLibrary();
	    currentName = currentLib.getName() + "." + currentProto.getName(); //$NON-NLS-1$
	}
	else {
	    currentLib = prototypePalette.getCurrentLibrary();
	    if (currentLib != null)
		currentName = currentLib.getName();
	}
	// Defaults are recomputed only when there is a candidate name and no name is stored yet, or
	// the candidate differs from the stored name.
	if ((currentName != null)
	    && ((beanGenerator.getPrototypeName() == null)
		|| !beanGenerator.getPrototypeName().equals(currentName)))
	{
	    setDirectory(new File(currentLib.getName()
				  + I18N.Get("BeanWizard_119_Beans")) //$NON-NLS-1$
			 .getAbsolutePath());
	    setProtoName(currentName);
	    setPackageName(currentLib.getName());	    
	}
	else {
	    // Same target as before: the values are re-applied unchanged so each setter runs again.
	    setDirectory(beanGenerator.getDirectory());
	    setProtoName(beanGenerator.getPrototypeName());
	    setPackageName(beanGenerator.getPackageName());
	}
    }

    /**
     * Returns true if dir is an existing directory or could be created with all missing parents.
     * Returns false after an error dialog when the path names an existing non-directory file or
     * mkdirs fails.
     */
    private boolean checkBeansDirectory(String dir) {
	File dir2 = new File(dir);
	if (!dir2.isDirectory()) {
	    if (dir2.exists()) {
		String[] messages = {
		    I18N.Get("BeanWizard_124_The_file_") //$NON-NLS-1$
		    + dir,
		    I18N.Get("BeanWizard_125_already_exists_but_is_not_a_directory_"), //$NON-NLS-1$
		    I18N.Get("BeanWizard_126_Please_try_again_with_another_directory_") //$NON-NLS-1$
		};
		JOptionPane.showMessageDialog((JFrame)  Composer.CONTEXT.getMainWindow(),
					      messages,
					      I18N.Get("BeanWizard_127_Error"), //$NON-NLS-1$
					      JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	    if (!dir2.mkdirs()) {
		String[] messages = {
		    I18N.Get("BeanWizard_120_The_directory_") //$NON-NLS-1$
		    + dir,
		    I18N.Get("BeanWizard_121_could_not_be_created_"), //$NON-NLS-1$
		    I18N.Get("BeanWizard_122_Please_try_again_with_another_directory_") //$NON-NLS-1$
		};
		JOptionPane.showMessageDialog((JFrame)  Composer.CONTEXT.getMainWindow(),
					      messages,
					      I18N.Get("BeanWizard_123_Error"), //$NON-NLS-1$
					      JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	}
	return true;
    }

    /**
     * Shows a modal dialog with editable compiler, class path and jar command fields, each
     * prefilled from the generator. The values are written back and configured is set only when
     * the user picks the first option, OK; Cancel or closing the dialog leaves the generator
     * untouched.
     */
    private boolean configureBeanGenerator(final IlvPrototypeBeanGenerator beanGenerator) {
	final JPanel compilerPanel = new JPanel(false);
	JPanel classPathPanel = new JPanel(false);
	JPanel jarPanel = new JPanel(false);
	final JTextField javacField = new JTextField(beanGenerator.getJavaCompiler());
	final JTextField classPathField =
	    new JTextField() {
		    public Dimension getPreferredSize() {
			return new Dimension(compilerPanel.getSize().width - 4, 20);
		    } 
		};
	classPathField.setText(beanGenerator.getClassPath());
	final JTextField jarField = new JTextField(beanGenerator.getJarCommand());
	JButton compilerButton = new JButton(I18N.Get("BeanWizard_p_31____")); //$NON-NLS-1$
	compilerButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The file chooser starts at the current field text; a null result means the user
		    // cancelled and the field is kept.
		    File c = SwingFactories.chooseFile(I18N.Get("BeanWizard_129_Choose_Java_Compiler"), //$NON-NLS-1$
				    		       false, false,
				    		       null, null, new File(javacField.getText()),
				    		       (JFrame) Composer.CONTEXT.getMainWindow(),
				    		       null);
		    if (c != null)
			javacField.setText(c.getAbsolutePath());
		}
	    });
	compilerPanel.setLayout(new BorderLayout());
	compilerPanel.add(javacField);
	compilerPanel.add(compilerButton, BorderLayout.EAST);
	classPathPanel.setLayout(new BorderLayout());
	classPathPanel.add(classPathField);
	JButton jarCommandButton = new JButton(I18N.Get("BeanWizard_p_33____")); //$NON-NLS-1$
	jarCommandButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    File c = SwingFactories.chooseFile(I18N.Get("BeanWizard_132_Choose_Jar_Command"), //$NON-NLS-1$
				    		       false, false,
				    		       null, null, new File(jarField.getText()),
				    		       (JFrame) Composer.CONTEXT.getMainWindow(),
				    		       null);
		    if (c != null)
			jarField.setText(c.getAbsolutePath());
		}
	    });
	jarPanel.setLayout(new BorderLayout());
	jarPanel.add(jarField);
	jarPanel.add(jarCommandButton, BorderLayout.EAST);
	Object[] messages = {
	    I18N.Get("BeanWizard_134_Java_compiler_"), //$NON-NLS-1$
	    compilerPanel,
	    I18N.Get("BeanWizard_135_Class_path_"), //$NON-NLS-1$
	    classPathPanel,
	    I18N.Get("BeanWizard_136_Jar_command_"), //$NON-NLS-1$
	    jarPanel
	};
	Object[] options = {
	    I18N.Get("BeanWizard_137_OK"), //$NON-NLS-1$
	    I18N.Get("BeanWizard_138_Cancel"), //$NON-NLS-1$
	};
	if (JOptionPane.showOptionDialog((JFrame) Composer.CONTEXT.getMainWindow(),
					 messages,
					 I18N.Get("BeanWizard_139_Configure_Tools"), //$NON-NLS-1$
					 JOptionPane.YES_NO_OPTION,
					 JOptionPane.PLAIN_MESSAGE,
					 null, options, null)
	    == 0)
	{
	    beanGenerator.setJavaCompiler(javacField.getText());
	    beanGenerator.setClassPath(classPathField.getText());
	    beanGenerator.setJarCommand(jarField.getText());
	    configured = true;
	    return true;
	}
	return false;
    }

    /**
     * Lists the target prototype, or every prototype of the target library, and lets the user set
     * each one's icon to default, custom or a chosen GIF file. All changes go straight into the
     * generator, so the single Done button just closes the dialog. It returns silently when the
     * name resolves to neither a prototype nor a library.
     */
    private void customizeIcons(final IlvPrototypeBeanGenerator beanGenerator, String protoName) {
	IlvPrototype proto = getPrototype(protoName);
	Object[] protos;
	if (proto != null) {
	    protos = new Object[1];
	    protos[0] = proto;
	}
	else {	    
	    final IlvPrototypeLibrary protolib = getLibrary(protoName);
	    if (protolib == null)
		return;
	    // The enumeration is walked once to count and once to fill, because an array sized to the
	    // exact prototype count is needed before the JList is built.
	    int cpt = 0;
	    Enumeration e = protolib.getPrototypes();
	    while (e.hasMoreElements()) {
		e.nextElement();
		cpt++;
	    }
	    protos = new Object[cpt];
	    int i = 0;
	    e = protolib.getPrototypes();
	    while (e.hasMoreElements()) {
		protos[i] = e.nextElement();
		i++;
	    }
	}
	final JList list = new JList(protos);
	final ProtoIconRenderer listCellRenderer = new ProtoIconRenderer(beanGenerator);
	list.setCellRenderer(listCellRenderer);
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	JScrollPane scroller = new JScrollPane(list);
	final JPanel buttonPane = new JPanel(new FlowLayout());
	final JRadioButton defaultButton = new JRadioButton(I18N.Get("BeanWizard_140_default")); //$NON-NLS-1$
	// Acts only when this radio button ends up selected. Programmatic setSelected calls from the
	// list listener fire item events, not action events, so merely selecting a row never rewrites
	// the icon setting.
	defaultButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (!defaultButton.isSelected())
			return;
		    IlvPrototype p = (IlvPrototype) list.getSelectedValue();
		    if (p != null) {
			// The renderer entry for p is removed and the list repainted so the row is drawn again
			// with the new setting.
			beanGenerator.setIconFile(p.getName(), "default"); //$NON-NLS-1$
			listCellRenderer.removeIcon(p);
			list.repaint();
		    }
		}
	    });
	final JRadioButton customButton = new JRadioButton(I18N.Get("BeanWizard_142_custom")); //$NON-NLS-1$
	final JButton dotButton = new JButton(I18N.Get("BeanWizard_p_36____")); //$NON-NLS-1$
	customButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (!customButton.isSelected())
			return;
		    IlvPrototype p = (IlvPrototype) list.getSelectedValue();
		    if (p != null) {
			beanGenerator.setIconFile(p.getName(), "custom"); //$NON-NLS-1$
			listCellRenderer.removeIcon(p);
			list.repaint();
		    }
		}
	    });
	// Item events also fire on programmatic selection, so the browse button follows the custom
	// radio in every case, including when a row is selected.
	customButton.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
		    dotButton.setEnabled(customButton.isSelected());
		}
	    });
	dotButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    IlvPrototype p = (IlvPrototype) list.getSelectedValue();
		    if (p != null) {
			// Choosing a file implies a custom icon, so the custom radio is selected first; its
			// item listener enables the browse button.
			customButton.setSelected(true);
			File c = SwingFactories.chooseFile(I18N.Get("BeanWizard_145_Choose_Icon_File"), //$NON-NLS-1$
					    		   false, false,
					    		   ".gif", I18N.Get("BeanWizard_147_GIF_Images"), //$NON-NLS-1$ //$NON-NLS-2$
					    		   new File(beanGenerator.getIconFile(p.getName())),
							   (JFrame) Composer.CONTEXT.getMainWindow(),
									       null);
			if (c != null) {
			    beanGenerator.setIconFile(p.getName(), c.getAbsolutePath());
			    listCellRenderer.removeIcon(p);
			    list.repaint();
			}
		    }
		}
	    });
	buttonPane.add(defaultButton);
	buttonPane.add(customButton);
	buttonPane.add(dotButton);
	ButtonGroup group = new ButtonGroup();
	group.add(defaultButton);
	group.add(customButton);
	// Everything starts disabled because nothing is selected in the list yet; the selection
	// listener below enables the radios when a row is picked.
	buttonPane.setEnabled(false);
	defaultButton.setEnabled(false);
	customButton.setEnabled(false);
	dotButton.setEnabled(false);
	buttonPane.repaint();
	list.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent event) {
		    IlvPrototype p = (IlvPrototype) list.getSelectedValue();
		    if (p != null) {
			buttonPane.setEnabled(true);
			defaultButton.setEnabled(true);
			customButton.setEnabled(true);
		        // A prototype with no icon file recorded shows as default; any recorded value,
		        // including "default", shows as custom.
		        if (beanGenerator.getIconFile(p.getName()) == null)
			    defaultButton.setSelected(true);
			else
			    customButton.setSelected(true);
		    }
		    else {
			buttonPane.setEnabled(false);
			defaultButton.setEnabled(false);
			customButton.setEnabled(false);
		    }			    
		}
	    });
	final JCheckBox autoIcons =
	    new JCheckBox(I18N.Get("BeanWizard_148_Use_automatic_icons_as_default"), //$NON-NLS-1$
		  beanGenerator.isUsingAutoIcons());
	autoIcons.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    beanGenerator.setUsingAutoIcons(autoIcons.isSelected());
		    // Passes null rather than a single prototype, because the automatic-icon switch can
		    // change every row, and then repaints the list.
		    listCellRenderer.removeIcon(null);
		    list.repaint();
		}
	    });
	Object[] messages = {
	    scroller,
	    buttonPane,
	    autoIcons
	};
	Object[] options = {
	    I18N.Get("BeanWizard_149_Done") //$NON-NLS-1$
	};
	JOptionPane.showOptionDialog((JFrame) Composer.CONTEXT.getMainWindow(),
				     messages,
				     I18N.Get("BeanWizard_150_Customize_Icons"), //$NON-NLS-1$
				     JOptionPane.YES_NO_OPTION,
				     JOptionPane.PLAIN_MESSAGE,
				     null, options, null);
    }

    /**
     * Splits "lib.proto" at the first dot and looks the prototype up in that library.
     * "Gauges.Meter" gives library "Gauges" and prototype "Meter". A name without a dot returns
     * null, and any exception, including a null name, also returns null.
     */
    private IlvPrototype getPrototype(String protoName) {
	try {
	    int ndx = protoName.indexOf('.');
	    if (ndx < 0)
		return null;
	    String libName = protoName.substring(0, ndx);
	    String ptype = protoName.substring(ndx + 1);
	    return IlvPrototypeLibrary.getPrototype(libName, ptype);
	}
	catch (Exception e) {
	    return null;
	}
    }

    /**
     * Takes the text before the first dot as the library name, or the whole string when there is
     * no dot, so "Gauges.Meter" and "Gauges" both resolve to library "Gauges"; any exception
     * yields null.
     */
    private IlvPrototypeLibrary getLibrary(String protoName) {
	try {
	    int ndx = protoName.indexOf('.');
	    if (ndx >= 0) {
		String libName = protoName.substring(0, ndx);
		return IlvPrototypeLibrary.getLibrary(libName);
	    }
	    return IlvPrototypeLibrary.getLibrary(protoName);
	}
	catch (Exception  e) {
	    return null;
	}
    }

    /**
     * Loads saved defaults in a fixed order: directory, compiler, class path, jar command. Reading
     * stops at the first missing element or null text, keeping whatever was already applied.
     * configured becomes true only when all four are found; if only the directory is present, it
     * is applied and configured stays false.
     */
    void readResources(IlvSettings settings) {
        IlvSettingsQuery query = new IlvSettingsQuery();
        query.selectChildren("prototypesExtensionDefaults"); //$NON-NLS-1$
        IlvSettingsElement prototypesExtensionDefaults =
            settings.selectElement(query);
	if (prototypesExtensionDefaults == null)
	    return;
	IlvSettingsElement directoryElement =
	    prototypesExtensionDefaults.getChild(BEANS_DIRECTORY, null, null);
	if (directoryElement != null) {
	    String dir = directoryElement.getText();
	    if (dir != null) {
		beanGenerator.setDirectory(dir);
	    }
	    else
		return;
	}
	else
	    return;
	IlvSettingsElement compilerElement =
	    prototypesExtensionDefaults.getChild(BEANS_JAVA_COMPILER, null, null);
	if (compilerElement != null) {
	    String compiler = compilerElement.getText();
	    if (compiler != null) {
		beanGenerator.setJavaCompiler(compiler);
	    }
	    else
		return;
	}
	else
	    return;
	IlvSettingsElement classpathElement =
	    prototypesExtensionDefaults.getChild(BEANS_CLASS_PATH, null, null);
	if (classpathElement != null) {
	    String classpath = classpathElement.getText();
	    if (classpath != null) {
		beanGenerator.setClassPath(classpath);
	    }
	    else
		return;
	}
	else
	    return;
	IlvSettingsElement jarCommandElement = 
	    prototypesExtensionDefaults.getChild(BEANS_JAR_COMMAND, null, null);
	if (jarCommandElement != null) {
	    String jarCommand = jarCommandElement.getText();
	    if (jarCommand != null) {
		beanGenerator.setJarCommand(jarCommand);
	    }
	    else
		return;
	}
	else
	    return;
	configured = true;
    }

    /**
     * Writes the directory only when a target name is set, and the three tool settings only when
     * configured is true. Elements missing from the settings are skipped rather than created. The
     * query result is used without a null check.
     */
    void writeResources(IlvSettings settings) {
	IlvSettingsQuery query = new IlvSettingsQuery();
        query.selectChildren("prototypesExtensionDefaults"); //$NON-NLS-1$
	IlvSettingsElement prototypesExtensionDefaults =
	    settings.selectElement(query);
	if (beanGenerator.getPrototypeName() != null) {
	    IlvSettingsElement directoryElement =
		prototypesExtensionDefaults.getChild(BEANS_DIRECTORY, null, null);
	    if (directoryElement != null) {
		directoryElement.setText(beanGenerator.getDirectory());
	    }
	}
	if (configured) {
	    IlvSettingsElement compilerElement =
		prototypesExtensionDefaults.getChild(BEANS_JAVA_COMPILER, null, null);
	    if (compilerElement != null) {
		compilerElement.setText(beanGenerator.getJavaCompiler());
	    }
	    IlvSettingsElement classpathElement =
		prototypesExtensionDefaults.getChild(BEANS_CLASS_PATH, null, null);
	    if (classpathElement != null) {
		classpathElement.setText(beanGenerator.getClassPath());
	    }
	    IlvSettingsElement jarCommandElement = 
		prototypesExtensionDefaults.getChild(BEANS_JAR_COMMAND, null, null);
	    if (jarCommandElement != null) {
		jarCommandElement.setText(beanGenerator.getJarCommand());
	    }
	}
    }

    /**
     * Forwards to the extension's message output with true as the second argument.
     */
    void message(String msg) {
	PrototypesExtension.Get().message(msg, true);
    }

    /**
     * Logs the error with a prefix, shows where and msg as two lines of a modal error dialog, then
     * beeps.
     */
    void error(String where, String msg) {
	message(I18N.Get("BeanWizard_p_47_***_") + where + msg); //$NON-NLS-1$
	String[] messages = {
	    where,
	    msg
	};
	JOptionPane.showMessageDialog((JFrame)  Composer.CONTEXT.getMainWindow(),
				      messages,
				      I18N.Get("BeanWizard_160_Error"), //$NON-NLS-1$
				      JOptionPane.ERROR_MESSAGE);
	Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Summary page showing the generator's current choices before Finish.
     */
    static class LastPage
	extends WizardPage
    {
	private final BeanWizard wizard;

        LastPage(BeanWizard wizard) {
	    super();
	    this.wizard = wizard;
	}

	/**
	 * The page is cleared and rebuilt on every entry, so values changed after a Back reappear;
	 * this is the page that enables Finish.
	 */
	public void enterPage() {
	    removeAll();
	    vspace();
	    add(I18N.Get("BeanWizard_72_You_have_selected_the_following_choices_")); //$NON-NLS-1$
	    vspace();
	    add("    ", I18N.Get("BeanWizard_73_Prototype_or_library_name"), //$NON-NLS-1$ //$NON-NLS-2$
		I18N.Get("BeanWizard_p_16___") + wizard.beanGenerator.getPrototypeName() //$NON-NLS-1$
		);
	    add("    ", I18N.Get("BeanWizard_75_Directory"), //$NON-NLS-1$ //$NON-NLS-2$
		I18N.Get("BeanWizard_p_17___") + wizard.beanGenerator.getDirectory() //$NON-NLS-1$
		);
	    add("    ", I18N.Get("BeanWizard_77_Package_name"), //$NON-NLS-1$ //$NON-NLS-2$
		I18N.Get("BeanWizard_p_18___") + wizard.beanGenerator.getPackageName() //$NON-NLS-1$
		);
	    add("    ", I18N.Get("BeanWizard_79_Base_class"), //$NON-NLS-1$ //$NON-NLS-2$
		I18N.Get("BeanWizard_p_19___") + wizard.beanGenerator.getBaseClass() //$NON-NLS-1$
		);
	    add("    ", I18N.Get("BeanWizard_81_Generate_icons"), //$NON-NLS-1$ //$NON-NLS-2$
		I18N.Get("BeanWizard_p_20___") + wizard.beanGenerator.isGeneratingIcons() //$NON-NLS-1$
		);
	    add("    ", I18N.Get("BeanWizard_83_Generate_JAR_file"), //$NON-NLS-1$ //$NON-NLS-2$
		I18N.Get("BeanWizard_p_21___") + wizard.beanGenerator.isMakingJar() //$NON-NLS-1$
		);	    
	    vspace(10);
	    add(I18N.Get("BeanWizard_85_Click___Finish___to_accept_these_choices_and_start")); //$NON-NLS-1$
	    add(I18N.Get("BeanWizard_86_your_Java_Beans_")); //$NON-NLS-1$
	    vspace(1);
	    add(I18N.Get("BeanWizard_87_Click___Back___if_you_want_to_modify_your_choices_")); //$NON-NLS-1$
	    vspace(1);
	    add(I18N.Get("BeanWizard_88_Click___Cancel___to_cancel_the_generation_of_your_")); //$NON-NLS-1$
	    vspace(10);
	    setFinishEnabled(true);
	}
    }

    /**
     * Page holding the icon-generation and JAR-building switches and the buttons that open their
     * configuration dialogs.
     */
    static class OptionsPage
	extends WizardPage
	implements ItemListener, ActionListener
    {
	private JCheckBox _autoIconsBox;
	private JCheckBox _makeJarBox;
        private JButton _configureIcons;
	private JButton _configureCompiler;
	private final BeanWizard wizard;
	
	
	OptionsPage(BeanWizard wizard) {
	    super();
	    this.wizard = wizard;
	}

	/**
	 * Widgets are rebuilt from the generator on each entry, and each configure button is enabled
	 * only when its related option is on.
	 */
	public void enterPage() {
	    removeAll();
            vspace();
	    add(I18N.Get("BeanWizard_62_Check_the_box_below_if_you_want_the_icons_of_your_")); //$NON-NLS-1$
	    add(I18N.Get("BeanWizard_63_to_be_generated_automatically_")); //$NON-NLS-1$
	    vspace(1);
	    _autoIconsBox = new JCheckBox(I18N.Get("BeanWizard_64_Generate_bean_icons")); //$NON-NLS-1$
	    _autoIconsBox.setSelected(wizard.beanGenerator.isGeneratingIcons());
	    _autoIconsBox.addItemListener(this);
	    add(_autoIconsBox);	    
	    vspace();
	    add(I18N.Get("BeanWizard_65_You_can_preview_and_change_the_icons_of_your_beans")); //$NON-NLS-1$
	    vspace(1);
	    _configureIcons = new JButton(I18N.Get("BeanWizard_66_Configure_Icons___")); //$NON-NLS-1$
	    _configureIcons.setEnabled(wizard.beanGenerator.isGeneratingIcons());
	    _configureIcons.setMargin(new Insets(2, 2, 2, 2));
            _configureIcons.setFont(BoxUtils.plainFont);
	    _configureIcons.addActionListener(this);
            add(_configureIcons);
            vspace();
	    add(new JSeparator());
            vspace();
	    add(I18N.Get("BeanWizard_67_Check_the_box_below_if_you_want_your_beans_to_be_c")); //$NON-NLS-1$
	    add(I18N.Get("BeanWizard_68_and_packed_into_a_JAR_file,_ready_to_be_loaded_in_")); //$NON-NLS-1$
	    vspace(1);
	    _makeJarBox = new JCheckBox(I18N.Get("BeanWizard_69_Compile_and_build_JAR_file")); //$NON-NLS-1$
	    _makeJarBox.setSelected(wizard.beanGenerator.isMakingJar());
	    _makeJarBox.addItemListener(this);
	    add(_makeJarBox);	    
	    vspace();
	    add(I18N.Get("BeanWizard_70_You_can_configure_the_Java_compiler,_the_class_pat")); //$NON-NLS-1$
	    vspace(1);
	    _configureCompiler = new JButton(I18N.Get("BeanWizard_71_Configure_Commands___")); //$NON-NLS-1$
	    _configureCompiler.setEnabled(wizard.beanGenerator.isMakingJar());
	    _configureCompiler.setMargin(new Insets(2, 2, 2, 2));
            _configureCompiler.setFont(BoxUtils.plainFont);
	    _configureCompiler.addActionListener(this);
            add(_configureCompiler);
            vspace(20);
	    setNextEnabled(true);
	}

	/**
	 * Both check boxes share this listener, so both flags are copied from the boxes whichever one
	 * changed, keeping the generator and the buttons in step.
	 */
	public void itemStateChanged(ItemEvent event) {
	    wizard.beanGenerator.setGeneratingIcons(_autoIconsBox.isSelected());
	    wizard.beanGenerator.setMakingJar(_makeJarBox.isSelected());
	    _configureIcons.setEnabled(wizard.beanGenerator.isGeneratingIcons());
	    _configureCompiler.setEnabled(wizard.beanGenerator.isMakingJar());
	}

	/**
	 * The event source tells the two buttons apart; each opens a modal dialog that edits the
	 * shared generator directly.
	 */
	public void actionPerformed(ActionEvent event) {
	    if (event.getSource() == _configureIcons) {
		wizard.customizeIcons(wizard.beanGenerator, wizard.beanGenerator.getPrototypeName());
	    }
	    else if (event.getSource() == _configureCompiler) {
		wizard.configureBeanGenerator(wizard.beanGenerator);
	    }
	}
	
	public WizardPage getNextPage() {
            return new LastPage(wizard);
	}
    }

    /**
     * Page collecting the output directory, package name and base class, with a short explanation
     * of the chosen base class.
     */
    static class DirectoryPage
        extends WizardPage
	implements ActionListener, DocumentListener
    {
	private JTextField _dirField;
	private JButton _fileChooserButton;
	private JTextField _packageField;
	private JComboBox _baseClassCombo;
	private JTextArea _explanationText;
	private final BeanWizard wizard;
	

	DirectoryPage(BeanWizard wizard) {
	    super();
	    this.wizard = wizard;
	}

	/**
	 * The fields are filled only after the document listeners are attached, so setText runs
	 * checkFileName and sets Next to match the restored values.
	 */
	public void enterPage() {
	    removeAll();
            vspace();
	    add(I18N.Get("BeanWizard_24_Choose_the_"), //$NON-NLS-1$
		I18N.Get("BeanWizard_25_directory"), //$NON-NLS-1$
		I18N.Get("BeanWizard_26__where_the_generated_files_will_be_placed_"));  //$NON-NLS-1$
	    vspace(1);
	    Box tempBox = BoxUtils.hbox();
	    _dirField = new WTextField();
	    _dirField.getDocument().addDocumentListener(this);
	    tempBox.add(_dirField);
	    _fileChooserButton = new JButton(I18N.Get("BeanWizard_27_Browse___")); //$NON-NLS-1$
	    _fileChooserButton.setMargin(new Insets(0, 5, 0, 5));
	    _fileChooserButton.addActionListener(this);
	    BoxUtils.hspace(tempBox, 1);
	    tempBox.add(_fileChooserButton);
	    BoxUtils.alignCenterY(tempBox);
	    add(tempBox);
            vspace();
	    add(new JSeparator());
	    vspace();
	    add(I18N.Get("BeanWizard_28_You_can_specify_the_"), //$NON-NLS-1$
		I18N.Get("BeanWizard_29_package_name"), //$NON-NLS-1$
		I18N.Get("BeanWizard_30__of_your_Java_Beans_classes_")); //$NON-NLS-1$
	    vspace(1);
	    _packageField = new WTextField();
	    _packageField.getDocument().addDocumentListener(this);
	    add(_packageField);
	    vspace();
	    add(new JSeparator());
	    vspace();
	    add(I18N.Get("BeanWizard_31_Choose_the_"), //$NON-NLS-1$
		I18N.Get("BeanWizard_32_base_class"), //$NON-NLS-1$
		I18N.Get("BeanWizard_33__from_which_your_Java_Beans_will_be_subclassed_")); //$NON-NLS-1$
	    vspace(1);
	    String[] baseClasses = {
		"java.awt.Component",  //$NON-NLS-1$
		"java.awt.Panel",  //$NON-NLS-1$
		"javax.swing.JComponent", //$NON-NLS-1$
		"com.sun.java.swing.JComponent" //$NON-NLS-1$
	    };
	    // Listening to the combo means every selection, including the programmatic one below, sets
	    // the generator's base class and the explanation text.
	    _baseClassCombo = new JComboBox(baseClasses);
	    _baseClassCombo.addActionListener(this);
	    add(_baseClassCombo);
            vspace();
	    _explanationText = new JTextArea();
	    _explanationText.setEditable(false);
	    _explanationText.setBackground(this.getBackground());
            add(_explanationText);
	    vspace();
	    if (wizard.beanGenerator.getDirectory() != null)
		_dirField.setText(wizard.beanGenerator.getDirectory());
	    if (wizard.beanGenerator.getPackageName() != null)
		_packageField.setText(wizard.beanGenerator.getPackageName());
	    if (wizard.beanGenerator.getBaseClass() != null)
		_baseClassCombo.setSelectedItem(wizard.beanGenerator.getBaseClass());
	}

	public void insertUpdate(DocumentEvent event) {
	    checkFileName();
	}

	public void removeUpdate(DocumentEvent event) {
	    checkFileName();
	}

	public void changedUpdate(DocumentEvent event) {
	    checkFileName();
	}

	/**
	 * Pushes only non-empty trimmed values into the generator, so clearing a field leaves the last
	 * value in place. Next is enabled only when both trimmed fields are non-empty; with dir "out"
	 * and package "" it stays disabled.
	 */
	private void checkFileName() {
	    String dir = _dirField.getText().trim();
	    String packageName = _packageField.getText().trim();
	    if (!dir.equals(""))  //$NON-NLS-1$
		wizard.beanGenerator.setDirectory(dir);
	    if (!packageName.equals("")) //$NON-NLS-1$
		wizard.beanGenerator.setPackageName(packageName);
	    setNextEnabled(!dir.equals("") && !packageName.equals("")); //$NON-NLS-2$ //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent event) {
	    if (event.getSource() == _fileChooserButton) {
		File c = SwingFactories.chooseFile(I18N.Get("BeanWizard_38_Choose_Beans_Directory"), //$NON-NLS-1$
				    		   true, true,
				    		   null, null, new File(_dirField.getText()),
				    		   (JFrame) Composer.CONTEXT.getMainWindow(),
				    		   null);
		if (c == null)
		    return;
		String dir = c.getAbsolutePath();
		// When the chooser returns an existing plain file, its parent directory is used; for
		// "/work/a.txt" the directory becomes "/work".
		if (c.exists() && !c.isDirectory())
		    dir = c.getParent();
		// The directory is created or validated before it is stored; on failure the field keeps
		// its old text.
		if (wizard.checkBeansDirectory(dir)) {
		    wizard.beanGenerator.setDirectory(dir);
		    _dirField.setText(wizard.beanGenerator.getDirectory());
		}
	    }
	    else if (event.getSource() == _baseClassCombo) {
		wizard.beanGenerator.setBaseClass((String) _baseClassCombo.getSelectedItem());
		// The explanation is picked by exact class name; a base class outside these four leaves
		// the previous text.
		if (wizard.beanGenerator.getBaseClass().equals("java.awt.Component")) { //$NON-NLS-1$
		    _explanationText.setText(I18N.Get("BeanWizard_40_Select_the_base_class___java_awt_Component___n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_41_to_generate_lightweight_AWT_components__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_42__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_43_This_is_the_most_common_choice_")); //$NON-NLS-1$
		}
		else if (wizard.beanGenerator.getBaseClass().equals("java.awt.Panel")) { //$NON-NLS-1$
		    _explanationText.setText(I18N.Get("BeanWizard_45_Select_the_base_class___java_awt_Panel___n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_46_to_generate_heavyweight_AWT_components__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_47__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_48_Choose_this_only_if_you_need_your_component_to_hav") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_49_an_associated_window_")); //$NON-NLS-1$
		}
		else if (wizard.beanGenerator.getBaseClass().equals("javax.swing.JComponent")) { //$NON-NLS-1$
		    _explanationText.setText(I18N.Get("BeanWizard_51_Select_the_base_class___javax_swing_JComponent___n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_52_to_generate_Swing_(JFC)_1_1_components__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_53__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_54_You_may_need_to_generate_Swing_components_if_your_") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_55_Java_IDE_does_not_accept_to_mix_Swing_and_AWT_comp")); //$NON-NLS-1$
		}
		else if (wizard.beanGenerator.getBaseClass().equals("com.sun.java.swing.JComponent")) { //$NON-NLS-1$
		    _explanationText.setText(I18N.Get("BeanWizard_57_Select_the_base_class___com_sun_java_swing_JCompon") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_58_to_generate_Swing_(JFC)_1_0_components__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_59__n") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_60_Use_this_base_class_if_your_Java_IDE_does_not_supp") + //$NON-NLS-1$
					     I18N.Get("BeanWizard_61_Swing_1_1_yet_")); //$NON-NLS-1$
		}
	    }
	}
	
	/**
	 * Leaving the page requires the stored directory to exist as a directory or to be creatable.
	 */
	public boolean leavePage() {
	    return wizard.checkBeansDirectory(wizard.beanGenerator.getDirectory());
	}
	
	public WizardPage getNextPage() {
	    return new OptionsPage(wizard);
	}
    }

    /**
     * Page where the user picks a prototype or a whole library through a PrototypeChooser that
     * reports its choices back to this page.
     */
    static class ProtoPage
	extends WizardPage
	implements PrototypeListener
    {
	PrototypeChooser	_chooser;
	private final BeanWizard wizard;
	
	ProtoPage(BeanWizard wizard) {
	    super();
	    this.wizard = wizard;
	}

        public void init() {
	    vspace();
	    add(I18N.Get("BeanWizard_18_Select_the_"), //$NON-NLS-1$
		I18N.Get("BeanWizard_19_prototype_or_the_library"), //$NON-NLS-1$
		I18N.Get("BeanWizard_20__from_which_you_want")); //$NON-NLS-1$
	    add(I18N.Get("BeanWizard_21_to_generate_Java_Beans_"));	 //$NON-NLS-1$
	    vspace();	    
	    _chooser = new PrototypeChooser(null, null);
	    _chooser.addPrototypeListener(this);
	    add(_chooser);
	    // A previously stored name is shown again in the chooser; a dotted name selects both the
	    // prototype and its library.
	    if (wizard.beanGenerator.getPrototypeName() != null) {
		_chooser.setPrototype(wizard.getPrototype(wizard.beanGenerator.getPrototypeName()));
		_chooser.setLibrary(wizard.getLibrary(wizard.beanGenerator.getPrototypeName()));
	    }
 	    vspace(10);
	}

	/**
	 * A chosen prototype gives the name "lib.proto", a library alone gives the library name, and
	 * neither clears the name. With a target, the directory becomes the absolute form of the
	 * library name plus the localized Beans suffix, and the package becomes the library name. Next
	 * is enabled here but never disabled when the selection is cleared.
	 */
	public void prototypeSelected(PrototypeEvent event) {
	    String protoLibName = null;
	    if (_chooser.getPrototype() != null) {
		wizard.beanGenerator.setPrototypeName(_chooser.getPrototype().getLibrary().getName()
					       + '.' + _chooser.getPrototype().getName());
		protoLibName = _chooser.getPrototype().getLibrary().getName();
		setNextEnabled(true);
	    }
	    else if (_chooser.getLibrary() != null) {
		wizard.beanGenerator.setPrototypeName(_chooser.getLibrary().getName());
		protoLibName = _chooser.getLibrary().getName();
		setNextEnabled(true);
	    }
	    else
		wizard.beanGenerator.setPrototypeName(null);
	    if (protoLibName != null) {
		wizard.beanGenerator.setDirectory(new File(protoLibName + I18N.Get("BeanWizard_23_Beans")) //$NON-NLS-1$
				       .getAbsolutePath());
		wizard.beanGenerator.setPackageName(protoLibName);
		wizard.beanGenerator.setPrototypeName(wizard.beanGenerator.getPrototypeName());
	    }
	}

        public WizardPage getNextPage() {
            return new DirectoryPage(wizard);
        }
    }

    /**
     * Welcome page with introductory text and an image; Next is enabled at once and leads to
     * ProtoPage.
     */
    static class FirstPage
	extends WizardPage
    {
	private final BeanWizard wizard;
	
	FirstPage(BeanWizard wizard) {
	    super();
	    this.wizard = wizard;
	}

	public void init() {
	    vspace();
	    add(I18N.Get("BeanWizard_9_Welcome_to_the_"), //$NON-NLS-1$
		I18N.Get("BeanWizard_10_Bean_Wizard"), //$NON-NLS-1$
		I18N.Get("BeanWizard_p_5__")); //$NON-NLS-1$
	    vspace();
	    add(I18N.Get("BeanWizard_12_This_wizard_will_automatically_generate_Java_Beans")); //$NON-NLS-1$
	    add(I18N.Get("BeanWizard_13_so_that_you_can_import_your_custom_graphic_objects")); //$NON-NLS-1$
	    vspace(); 
	    add(I18N.Get("BeanWizard_14_If_you_have_not_built_any_prototypes_yet,_use_the_")); //$NON-NLS-1$
	    add(I18N.Get("BeanWizard_15_to_get_started_")); //$NON-NLS-1$
	    add(new JLabel( new ImageIcon(Composer.CONTEXT.resolveURL("images/prototypes/protowiz.gif")) )); //$NON-NLS-1$
            vspace();
	    add(I18N.Get("BeanWizard_17_Click___Next___to_begin_")); //$NON-NLS-1$
            vspace();
	    setNextEnabled(true);
	}
	
	public WizardPage getNextPage() {
	    return new ProtoPage(wizard);
	}
    }
}
