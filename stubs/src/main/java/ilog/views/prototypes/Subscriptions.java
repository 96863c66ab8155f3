/* Part of the prototype library stand-in: the subscriptions of one group element (target, source value, target
   value) and their delivery. */
package ilog.views.prototypes;

import java.util.ArrayList;
import java.util.List;

final class Subscriptions {
	static final class Entry {
		final IlvGroupElement target;
		final String sourceValue, targetValue;

		Entry(IlvGroupElement target, String sourceValue, String targetValue) {
			this.target = target;
			this.sourceValue = sourceValue;
			this.targetValue = targetValue;
		}
	}

	final List<Entry> entries = new ArrayList<>();

	void add(IlvGroupElement target, String sourceValue, String targetValue) {
		for (Entry e : entries)
			if (e.target == target && e.sourceValue.equals(sourceValue) && e.targetValue.equals(targetValue))
				return;
		entries.add(new Entry(target, sourceValue, targetValue));
	}

	void remove(IlvGroupElement target, String sourceValue, String targetValue) {
		entries.removeIf(e -> e.target == target && (sourceValue == null || e.sourceValue.equals(sourceValue))
				&& (targetValue == null || e.targetValue.equals(targetValue)));
	}

	String[] values(IlvGroupElement target) {
		ArrayList<String> r = new ArrayList<>();
		for (Entry e : entries)
			if (e.target == target) {
				r.add(e.sourceValue);
				r.add(e.targetValue);
			}
		return r.toArray(new String[0]);
	}

	IlvGroupElement[] subscribers() {
		ArrayList<IlvGroupElement> r = new ArrayList<>();
		for (Entry e : entries)
			if (!r.contains(e.target))
				r.add(e.target);
		return r.toArray(new IlvGroupElement[0]);
	}

	/** Sets the subscribed target values after sourceValue became value. */
	void deliver(String sourceValue, Object value) throws IlvValueException {
		IlvValueException failure = null;
		for (Entry e : new ArrayList<>(entries))
			if (e.sourceValue.equals(sourceValue)) {
				try {
					e.target.set(e.targetValue, value);
				} catch (IlvValueException ex) {
					if (failure == null)
						failure = new IlvValueException("Cannot set subscribed values of " + sourceValue);
					failure.addTargetException(ex);
				}
			}
		if (failure != null)
			throw failure;
	}
}
