package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The drawing of a connection: a line from a connection point of the first node to one of the
 * second node through the control points. line.style: 1 straight, 2 curve with one control
 * point, 3 curve with two, 4 straight segments through the control points, 5 smooth curve
 * through them. direction: 1 no arrow heads, 2 an arrow head at the second node, 3 an arrow
 * head only where the second node is a concept; a bidirectional connection gets one at the
 * first node too. Connection point 0 means the point where the line leaves the node's box.
 */
public class GraphicalConnection extends GraphicalEntity {
	private static final long serialVersionUID = 1L;

	public static final int STYLE_STRAIGHT = 1, STYLE_CURVE_1 = 2, STYLE_CURVE_2 = 3, STYLE_POLYLINE = 4, STYLE_SPLINE = 5;
	public static final int DIRECTION_NONE = 1, DIRECTION_ARROW = 2, DIRECTION_ARROW_TO_CONCEPTS = 3;
	/** How near (in map units) a click must be to the line or to a control point. */
	public static final int HIT_DISTANCE = 4;

	private GraphicalNode _firstNode;
	private GraphicalNode _secondNode;
	private int _firstPos;
	private int _secondPos;
	/**
	 * These hold ExtPoint values in map coordinates. The methods number them from 1.
	 */
	private Vector _controlPoints = new Vector();

	public GraphicalConnection(Connection c) {
		super(c);
	}

	public Connection getConnectionRef() {
		return (Connection) getEntityRef();
	}

	public GraphicalNode getFirstGraphicalNodeRef() {
		return _firstNode;
	}

	public void setFirstGraphicalNodeRef(GraphicalNode gn) {
		_firstNode = gn;
	}

	public GraphicalNode getSecondGraphicalNodeRef() {
		return _secondNode;
	}

	public void setSecondGraphicalNodeRef(GraphicalNode gn) {
		_secondNode = gn;
	}

	public int getFirstNodeConnectionPointPos() {
		return _firstPos;
	}

	public void setFirstNodeConnectionPointPos(int pos) {
		_firstPos = pos;
	}

	public int getSecondNodeConnectionPointPos() {
		return _secondPos;
	}

	public void setSecondNodeConnectionPointPos(int pos) {
		_secondPos = pos;
	}

	// control points, numbered from 1 (0 is the start of the line)

	public void addControlPointRef(ExtPoint p) {
		_controlPoints.addElement(p);
	}

	/** Inserts p as control point index (1 = first). */
	public void insertControlPointRef(int index, ExtPoint p) {
		// The index is clamped. With 3 points, index 10 appends and index 0 or below inserts at
		// the front.
		_controlPoints.insertElementAt(p, Math.max(0, Math.min(index - 1, _controlPoints.size())));
	}

	/** Removes control point index (1 = first) and returns it, or null. */
	public ExtPoint removeControlPointRef(int index) {
		if (index < 1 || index > _controlPoints.size())
			return null;
		ExtPoint p = (ExtPoint) _controlPoints.elementAt(index - 1);
		_controlPoints.removeElementAt(index - 1);
		return p;
	}

	public ExtPoint getControlPointRef(int index) {
		return (index < 1 || index > _controlPoints.size()) ? null : (ExtPoint) _controlPoints.elementAt(index - 1);
	}

	public int getNumControlPoints() {
		return _controlPoints.size();
	}

	public Enumeration getControlPointRefs() {
		// The vector is copied but the points are shared, so moving a returned point moves the
		// stored one.
		return ((Vector) _controlPoints.clone()).elements();
	}

	public int getLineStyle(DrawingContext dc) {
		return getIntStyle(dc, "line.style", STYLE_STRAIGHT);
	}

	/**
	 * All points of the line as Point2D: the start on the first node, the control points (for
	 * the curve styles 2 and 3, computed ones when too few are set) and the end on the second
	 * node. They are added to v when it is given; the vector is returned.
	 */
	public Vector getAllCtrlPts(DrawingContext dc, Vector v) {
		if (v == null)
			v = new Vector();
		Vector mid = new Vector();
		for (int i = 0; i < _controlPoints.size(); i++)
			mid.addElement(new Point((Point) _controlPoints.elementAt(i)));
		// Without control points, each end aims at the other node's label centre. Otherwise it
		// aims at the nearest control point.
		Point aim1 = mid.isEmpty() ? centre(dc, _secondNode) : (Point) mid.firstElement();
		Point aim2 = mid.isEmpty() ? centre(dc, _firstNode) : (Point) mid.lastElement();
		Point start = endPoint(dc, _firstNode, _firstPos, aim1);
		Point end = endPoint(dc, _secondNode, _secondPos, aim2);
		int style = getLineStyle(dc);
		// For style 3 with no control points, start (0,0) and end (90,30), integer division gives
		// (30,10) and (60,20). Surplus control points are kept.
		int want = style == STYLE_CURVE_1 ? 1 : style == STYLE_CURVE_2 ? 2 : 0;
		while (mid.size() < want) {
			// spread the missing points evenly between start and end
			int k = mid.size() + 1;
			mid.addElement(new Point(start.x + (end.x - start.x) * k / (want + 1), start.y + (end.y - start.y) * k / (want + 1)));
		}
		v.addElement(start);
		v.addAll(mid);
		v.addElement(end);
		return v;
	}

