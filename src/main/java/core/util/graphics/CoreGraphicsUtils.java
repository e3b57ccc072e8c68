/*
 * Segment and point geometry for drawing: a padded rectangle around a segment, distances,
 * midpoints, and the selection colour.
 */
package core.util.graphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;

/**
 * Geometry helpers and the colour the program marks selections with.
 */
public class CoreGraphicsUtils {
	public static Color SELECTION_COLOR = new Color(51, 102, 255);

	/** The rectangle around the segment p1-p2 that reaches width on each side of it. */
	public static Polygon getBoundingPolygon(Point2D p1, Point2D p2, double width) {
		double dx = p2.getX() - p1.getX(), dy = p2.getY() - p1.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		// n is the unit normal scaled by width and e is the unit direction scaled by width, so the
		// rectangle also reaches width past each end; for p1 (0,0), p2 (10,0) and width 2 the
		// corners are (-2,2), (12,2), (12,-2), (-2,-2).
		double nx = len == 0 ? width : -dy / len * width, ny = len == 0 ? 0 : dx / len * width;
		double ex = len == 0 ? 0 : dx / len * width, ey = len == 0 ? width : dy / len * width;
		Polygon p = new Polygon();
		// If p1 equals p2, len is 0 and the four corners form a square of side 2·width centred on
		// the point.
		p.addPoint((int) Math.round(p1.getX() - ex + nx), (int) Math.round(p1.getY() - ey + ny));
		p.addPoint((int) Math.round(p2.getX() + ex + nx), (int) Math.round(p2.getY() + ey + ny));
		p.addPoint((int) Math.round(p2.getX() + ex - nx), (int) Math.round(p2.getY() + ey - ny));
		p.addPoint((int) Math.round(p1.getX() - ex - nx), (int) Math.round(p1.getY() - ey - ny));
		return p;
	}

	public static double distance(Point2D p1, Point2D p2) {
		return p1.distance(p2);
	}

	public static Point2D getMidPoint(Point p1, Point p2) {
		return new Point2D.Double((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
	}
}
