/* Stand-in for the prototype library's output behaviour: marks a value of its group as output (bound): each change
   of the value is sent to the subscribers of the group. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvOutputBehavior extends IlvSingleBehavior {
	public IlvOutputBehavior(String name) {
		super(name);
	}

	public IlvOutputBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public boolean isOutput() {
		return true;
	}

	public boolean isWritable() {
		return false;
	}
}
