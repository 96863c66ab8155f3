/* Stand-in for the host graphics library's interface of graphics that show a text label. */
package ilog.views;

public interface IlvLabelInterface {
	String getLabel();

	void setLabel(String label);
}
