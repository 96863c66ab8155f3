/* Stand-in for the graph layout library's report of the uniform length edges layout: iterations
   done and the largest node move of the last iteration. */
package ilog.views.graphlayout.uniformlengthedges;

import ilog.views.graphlayout.IlvGraphLayoutReport;

public class IlvUniformLengthEdgesLayoutReport extends IlvGraphLayoutReport {
	private int _iterations;
	private float _maxMove;

	public int getNumberOfIterations() {
		return _iterations;
	}

	public void setNumberOfIterations(int n) {
		_iterations = n;
	}

	public float getMaxMovePerIteration() {
		return _maxMove;
	}

	public void setMaxMovePerIteration(float move) {
		_maxMove = move;
	}
}
