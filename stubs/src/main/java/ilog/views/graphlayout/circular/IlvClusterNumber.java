/* Stand-in for the graph layout library's cluster identified by a number. */
package ilog.views.graphlayout.circular;

public class IlvClusterNumber extends IlvClusterId {
	private int _number;

	public IlvClusterNumber(int number) {
		_number = number;
	}

	public int getNumber() {
		return _number;
	}

	public boolean equals(Object o) {
		return o instanceof IlvClusterNumber && ((IlvClusterNumber) o)._number == _number;
	}

	public int hashCode() {
		return _number;
	}

	public String toString() {
		return String.valueOf(_number);
	}
}
