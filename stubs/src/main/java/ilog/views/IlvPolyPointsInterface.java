/* Stand-in for the host graphics library's interface of graphics made of a sequence of points (polylines, links). */
package ilog.views;

public interface IlvPolyPointsInterface {
	int getPointsCardinal();

	IlvPoint getPointAt(int index, IlvTransformer t);

	IlvPoint[] getPoints(IlvTransformer t);

	void movePoint(int index, float x, float y, IlvTransformer t);
}
