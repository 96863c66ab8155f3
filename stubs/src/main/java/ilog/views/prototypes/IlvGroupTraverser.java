/* Stand-in for the prototype library's group traverser: visited before and after the elements of each group; false
   from either method stops the traversal. */
package ilog.views.prototypes;

public interface IlvGroupTraverser {
	boolean preOrder(IlvGroupElement element);

	boolean postOrder(IlvGroupElement element);
}
