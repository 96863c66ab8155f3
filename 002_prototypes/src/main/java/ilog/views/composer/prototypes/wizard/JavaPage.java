/*
 * Collects a class name plus setter and getter method names for a Java behavior, shows that
 * class's source in an editable text area, and on leaving saves, compiles and loads the class.
 * Edits to the three name fields flow through the document listener into the wizard parameters
 * "className", "setMethod" and "getMethod". enterPage fills these with defaults and writes a
 * skeleton source through generate when no file exists. leavePage writes the edited text back to
 * disk, runs the external compiler through compile, then gives the class bytes to a
 * ReloadableClassLoader installed on IlvJavaBehavior. _compileProcess is shared between the
 * compiler thread and the event thread so that pressing Stop can end the compiler.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvJavaBehavior;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own name fields, so each keystroke updates the wizard parameters at once rather
 * than only at page exit.
 */
class JavaPage
    extends PrototypeWizardPage
    implements DocumentListener
{
    private JTextField _className;
    private JTextField _setName;
    private JTextField _getName;
    private JTextArea _code;

    /**
     * Set by the compiler thread while the process runs and cleared by that thread when it
     * finishes; compile destroys it if it is still set when the dialog closes.
     */
    Process _compileProcess;

    public JavaPage()
    {
    }

    public void init()
    {
	vspace();
	BoxUtils.add(this,
                     I18N.Get("JavaPage_1572_Enter_the_name_of_the_"), 
                     I18N.Get("JavaPage_1573_class"), 
                     I18N.Get("JavaPage_1574__where_the_setter_getter_methods_are_defined_"));
	_className = new WTextField();
	add(_className);
	vspace(1);

	BoxUtils.add(this,
                     I18N.Get("JavaPage_1575_Enter_the_name_of_the_"), 
                     I18N.Get("JavaPage_1576_setter"), 
                     I18N.Get("JavaPage_1577__method_"));
	_setName = new WTextField();
	add(_setName);
	vspace(1);

	BoxUtils.add(this,
                     I18N.Get("JavaPage_1578_Enter_the_name_of_the_"), 
                     I18N.Get("JavaPage_1579_getter"), 
                     I18N.Get("JavaPage_1580__method_"));
	_getName = new WTextField();
	add(_getName);
	vspace();

	BoxUtils.add(this,
		     I18N.Get("JavaPage_1581_Enter_the_"),
		     I18N.Get("JavaPage_1582_code"), 
                     I18N.Get("JavaPage_1583__of_the_class_"));
	_code = new JTextArea();
	add(new JScrollPane(_code));
	vspace();

	// Only the three name fields are listened to; the code area has no listener, so its edits
	// reach the disk only when leavePage writes it out.
	_className.getDocument().addDocumentListener(this);
	_setName.getDocument().addDocumentListener(this);
	_getName.getDocument().addDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent event)
    {
	nameChanged(event);
    }

    public void removeUpdate(DocumentEvent event)
    {
	nameChanged(event);
    }

    public void changedUpdate(DocumentEvent event)
    {
	nameChanged(event);
    }

    /**
     * Finds the edited field by comparing documents. A blank class name disables Next and leaves
     * the previous className parameter in place. For the method names, a blank entry or the
     * literal "none" both store "none", the marker that isSet and generate treat as unset. After
     * trimming, typing "  setLevel " stores "setLevel".
     */
    private void nameChanged(DocumentEvent event)
    {
        if (event.getDocument() == _className.getDocument()) {
            String text = _className.getText().trim();
            if (text.equals("")) {
                setNextEnabled(false);
            } else {
                setNextEnabled(true);
                setParameter("className", text);
            }
        } else if (event.getDocument() == _setName.getDocument()) {
            String text = _setName.getText().trim();
            if (text.equals("") || text.equals("none")) {
                setParameter("setMethod", "none");
            } else {
                setParameter("setMethod", text);
            }
        } else if (event.getDocument() == _getName.getDocument()) {
            String text = _getName.getText().trim();
            if (text.equals("") || text.equals("none")) {
                setParameter("getMethod", "none");
            } else {
                setParameter("getMethod", text);
            }
        }
    }

    public boolean wantsEnter()
    {
	return(true);
    }

    /**
     * A name counts as set only when GroupUtils.isInitialized accepts it, it is non-null and it is
     * not the "none" marker.
     */
    private boolean isSet(String name)
    {
        return (GroupUtils.isInitialized(name) &&
                (name != null) &&
                !name.equals("none"));
    }

    /**
     * Keeps only the simple name after the last dot, so "a.b.Gauge" gives "Gauge.java" and "Gauge"
     * gives the same. The path is relative, so the source sits directly in the working directory,
     * not in a package folder.
     */
    private String getJavaFileName(String className)
    {
        int dot = className.lastIndexOf('.');
        if (dot >= 0) {
            className = className.substring(dot + 1);
        }
        return(className + ".java");
    }
    
    /**
     * Fills unset parameters with defaults: the group's name as class name, "set" plus the
     * property with its first letter upper-cased as setter (property "level" gives "setLevel"),
     * and "none" as getter. Setting the text fields fires nameChanged, which stores the same
     * values again.
     */
    public void enterPage()
    {
        if (!isSet((String)getParameter("className"))) {
            setParameter("className", getGroup().getName());
        }
        if (!isSet((String)getParameter("setMethod"))) {
            setParameter("setMethod",                       
                         "set" + Character.toUpperCase(getProperty().charAt(0)) + getProperty().substring(1));
        }
        if (!isSet((String)getParameter("getMethod"))) {
            setParameter("getMethod", "none");
        }
        
        _className.setText((String)getParameter("className"));
        _setName.setText((String)getParameter("setMethod"));
        _getName.setText((String)getParameter("getMethod"));
        String className = (String)getParameter("className");
        
        // An existing file is never regenerated here, so source edited on an earlier visit is
        // kept; a read failure is ignored and leaves the text area as it was.
        File file = new File(getJavaFileName(className));
        if (!file.exists()) {
            generate(file, className);
        }
        
        try {
            _code.read(new FileReader(file), null);
        } catch (Exception e) {
        }
    }

    /**
     * Parameters never set are stored as "none" first, so an unset class name leads to
     * "none.java". Returning false keeps the user on this page after a failed write or compile,
     * while a failed class load only shows a message and still lets the page be left.
     */
    public boolean leavePage()
    {
        setParameter("className", (String)getParameter("className", "none"));
        setParameter("setMethod", (String)getParameter("setMethod", "none"));
        setParameter("getMethod", (String)getParameter("getMethod", "none"));
        
        String className = (String)getParameter("className");
        File file = new File(getJavaFileName(className));
        
        try {
            _code.write(new FileWriter(file));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getWizard(),
                                          I18N.Get("JavaPage_1617_Cannot_save_source_file_") + file.getAbsolutePath(),
                                          I18N.Get("JavaPage_1618_Write_Failed"),
                                          JOptionPane.ERROR_MESSAGE);
            return(false);
        }
        if (!compile(file)) {
            return(false);
        }
        // Maps the qualified name to a package path, e.g. "a.b.Gauge" to "a/b/Gauge.class" under
        // the working directory, where compile's "-d ." puts it. If that file is missing or
        // unreadable, no loader is installed and the page still returns true.
        File classFile = new File(className.replace('.', File.separatorChar) + ".class");
        if (classFile.exists() && classFile.canRead()) {
            // The buffer is sized from the file length and filled by a single read call.
            byte[] bytes = new byte[(int)classFile.length()];
            try {
                new FileInputStream(classFile).read(bytes, 0, bytes.length);
                // A new loader receives the compiled bytes under the class name and is then
                // installed as IlvJavaBehavior's class loader.
                ReloadableClassLoader rcl = new ReloadableClassLoader();
                rcl.reloadClass(className, bytes);
                IlvJavaBehavior.setClassLoader(rcl);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getWizard(),
                                              I18N.Get("JavaPage_1620_Cannot_load_class_file_") + classFile.getAbsolutePath(),
                                              I18N.Get("JavaPage_1621_Load_Failed"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
        return(true);
    }
    
    /**
     * Writes a skeleton class with a static setter and getter. It returns false if the user
     * declines to overwrite an existing file or if writing fails, after showing the error.
     * enterPage calls it only for a missing file, so the overwrite prompt is not reached from
     * there.
     */
    private boolean generate(File file,
			     String className)
    {
        try {
            if (file.exists()) {
                String[] s = { I18N.Get("JavaPage_1622_The_file_") + file.getAbsolutePath() + I18N.Get("JavaPage_1623__already_exists_"),
                               I18N.Get("JavaPage_1624_do_you_want_to_overwrite_it?")};
                if (JOptionPane.showConfirmDialog(getWizard(),
                                                  s,
                                                  I18N.Get("JavaPage_1625_Overwrite_File?"),
                                                  JOptionPane.YES_NO_OPTION) !=
                        JOptionPane.YES_OPTION) {
                    return(false);
                }
            }
            // writeBytes keeps only the low eight bits of each char of the generated text.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            out.writeBytes("import ilog.views.*;\n" +
                           "import ilog.views.prototypes.*;\n" +
                           "import java.awt.*;\n\n");
            out.writeBytes("public class " + className + "\n" +
                           "{\n");
            // A "none" setter falls back to the same "set" plus capitalized property name that
            // enterPage derives.
            String setName = (String)getParameter("setMethod", "none");
            if (setName.equals("none")) {
                setName = "set" + Character.toUpperCase(getProperty().charAt(0)) + getProperty().substring(1);
            }
            out.writeBytes("  public static void " + setName + "(IlvGroup group, Object value)\n" +
                           "    throws IlvValueException, IlvGroupException\n" +
                           "  {\n");
            // The declared type of v in the generated setter follows the exact runtime class of
            // the property's current value. Integer, Short and Byte all map to int; Color and Font
            // get a cast through IlvValueConverter.convert. A null value, any other class
            // (subclasses included, since == is used), or an IlvValueException from get all give
            // Object.
            Object value;
            try {
                value = getGroup().get(getProperty());
                if (value != null) {
                    if ((value.getClass() == integerClass) || 
			(value.getClass() == shortClass) || 
			(value.getClass() == byteClass)) {
                        out.writeBytes("    int v = IlvValueConverter.convertToInt(value);\n");
                    } else if (value.getClass() == longClass) {
                        out.writeBytes("    long v = IlvValueConverter.convertToLong(value);\n");
                    } else if (value.getClass() == floatClass) {
                        out.writeBytes("    float v = IlvValueConverter.convertToFloat(value);\n");
                    } else if (value.getClass() == doubleClass) {
                        out.writeBytes("    double v = IlvValueConverter.convertToDouble(value);\n");
                    } else if (value.getClass() == booleanClass) {
                        out.writeBytes("    boolean v = IlvValueConverter.convertToBoolean(value);\n");
                    } else if (value.getClass() == stringClass) {
                        out.writeBytes("    String v = IlvValueConverter.convertToString(value);\n");
                    } else if (value.getClass() == colorClass) {
                        out.writeBytes("    Color v = (Color)IlvValueConverter.convert(value, Color.class);\n");
                    } else if (value.getClass() == fontClass) {
                        out.writeBytes("    Font v = (Font)IlvValueConverter.convert(value, Font.class);\n");
                    } else {
                        out.writeBytes("    Object v = value;\n");
                    }
                } else {
                    out.writeBytes("    Object v = value;\n");
                }
            } catch (IlvValueException e) {
                out.writeBytes("    Object v = value;\n");
            }
            out.writeBytes("    System.out.println(\"new value = \" + v);\n");
            out.writeBytes("    // To get an element:\n");
            out.writeBytes("    //  IlvGroupElement el = group.findElement(\"name\");\n");
            out.writeBytes("    // To set a value:\n");
            out.writeBytes("    //  el.set(\"foreground\", Color.red);\n");
            out.writeBytes("    // To get a value:\n");
            out.writeBytes("    //  float x = el.getFloat(\"x\");\n");
            out.writeBytes("    //  Color bg = (Color)IlvValueConverter.convert(el.get(\"foreground\"), Color.class);\n");
            out.writeBytes("  }\n");

            // A "none" getter becomes "get" plus the capitalized property, e.g. "getLevel". The
            // generated body only returns null.
            String getName = (String)getParameter("getMethod", "none");
            if (getName.equals("none")) {
                getName = "get" + Character.toUpperCase(getProperty().charAt(0)) + getProperty().substring(1);
            }
            out.writeBytes("  public static Object " + getName + "(IlvGroup group)\n" +
                           "    throws IlvValueException, IlvGroupException\n" +
                           "  {\n" +
                           "    return(null);\n" +
                           "  }\n");
            out.writeBytes("}\n");
        } catch (Exception e) {
            String[] s = { I18N.Get("JavaPage_1672_Cannot_write_source_file_") + file.getAbsolutePath() + I18N.Get("JavaPage_p_660__"),
                           e.toString() };
            JOptionPane.showMessageDialog(getWizard(),
                                          s,
                                          I18N.Get("JavaPage_1674_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return(false);
        }
        return(true);
    }

    /**
     * Runs the compiler on a worker thread while the modal dialog, whose only option is Stop,
     * blocks this thread. The worker hides the dialog when it ends, so setVisible(true) returns
     * either on completion or when Stop is pressed. The messages collected in vector decide the
     * result: empty means success.
     */
    private boolean compile(final File file)
    {
	String[] s = { I18N.Get("JavaPage_1675_Stop") };
	final JDialog dialog = new JOptionPane(I18N.Get("JavaPage_1676_Compiling_file_") + file.getName() + I18N.Get("JavaPage_p_661____"),
                                               JOptionPane.PLAIN_MESSAGE,
                                               JOptionPane.OK_OPTION,
                                               null,
                                               s).createDialog(this, I18N.Get("JavaPage_1678_Compiling"));
        _compileProcess = null;
	final Vector vector = new Vector();
	// Runs the compiler in the background while the modal dialog is shown
	new Thread() {
	    public void run()
	    {
                IlvPrototypeBeanGenerator generator = PrototypesExtension.Get().getBeanGenerator();
		// Compiler path and classpath come from the bean generator. The output directory "." puts
		// class files under the working directory by package path.
		String[] command = { generator.getJavaCompiler(),
		    "-classpath", generator.getClassPath(),
		    "-d", ".", file.getAbsolutePath() };
		try {
                    _compileProcess = Runtime.getRuntime().exec(command);
		    InputStream err = _compileProcess.getErrorStream();
		    byte[] buffer = new byte[256];
		    int length;
		    // Reads stderr to its end in 256-byte chunks before waitFor, each chunk becoming one
		    // message entry, so the compiler never stalls on a full error pipe.
		    while ((length = err.read(buffer)) > 0) {
			vector.addElement(new String(buffer, 0, length));
		    }
		    _compileProcess.waitFor();

                    if (_compileProcess != null) {
                        int exitValue = _compileProcess.exitValue();
                        // A zero exit code discards any stderr text, so warnings alone do not fail
                        // the compile. A non-zero code appends "Error code" followed by the value.
                        if (exitValue != 0) {
                            vector.addElement(I18N.Get("JavaPage_1681_Error_code_") + exitValue);
                        } else {
                            vector.removeAllElements();
                        }
                    }
		} catch (Exception e) {
		    vector.addElement(e.toString());
		}
                // Cleared before hiding the dialog, so compile skips destroy when the compiler
                // ended on its own.
                _compileProcess = null;
		dialog.setVisible(false);
	    }
	}.start();
	dialog.setVisible(true);
        // Still set only when the dialog closed before the worker finished, which happens when
        // Stop was pressed; destroy then ends the compiler.
        if (_compileProcess != null) {
            _compileProcess.destroy();
        }
	if (vector.size() > 0) {
	    // One heading line followed by each collected entry; two stderr chunks plus exit code 1
	    // give four lines.
	    String[] messages = new String[vector.size() + 1];
	    messages[0] = I18N.Get("JavaPage_1682_Compilation_failed_");
	    for (int i = 0; i < vector.size(); i++) {
		messages[i + 1] = (String)vector.elementAt(i);
	    }
	    JOptionPane.showMessageDialog(getWizard(),
					  messages,
					  I18N.Get("JavaPage_1683_Compilation_Failed"),
					  JOptionPane.ERROR_MESSAGE);
	    return(false);
	}
        return(true);
    }

    public String getNextPageName()
    {
	return("ConfirmAddBehavior");
    }

    /**
     * Turns a missing class into an Error, so the static initializers below need no
     * checked-exception handler and a failure stops class initialization.
     */
    static Class classForName(String name) {
        try {
            return(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Exact Class objects that generate compares with == to choose the type of v.
     */
    static Class integerClass = classForName("java.lang.Integer");
    static Class shortClass = classForName("java.lang.Short");
    static Class byteClass = classForName("java.lang.Byte");
    static Class longClass = classForName("java.lang.Long");
    static Class floatClass = classForName("java.lang.Float");
    static Class doubleClass = classForName("java.lang.Double");
    static Class booleanClass = classForName("java.lang.Boolean");
    static Class stringClass = classForName("java.lang.String");
    static Class colorClass = classForName("java.awt.Color");
    static Class fontClass = classForName("java.awt.Font");
}