	private static Point centre(DrawingContext dc, GraphicalNode gn) {
		// A missing node counts as the point (0,0).
		if (gn == null)
			return new Point();
		Rectangle r = gn.getLabelBounds(dc);
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	private static Point endPoint(DrawingContext dc, GraphicalNode gn, int pos, Point aim) {
		// With no node, the line ends at the aim point itself.
		if (gn == null)
			return new Point(aim);
		// Positions 1 to NUM_CONNECTION_POINTS pick a fixed point of the node. 0 or any other
		// value uses the border point towards aim.
		if (pos >= 1 && pos <= GraphicalNode.NUM_CONNECTION_POINTS)
			return gn.getConnectionPoint(dc, pos);
		return gn.getBorderPointTowards(dc, aim);
	}

	/** The path through the points for the line style. */
	protected GeneralPath getPath(DrawingContext dc, Vector pts) {
		GeneralPath path = new GeneralPath();
		Point2D p0 = (Point2D) pts.firstElement();
		path.moveTo((float) p0.getX(), (float) p0.getY());
		int style = getLineStyle(dc);
		int n = pts.size();
		// A curve style is drawn as a curve only with exactly its number of points. Otherwise
		// straight segments through all points are drawn.
		if (style == STYLE_CURVE_1 && n == 3) {
			Point2D c = (Point2D) pts.elementAt(1), e = (Point2D) pts.elementAt(2);
			path.quadTo((float) c.getX(), (float) c.getY(), (float) e.getX(), (float) e.getY());
		} else if (style == STYLE_CURVE_2 && n == 4) {
			Point2D c1 = (Point2D) pts.elementAt(1), c2 = (Point2D) pts.elementAt(2), e = (Point2D) pts.elementAt(3);
			path.curveTo((float) c1.getX(), (float) c1.getY(), (float) c2.getX(), (float) c2.getY(), (float) e.getX(), (float) e.getY());
		} else if (style == STYLE_SPLINE && n > 2) {
			// quadratic pieces through the midpoints, using each inner point as control
			for (int i = 1; i < n - 1; i++) {
				Point2D c = (Point2D) pts.elementAt(i), nx = (Point2D) pts.elementAt(i + 1);
				// For points P0 to P3, this draws a quad via P1 to the midpoint of P1 and P2, then
				// a quad via P2 ending on P3.
				double ex = i == n - 2 ? nx.getX() : (c.getX() + nx.getX()) / 2;
				double ey = i == n - 2 ? nx.getY() : (c.getY() + nx.getY()) / 2;
				path.quadTo((float) c.getX(), (float) c.getY(), (float) ex, (float) ey);
			}
		} else {
			// The straight style draws one line from start to end and ignores the control points.
			for (int i = (style == STYLE_STRAIGHT ? n - 1 : 1); i < n; i++) {
				Point2D p = (Point2D) pts.elementAt(i);
				path.lineTo((float) p.getX(), (float) p.getY());
			}
		}
		return path;
	}

	public Rectangle getBounds(DrawingContext dc) {
		Vector pts = getAllCtrlPts(dc, null);
		Rectangle r = getPath(dc, pts).getBounds();
		for (int i = 0; i < pts.size(); i++) {
			Point2D p = (Point2D) pts.elementAt(i);
			// Every point is added, so control points off a curve stay inside the bounds.
			r.add(p);
		}
		// Growing by HIT_DISTANCE keeps the whole clickable area inside the bounds.
		r.grow(HIT_DISTANCE, HIT_DISTANCE);
		return r;
	}

	/** True if (x,y) is within HIT_DISTANCE (plus half the line width) of the line. */
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		Vector pts = getAllCtrlPts(dc, null);
		// Thickness 3 gives a tolerance of 4 + 1.5 = 5.5.
		double tol = HIT_DISTANCE + getIntStyle(dc, "line.thickness", 1) / 2.0;
		double[] c = new double[6];
		double lx = 0, ly = 0;
		// Flattening with flatness 1.0 turns curves into line segments. lx and ly keep the
		// previous end, so each segment is measured from it.
		for (java.awt.geom.PathIterator it = getPath(dc, pts).getPathIterator(null, 1.0); !it.isDone(); it.next()) {
			int t = it.currentSegment(c);
			if (t == java.awt.geom.PathIterator.SEG_LINETO && Line2D.ptSegDist(lx, ly, c[0], c[1], x, y) <= tol)
				return true;
			lx = c[0];
			ly = c[1];
		}
		return false;
	}

