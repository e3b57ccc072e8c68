package nlk.base;

import java.awt.Point;

/**
 * A point of the map model (e.g. a control point of a connection).
 */
public class ExtPoint extends Point {
	private static final long serialVersionUID = 1L;

	public ExtPoint() {
	}

	public ExtPoint(int x, int y) {
		super(x, y);
	}

	/**
	 * This copies p's coordinates. Later changes to p do not reach this point.
	 */
	public ExtPoint(Point p) {
		super(p);
	}
}
