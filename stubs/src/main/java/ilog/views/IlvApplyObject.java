/* Stand-in for the host graphics library's callback applied to a graphic by its bag (applyToObject). */
package ilog.views;

public interface IlvApplyObject {
	void apply(IlvGraphic obj, Object arg);
}