	/** The index in getAllCtrlPts of the point within HIT_DISTANCE of (x,y), or -1. */
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y) {
		Vector pts = getAllCtrlPts(dc, null);
		for (int i = 0; i < pts.size(); i++)
			if (((Point2D) pts.elementAt(i)).distance(x, y) <= HIT_DISTANCE + 1)
				return i;
		return -1;
	}

	public void drawEntity(DrawingContext dc) {
		Graphics2D g = dc.graphics;
		if (g == null || _firstNode == null || _secondNode == null)
			return;
		Color lc = getColorStyle(dc, "line.color", Color.black);
		// A null colour means no line is drawn.
		if (lc == null)
			return;
		Vector pts = getAllCtrlPts(dc, null);
		g.setColor(lc);
		g.setStroke(getStrokeStyle(dc));
		g.draw(getPath(dc, pts));
		int dir = getIntStyle(dc, "direction", DIRECTION_NONE);
		boolean arrow = dir == DIRECTION_ARROW || (dir == DIRECTION_ARROW_TO_CONCEPTS && _secondNode instanceof GraphicalConcept);
		if (!arrow)
			return;
		// Arrow heads use a thin solid stroke, whatever the line's width or dash.
		g.setStroke(new java.awt.BasicStroke(1));
		int n = pts.size();
		// pts always holds at least the start and the end, so n - 2 is valid. The head follows the
		// last segment.
		drawArrowHead(dc, g, (Point2D) pts.elementAt(n - 2), (Point2D) pts.elementAt(n - 1));
		if (getConnectionRef() != null && getConnectionRef().isBidirectional())
			drawArrowHead(dc, g, (Point2D) pts.elementAt(1), (Point2D) pts.elementAt(0));
	}

	/** A filled arrow head at tip, pointing away from from. */
	protected void drawArrowHead(DrawingContext dc, Graphics2D g, Point2D from, Point2D tip) {
		double a = Math.atan2(tip.getY() - from.getY(), tip.getX() - from.getX());
		// Thickness 1 gives a head 10 long, spread 22.5 degrees to each side.
		double len = 8 + 2 * getIntStyle(dc, "line.thickness", 1), spread = Math.PI / 8;
		GeneralPath head = new GeneralPath();
		head.moveTo((float) tip.getX(), (float) tip.getY());
		head.lineTo((float) (tip.getX() - len * Math.cos(a - spread)), (float) (tip.getY() - len * Math.sin(a - spread)));
		head.lineTo((float) (tip.getX() - len * Math.cos(a + spread)), (float) (tip.getY() - len * Math.sin(a + spread)));
		head.closePath();
		g.fill(head);
	}

	protected void copyReferences(GraphicalEntity copy, Hashtable copies) {
		GraphicalConnection c = (GraphicalConnection) copy;
		c._firstNode = (GraphicalNode) Entity.mapped(_firstNode, copies);
		c._secondNode = (GraphicalNode) Entity.mapped(_secondNode, copies);
		// Control points are fresh copies, so editing the copy's line leaves the original alone.
		c._controlPoints = new Vector();
		for (int i = 0; i < _controlPoints.size(); i++)
			c._controlPoints.addElement(new ExtPoint((Point) _controlPoints.elementAt(i)));
	}

	public static void addDefaultStyles(StyleSheet ss) {
		putDefaults(ss, "nlk.base.graphicalconnection", new Object[] {
			"line.color", new ExtColor(0, 0, 0),
			"line.thickness", new Integer(1),
			"line.type", new Integer(LINE_SOLID),
			"line.style", new Integer(STYLE_STRAIGHT),
			"direction", new Integer(DIRECTION_ARROW_TO_CONCEPTS),
		});
	}
}
