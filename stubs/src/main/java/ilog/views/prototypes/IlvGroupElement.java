/* Stand-in for the prototype library's group element: something a group holds (a graphic element, a group, a value
   source). It has a name, a parent group, named values read and set by name, and subscriptions: when a value of
   this element changes, each subscribed target gets the value under its own name. */
package ilog.views.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvPersistentObject;

public interface IlvGroupElement extends IlvPersistentObject {
	String getName();

	void setName(String name);

	IlvGroup getParent();

	Object get(String name) throws IlvValueException;

	void set(String name, Object value) throws IlvValueException;

	/** The names of the values of this element; sorted when sorted is true. */
	String[] getValueNames(boolean sorted) throws IlvValueException;

	/** True if a change of the value name is sent to the subscribers. */
	boolean isOutput(String name);

	IlvRect boundingBox(IlvTransformer t);

	/** Moves the element so that the top left corner of its bounding box is at (x, y). */
	void move(float x, float y);

	IlvGroupElement copy() throws IlvValueException;

	/** The dotted path of this element from group (one of its ancestors). */
	String getRelativePath(IlvGroup group) throws IlvGroupException;

	/** Visits this element (and, for a group, its elements); false if a visit returned false. */
	boolean traverse(IlvGroupTraverser traverser);

	/** From now on, a change of sourceValue sets targetValue of target. */
	void subscribe(IlvGroupElement target, String sourceValue, String targetValue);

	/** Removes the matching subscriptions to target; a null value matches any. */
	void unsubscribe(IlvGroupElement target, String sourceValue, String targetValue);

	/** The subscriptions to target as pairs: source value, target value, source value... */
	String[] getSubscriptionValues(IlvGroupElement target);

	/** The elements this one has subscriptions to. */
	IlvGroupElement[] getSubscribers();
}
