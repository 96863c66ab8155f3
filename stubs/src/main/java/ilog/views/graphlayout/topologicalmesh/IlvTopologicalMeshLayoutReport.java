/* Stand-in for the graph layout library's report of the topological mesh layout: the topological
   step (search of the exterior cycle, with link crossings as cost) and the node placement step. */
package ilog.views.graphlayout.topologicalmesh;

import ilog.views.graphlayout.IlvGraphLayoutReport;

public class IlvTopologicalMeshLayoutReport extends IlvGraphLayoutReport {
	private int _optimizationIterations;
	private long _optimizationTime;
	private int _initialCost;
	private int _finalCost;
	private int _currentCost;
	private int _currentBestCost;
	private int _placementIterations;
	private long _placementTime;

	public int getNumberOfOptimizationIterations() {
		return _optimizationIterations;
	}

	public void setNumberOfOptimizationIterations(int n) {
		_optimizationIterations = n;
	}

	public long getOptimizationTime() {
		return _optimizationTime;
	}

	public void setOptimizationTime(long millis) {
		_optimizationTime = millis;
	}

	public int getInitialCost() {
		return _initialCost;
	}

	public void setInitialCost(int cost) {
		_initialCost = cost;
	}

	public int getFinalCost() {
		return _finalCost;
	}

	public void setFinalCost(int cost) {
		_finalCost = cost;
	}

	public int getCurrentCost() {
		return _currentCost;
	}

	public void setCurrentCost(int cost) {
		_currentCost = cost;
	}

	public int getCurrentBestCost() {
		return _currentBestCost;
	}

	public void setCurrentBestCost(int cost) {
		_currentBestCost = cost;
	}

	public int getNumberOfNodesPlacementIterations() {
		return _placementIterations;
	}

	public void setNumberOfNodesPlacementIterations(int n) {
		_placementIterations = n;
	}

	public long getNodesPlacementTime() {
		return _placementTime;
	}

	public void setNodesPlacementTime(long millis) {
		_placementTime = millis;
	}
}
