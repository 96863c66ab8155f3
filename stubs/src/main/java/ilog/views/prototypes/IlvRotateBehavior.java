/* Stand-in for the prototype library's rotate behaviour: while its value is true, rotates an element by angle
   degrees around (centerX, centerY) every period milliseconds (all four are expressions). */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvRotateBehavior extends IlvSingleBehavior {
	private String elementName;
	private String centerX;
	private String centerY;
	private String angle;
	private String period;

	public IlvRotateBehavior(String name, String elementName, String centerX, String centerY, String angle,
			String period) {
		super(name);
		this.elementName = elementName;
		this.centerX = centerX;
		this.centerY = centerY;
		this.angle = angle;
		this.period = period;
	}

	public IlvRotateBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getCenterX() {
		return centerX;
	}

	public void setCenterX(String centerX) {
		this.centerX = centerX;
	}

	public String getCenterY() {
		return centerY;
	}

	public void setCenterY(String centerY) {
		this.centerY = centerY;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		IlvGroupElement element = element(group, elementName);
		if (truth(value)) {
			if (!isTimerRunning())
				startTimer(group, period, e -> {
					try {
						transform(element, rotation(number(centerX, group, 0), number(centerY, group, 0),
								number(angle, group, 0)));
					} catch (IlvValueException ex) {
						stopTimer();
						IlvGroup.message(ex.getMessage());
					}
				});
		} else
			stopTimer();
		return value;
	}
}
