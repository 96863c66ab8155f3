/* Stand-in for the prototype library's condition behaviour: when its value is set, evaluates the condition
   expression and sets the target value of the group to the "if true" expression, or to the "if false" one (left
   unchanged when that one is empty). */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvConditionBehavior extends IlvSingleBehavior {
	private String expression;
	private String target;
	private String ifTrue;
	private String ifFalse;

	public IlvConditionBehavior(String name, String expression, String target, String ifTrue, String ifFalse) {
		super(name);
		this.expression = expression;
		this.target = target;
		this.ifTrue = ifTrue;
		this.ifFalse = ifFalse;
	}

	public IlvConditionBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getIfTrue() {
		return ifTrue;
	}

	public void setIfTrue(String ifTrue) {
		this.ifTrue = ifTrue;
	}

	public String getIfFalse() {
		return ifFalse;
	}

	public void setIfFalse(String ifFalse) {
		this.ifFalse = ifFalse;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (!isSet(target))
			return value;
		String branch = truth(eval(expression, group)) ? ifTrue : ifFalse;
		if (isSet(branch))
			group.set(target, eval(branch, group));
		return value;
	}
}
