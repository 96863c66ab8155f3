/* Stand-in for the prototype library's trigger behaviour: when its value is set, sets the target value of the group
   to the source expression (or to the value itself when there is no source). */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvTriggerBehavior extends IlvSingleBehavior {
	private String target;
	private String source;

	public IlvTriggerBehavior(String name, String target, String source) {
		super(name);
		this.target = target;
		this.source = source;
	}

	public IlvTriggerBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (isSet(target))
			group.set(target, isSet(source) ? eval(source, group) : value);
		return value;
	}
}
