/* Stand-in for the prototype library's file value exception: reading a file succeeded, but some values read could
   not be set; they are listed. */
package ilog.views.prototypes;

import ilog.views.io.IlvReadFileException;

public class IlvFileValueException extends IlvReadFileException {
	private final IlvValueException[] exceptions;

	public IlvFileValueException(String message, IlvValueException[] exceptions) {
		super(message);
		this.exceptions = exceptions;
	}

	public IlvValueException[] getValueExceptions() {
		return exceptions;
	}
}
