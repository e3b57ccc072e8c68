package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;
import edu.uwf.ds.graph.RoutableEdge;

import java.awt.Point;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtPoint;
import nlk.base.GraphicalConnection;

/**
 * How one graphical connection is drawn in a layout: its control points (ExtPoints, map
 * coordinates), its saved coordinates (the connection point positions on its first and second
 * node, Integers, 0 = automatic) and its line style (GraphicalConnection.STYLE_*). As the edge
 * object of a layout graph it takes the route AutoLayout computes.
 */
public class RestoreInfoEdge implements RoutableEdge, Serializable {
	private static final long serialVersionUID = 1L;

	protected GraphicalConnection _gc;
	protected Vector _points = new Vector();
	protected Vector _savedCoordinates = new Vector();
	protected Integer _style;

	/** The connection as it is drawn now. */
	public RestoreInfoEdge(GraphicalConnection gc) {
		_gc = gc;
		for (Enumeration e = gc.getControlPointRefs(); e.hasMoreElements();)
			_points.addElement(new ExtPoint((Point) e.nextElement()));
		// The order matters: the first node's position, then the second's.
		_savedCoordinates.addElement(Integer.valueOf(gc.getFirstNodeConnectionPointPos()));
		_savedCoordinates.addElement(Integer.valueOf(gc.getSecondNodeConnectionPointPos()));
		_style = Integer.valueOf(gc.getLineStyle(null));
	}

	public RestoreInfoEdge(GraphicalConnection gc, Vector points, Vector savedCoordinates, Integer style) {
		_gc = gc;
		// Null vectors become empty and a null style becomes straight. Given vectors are not
		// copied, so translateEdge moves the caller's points too.
		_points = (points == null) ? new Vector() : points;
		_savedCoordinates = (savedCoordinates == null) ? new Vector() : savedCoordinates;
		_style = (style == null) ? Integer.valueOf(GraphicalConnection.STYLE_STRAIGHT) : style;
	}

	public GraphicalConnection getGraphicalConnection() {
		return _gc;
	}

	public Enumeration getPoints() {
		return _points.elements();
	}

	public Enumeration getSavedCoordinates() {
		return _savedCoordinates.elements();
	}

	public Integer getStyle() {
		return _style;
	}

	/** Sets the line style (GraphicalConnection.STYLE_*). */
	public void setEdgeType(int style) {
		_style = Integer.valueOf(style);
	}

	public void clearTrajectoryPoints() {
		_points.removeAllElements();
	}

	/** Moves every control point by (dx,dy). */
	public void translateEdge(int dx, int dy) {
		for (int i = 0; i < _points.size(); i++)
			((Point) _points.elementAt(i)).translate(dx, dy);
	}

	/**
	 * Takes a route from AutoLayout: the bend points become the control points, the line shape
	 * (1 straight, 2 polyline, 3 Bezier, 4 spline) the line style, and both ends attach
	 * automatically.
	 */
	public void setRoute(Vector points, int lineShape) {
		// A new vector rather than a cleared one, so a vector given to the constructor is left
		// alone. Null points give no bends.
		_points = new Vector();
		for (int i = 0; points != null && i < points.size(); i++)
			_points.addElement(new ExtPoint((Point) points.elementAt(i)));
		_savedCoordinates = new Vector();
		// 0 = automatic for both ends, which replaces any saved positions.
		_savedCoordinates.addElement(Integer.valueOf(0));
		_savedCoordinates.addElement(Integer.valueOf(0));
		_style = Integer.valueOf(lineStyleFor(lineShape, _points.size()));
	}

	/** The GraphicalConnection line style for a layout line shape with n bend points. */
	public static int lineStyleFor(int lineShape, int n) {
		switch (lineShape) {
		case AutolayoutParameters.STRAIGHT:
			return GraphicalConnection.STYLE_STRAIGHT;
		case AutolayoutParameters.BEZIER:
			// 0 or 1 bend gives CURVE_1, 2 gives CURVE_2, 3 or more give a spline (4 bends:
			// spline).
			return n <= 1 ? GraphicalConnection.STYLE_CURVE_1 : n == 2 ? GraphicalConnection.STYLE_CURVE_2 : GraphicalConnection.STYLE_SPLINE;
		case AutolayoutParameters.SPLINE:
			return GraphicalConnection.STYLE_SPLINE;
		// POLYLINE and any unknown shape value both give a polyline.
		default:
			return GraphicalConnection.STYLE_POLYLINE;
		}
	}
}
