/* Stand-in for the graph layout library's layout report: result code, duration and progress of
   the last run of a layout. */
package ilog.views.graphlayout;

public class IlvGraphLayoutReport {
	public static final int INITIAL_CODE = 0;
	public static final int EMPTY_GRAPH = 1;
	public static final int NOT_NEEDED = 4;
	public static final int LAYOUT_DONE = 5;
	public static final int STOPPED_AND_VALID = 6;
	public static final int STOPPED_AND_INVALID = 7;
	public static final int LAYOUT_STARTED = 8;
	public static final int LAYOUT_FINISHED = 9;
	public static final int EXCEPTION = 10;

	private int _code = INITIAL_CODE;
	private long _layoutTime;
	private int _percentage;

	public int getCode() {
		return _code;
	}

	public void setCode(int code) {
		_code = code;
	}

	/** Duration of the run in milliseconds. */
	public long getLayoutTime() {
		return _layoutTime;
	}

	public void setLayoutTime(long millis) {
		_layoutTime = millis;
	}

	public int getPercentageComplete() {
		return _percentage;
	}

	public void setPercentageComplete(int percentage) {
		_percentage = Math.max(0, Math.min(100, percentage));
	}

	public String codeToString(int code) {
		switch (code) {
		case INITIAL_CODE:
			return "INITIAL_CODE";
		case EMPTY_GRAPH:
			return "EMPTY_GRAPH";
		case NOT_NEEDED:
			return "NOT_NEEDED";
		case LAYOUT_DONE:
			return "LAYOUT_DONE";
		case STOPPED_AND_VALID:
			return "STOPPED_AND_VALID";
		case STOPPED_AND_INVALID:
			return "STOPPED_AND_INVALID";
		case LAYOUT_STARTED:
			return "LAYOUT_STARTED";
		case LAYOUT_FINISHED:
			return "LAYOUT_FINISHED";
		case EXCEPTION:
			return "EXCEPTION";
		default:
			return "UNKNOWN_CODE(" + code + ")";
		}
	}
}
