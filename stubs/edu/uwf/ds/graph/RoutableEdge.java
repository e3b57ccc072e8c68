package edu.uwf.ds.graph;

import java.util.Vector;

/**
 * Stand-in for outside code that is not served: an edge object that takes the route
 * {@link AutoLayout} computes for its edge. Edge objects that do not implement it are left
 * alone.
 */
public interface RoutableEdge {
	/**
	 * Sets the route of the edge.
	 * @param points the bend points (java.awt.Point, absolute coordinates) from the source to
	 *        the target, the end points left out; empty for a straight line
	 * @param lineShape the line shape asked for: 1 straight, 2 polyline, 3 Bezier, 4 spline
	 */
	void setRoute(Vector points, int lineShape);
}
