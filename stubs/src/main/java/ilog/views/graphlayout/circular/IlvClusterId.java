/* Stand-in for the graph layout library's cluster identifier of the circular layout; two
   identifiers of the same kind and value are equal. */
package ilog.views.graphlayout.circular;

public abstract class IlvClusterId {
	public abstract boolean equals(Object o);

	public abstract int hashCode();

	public abstract String toString();
}
