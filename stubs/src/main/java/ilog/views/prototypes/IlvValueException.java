/* Stand-in for the prototype library's value exception: thrown when a value of a group element cannot be read or
   set; it may carry the exceptions that caused it. */
package ilog.views.prototypes;

import java.util.Enumeration;
import java.util.Vector;

public class IlvValueException extends Exception {
	private Vector<Exception> targets;

	public IlvValueException() {
	}

	public IlvValueException(String message) {
		super(message);
	}

	public IlvValueException(String message, Exception target) {
		super(message);
		addTargetException(target);
	}

	void addTargetException(Exception e) {
		if (targets == null)
			targets = new Vector<>();
		targets.addElement(e);
	}

	/** The exceptions that caused this one, or null. */
	public Enumeration<Exception> getTargetExceptions() {
		return targets == null ? null : targets.elements();
	}
}
