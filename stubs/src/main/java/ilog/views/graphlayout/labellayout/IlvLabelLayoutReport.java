/* Stand-in for the graph layout library's label layout report: result code and duration. */
package ilog.views.graphlayout.labellayout;

public class IlvLabelLayoutReport {
	public static final int INITIAL_CODE = 0;
	public static final int NO_LABELS = 1;
	public static final int NOT_NEEDED = 4;
	public static final int LAYOUT_DONE = 5;
	public static final int EXCEPTION = 10;

	private int _code = INITIAL_CODE;
	private long _layoutTime;

	public int getCode() {
		return _code;
	}

	public void setCode(int code) {
		_code = code;
	}

	public long getLayoutTime() {
		return _layoutTime;
	}

	public void setLayoutTime(long millis) {
		_layoutTime = millis;
	}
}
