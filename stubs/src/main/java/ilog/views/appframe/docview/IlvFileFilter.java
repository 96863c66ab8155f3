/*
 * Stand-in for the host framework's file filter: a file extension and description belonging to a
 * document template; the access mode says whether it is offered for reading, writing or both.
 */
package ilog.views.appframe.docview;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class IlvFileFilter extends FileFilter {
	public static final int READ_MODE = 1;
	public static final int WRITE_MODE = 2;
	public static final int READ_WRITE_MODE = 3;

	private final IlvFileDocumentTemplate _template;
	private final String _extension;
	private final String _description;
	private int _accessMode = READ_WRITE_MODE;

	/** The extension may be given as "*.ivl", ".ivl" or "ivl". */
	public IlvFileFilter(IlvFileDocumentTemplate template, String extension, String description) {
		_template = template;
		String e = extension == null ? "" : extension.trim();
		if (e.startsWith("*"))
			e = e.substring(1);
		if (!e.isEmpty() && !e.startsWith("."))
			e = "." + e;
		_extension = e;
		_description = description;
	}

	public IlvFileDocumentTemplate getDocumentTemplate() {
		return _template;
	}

	/** The extension with its dot, for example ".ivl". */
	public String getExtension() {
		return _extension;
	}

	public String getDescription() {
		return _description;
	}

	public void setAccessMode(int mode) {
		_accessMode = mode;
	}

	public boolean isReadable() {
		return (_accessMode & READ_MODE) != 0;
	}

	public boolean isWritable() {
		return (_accessMode & WRITE_MODE) != 0;
	}

	public boolean accept(File file) {
		return file.isDirectory() || _extension.isEmpty()
				|| file.getName().toLowerCase().endsWith(_extension.toLowerCase());
	}

	public String toString() {
		return _description;
	}
}
