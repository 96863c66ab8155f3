/* Stand-in for the host graphics library's factory of graphics made from a rectangle (used by the
   make-rectangle interactor). */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;

public interface IlvRectangularObjectFactory {
	/** A new graphic for rect (manager coordinates), or null to create nothing. */
	IlvGraphic createObject(IlvRect rect);
}
