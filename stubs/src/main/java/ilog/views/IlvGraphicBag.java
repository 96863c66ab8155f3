/* Stand-in for the host graphics library's container of graphic objects (managers and other bags). */
package ilog.views;

public interface IlvGraphicBag {
	void addObject(IlvGraphic obj, boolean redraw);

	void removeObject(IlvGraphic obj, boolean redraw);

	IlvGraphicEnumeration getObjects();

	int getCardinal();

	IlvGraphic getObject(String name);

	boolean setObjectName(IlvGraphic obj, String name);

	void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw);

	void reshapeObject(IlvGraphic obj, IlvRect newrect, boolean redraw);

	void moveObject(IlvGraphic obj, float x, float y, boolean redraw);

	void reDrawObj(IlvGraphic obj);

	IlvGraphicBag getGraphicBag();
}
