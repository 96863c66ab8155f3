/* Stand-in for the prototype library's group exception: thrown when an element path does not lead to an element of
   a group. */
package ilog.views.prototypes;

public class IlvGroupException extends Exception {
	public IlvGroupException(String message) {
		super(message);
	}
}
