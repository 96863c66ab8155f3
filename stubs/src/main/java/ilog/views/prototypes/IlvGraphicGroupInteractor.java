/* Stand-in for the prototype library's object interactor of graphic groups: passes the events over a graphic group
   to the object interactor of the element of the group under the mouse (such as the interactions of the group). */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

public class IlvGraphicGroupInteractor extends IlvObjectInteractor {
	public IlvGraphicGroupInteractor() {
	}

	public boolean processEvent(IlvGraphic obj, AWTEvent event, IlvObjectInteractorContext context) {
		if (!(obj instanceof IlvGraphicGroup) || !(event instanceof MouseEvent))
			return false;
		MouseEvent me = (MouseEvent) event;
		IlvTransformer t = context == null ? null : context.getTransformer();
		IlvPoint tp = new IlvPoint(me.getX(), me.getY());
		IlvPoint p = new IlvPoint(tp);
		if (t != null)
			t.inverse(p);
		IlvGraphicElement e = ((IlvGraphicGroup) obj).getElementAt(p, tp, t);
		if (e == null || e.getGraphic().getObjectInteractor() == null)
			return false;
		return e.getGraphic().getObjectInteractor().processEvent(e.getGraphic(), event, context);
	}
}
