/* Stand-in for the prototype library's event behaviour (an interaction): while its group lives in a manager, an
   input event of the given id (0: any) over the element, accepted by the filter expression, sets the value of the
   behaviour to the data expression. The expressions may use the event variables (eventX, eventY, clickCount,
   eventID, button1Down, controlDown, MOUSE_PRESSED...). */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class IlvEventBehavior extends IlvSingleBehavior {
	static final Dispatcher DISPATCHER = new Dispatcher();

	private String elementName;
	private int eventID;
	private String filterExpression;
	private String dataExpression;

	public IlvEventBehavior(String name, String elementName, int eventID, String filterExpression,
			String dataExpression) {
		super(name);
		this.elementName = elementName;
		this.eventID = eventID;
		this.filterExpression = filterExpression;
		this.dataExpression = dataExpression;
	}

	public IlvEventBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/** The AWT id of the event (0 for any input event). */
	public int getEventID() {
		return eventID;
	}

	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public String getFilterExpression() {
		return filterExpression;
	}

	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}

	public String getDataExpression() {
		return dataExpression;
	}

	public void setDataExpression(String dataExpression) {
		this.dataExpression = dataExpression;
	}

	public boolean isWritable() {
		return false;
	}

	void attach(IlvGroup group) {
		listen(group, elementName, true);
	}

	void detach(IlvGroup group) {
		listen(group, elementName, false);
	}

	/** Sets the value of this behaviour if event, over element, is one it waits for. */
	boolean handle(IlvGroup group, IlvGraphicElement element, AWTEvent event, IlvTransformer t) {
		if (eventID != 0 && event.getID() != eventID || !isElement(group, elementName, element))
			return false;
		Map<String, Object> vars = variables(event);
		try {
			if (isSet(filterExpression) && !truth(Expression.eval(filterExpression, group, vars)))
				return false;
			Object data = isSet(dataExpression) ? Expression.eval(dataExpression, group, vars) : Boolean.TRUE;
			group.set(getName(), data);
			return true;
		} catch (IlvValueException e) {
			IlvGroup.message(e.getMessage());
			return false;
		}
	}

	private static Map<String, Object> variables(AWTEvent event) {
		Map<String, Object> v = new HashMap<>();
		int modifiers = event instanceof InputEvent ? ((InputEvent) event).getModifiersEx() : 0;
		v.put("button1Down", Boolean.valueOf((modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0));
		v.put("button2Down", Boolean.valueOf((modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0));
		v.put("button3Down", Boolean.valueOf((modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0));
		v.put("altDown", Boolean.valueOf((modifiers & InputEvent.ALT_DOWN_MASK) != 0));
		v.put("altGraphDown", Boolean.valueOf((modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0));
		v.put("controlDown", Boolean.valueOf((modifiers & InputEvent.CTRL_DOWN_MASK) != 0));
		v.put("metaDown", Boolean.valueOf((modifiers & InputEvent.META_DOWN_MASK) != 0));
		v.put("shiftDown", Boolean.valueOf((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0));
		v.put("eventModifiers", Integer.valueOf(modifiers));
		v.put("eventID", Integer.valueOf(event.getID()));
		if (event instanceof MouseEvent) {
			MouseEvent m = (MouseEvent) event;
			v.put("eventX", Integer.valueOf(m.getX()));
			v.put("eventY", Integer.valueOf(m.getY()));
			v.put("clickCount", Integer.valueOf(m.getClickCount()));
		}
		if (event instanceof KeyEvent)
			v.put("eventKey", Integer.valueOf(((KeyEvent) event).getKeyCode()));
		v.put("KEY_PRESSED", Integer.valueOf(KeyEvent.KEY_PRESSED));
		v.put("KEY_RELEASED", Integer.valueOf(KeyEvent.KEY_RELEASED));
		v.put("KEY_TYPED", Integer.valueOf(KeyEvent.KEY_TYPED));
		v.put("MOUSE_CLICKED", Integer.valueOf(MouseEvent.MOUSE_CLICKED));
		v.put("MOUSE_DRAGGED", Integer.valueOf(MouseEvent.MOUSE_DRAGGED));
		v.put("MOUSE_MOVED", Integer.valueOf(MouseEvent.MOUSE_MOVED));
		v.put("MOUSE_PRESSED", Integer.valueOf(MouseEvent.MOUSE_PRESSED));
		v.put("MOUSE_RELEASED", Integer.valueOf(MouseEvent.MOUSE_RELEASED));
		return v;
	}

	/** The object interactor given to the graphics that behaviours listen to (events, drags). */
	static final class Dispatcher extends IlvObjectInteractor {
		public boolean processEvent(IlvGraphic obj, AWTEvent event, IlvObjectInteractorContext context) {
			IlvGraphicElement element = IlvGraphicElement.getElement(obj);
			boolean used = false;
			for (IlvGroup g = element == null ? null : element.getParent(); g != null; g = g.getParent()) {
				for (Enumeration<IlvBehavior> e = g.getBehaviors(); e.hasMoreElements();) {
					IlvBehavior b = e.nextElement();
					if (b instanceof IlvSingleBehavior
							&& ((IlvSingleBehavior) b).handle(g, element, event, context == null ? null : context.getTransformer()))
						used = true;
				}
			}
			return used;
		}
	}
}
