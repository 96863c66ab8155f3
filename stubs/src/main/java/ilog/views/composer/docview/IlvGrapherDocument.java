/* Stand-in for the host editor's grapher document: a manager document whose manager is a grapher. */
package ilog.views.composer.docview;

import ilog.views.IlvGrapher;
import ilog.views.IlvManager;

public class IlvGrapherDocument extends IlvManagerDocument {
	protected IlvManager createManager() {
		return new IlvGrapher();
	}

	public IlvGrapher getGrapher() {
		IlvManager manager = getManager();
		return manager instanceof IlvGrapher ? (IlvGrapher) manager : null;
	}

	/** Whether the graph layout may run on this document. */
	public boolean isGraphLayoutAllowed() {
		return getGrapher() != null;
	}
}
