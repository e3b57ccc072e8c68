package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.util.nodeTextHandlers.MathMLDrawHandler;
import nlk.util.nodeTextHandlers.NodeTextDrawHandler;
import nlk.util.nodeTextHandlers.TextDrawHandler;

/**
 * The drawing of a node: a box centred at (x,y) holding the label, its shape from border.shape
 * (1 rectangle, 2 rounded rectangle, 3 oval, other: no border), sized to the text plus the
 * insets or to a width and height set on it. A big node that is expanded is drawn as a frame
 * around its nested nodes. Connection points 1 to 8 go clockwise round the box from the
 * top-left corner; point 0 is the centre.
 */
public class GraphicalNode extends GraphicalEntity {
	private static final long serialVersionUID = 1L;

	public static final int SHAPE_RECTANGLE = 1, SHAPE_ROUNDED_RECTANGLE = 2, SHAPE_OVAL = 3;
	public static final int NUM_CONNECTION_POINTS = 8;
	/** Side of the small square buttons (big-node expand/shrink, shortcut). */
	public static final int BUTTON_SIZE = 9;

	private int _x;
	private int _y;
	private int _width;		// set explicitly, 0 = from the text
	private int _height;
	private boolean _expanded = true;
	/**
	 * Transient and 0 until computeGraphicalData runs, so getWidth and getHeight fall back to the
	 * set size.
	 */
	private transient int _cw;	// computed size
	private transient int _ch;
	private transient NodeTextDrawHandler _drawHandler;

	protected GraphicalNode(Node n) {
		super(n);
	}

	public Node getNodeRef() {
		return (Node) getEntityRef();
	}

	public String getNodeLabel() {
		return getNodeRef() == null ? "" : getNodeRef().getLabel();
	}

	public int getX() {
		return _x;
	}

	public void setX(int x) {
		_x = x;
	}

	public int getY() {
		return _y;
	}

	public void setY(int y) {
		_y = y;
	}

	/** The width drawn (the one set, or the one computed from the text once drawn or measured). */
	public int getWidth() {
		return _cw > 0 ? _cw : _width;
	}

	public void setWidth(int w) {
		_width = w;
		// Clears the computed width so getWidth reports the set value until the next computation.
		_cw = 0;
	}

	public int getHeight() {
		return _ch > 0 ? _ch : _height;
	}

	public void setHeight(int h) {
		_height = h;
		_ch = 0;
	}

	/** Only a big node can be expanded, showing its children. */
	public boolean isExpanded() {
		return _expanded && getNodeRef() != null && getNodeRef().isBigNode();
	}

	public void setExpandedStatus(boolean b) {
		_expanded = b;
	}

	/** A MathMLDrawHandler for a MathML label, else a TextDrawHandler, set up for the label. */
	public NodeTextDrawHandler getDrawHandler() {
		return getDrawHandler(null);
	}

	protected NodeTextDrawHandler getDrawHandler(DrawingContext dc) {
		String label = getNodeLabel();
		boolean math = MathMLDrawHandler.isMathML(label);
		// The handler is replaced only when the label switches between MathML and plain text. It
		// is set up again on every call, so style changes take effect.
		if (_drawHandler == null || (_drawHandler instanceof MathMLDrawHandler) != math)
			_drawHandler = math ? (NodeTextDrawHandler) new MathMLDrawHandler() : new TextDrawHandler();
		_drawHandler.setup(label, getFontStyle(dc), getColorStyle(dc, "text.color", Color.black),
			getIntStyle(dc, "text.horizontal_alignment", NodeTextDrawHandler.ALIGN_CENTER));
		return _drawHandler;
	}

	public void computeGraphicalData(DrawingContext dc) {
		NodeTextDrawHandler h = getDrawHandler(dc);
		h.layout(getFontRenderContext(dc));
		Rectangle2D.Double tb = h.getBounds2D();
		Insets in = getInsetsStyle(dc, "insets", new Insets(4, 6, 4, 6));
		// Text of 40.2 by 14.0 with insets 4,6,4,6 gives 53 by 22.
		int w = (int) Math.ceil(tb.width) + in.left + in.right;
		int hgt = (int) Math.ceil(tb.height) + in.top + in.bottom;
		if (getIntStyle(dc, "border.shape", SHAPE_ROUNDED_RECTANGLE) == SHAPE_OVAL) {
			// An oval is enlarged by 1.3 so the text's corners fit inside the ellipse: 53 by 22
			// becomes 68 by 28.
			w = (int) (w * 1.3);
			hgt = (int) (hgt * 1.3);
		}
		// A set width or height is a minimum; the text is never clipped by a smaller set size.
		_cw = Math.max(w, _width);
		_ch = Math.max(hgt, _height);
	}

	/** The node's box, centred at (x,y); for an expanded big node, the frame round its nested nodes. */
	public Rectangle getBounds(DrawingContext dc) {
		computeGraphicalData(dc);
		// Integer halving: a width of 53 at x = 100 gives a box from 74 to 127, one pixel more on
		// the right.
		Rectangle r = new Rectangle(_x - _cw / 2, _y - _ch / 2, _cw, _ch);
		if (isShowingChildren()) {
			// Each child's getBounds may include its own nested nodes, so nesting is measured
			// recursively.
			Rectangle2D.Float cb = computeChildBounds(dc, new Rectangle2D.Float(), null);
			if (cb != null) {
				Rectangle c = cb.getBounds();
				// An 8-pixel margin round the nested nodes, then the frame is extended upward by
				// the label height.
				c.grow(8, 8);
				// the label sits on top of the frame
				c.y -= _ch;
				c.height += _ch;
				r = r.union(c);
			}
		}
		return r;
	}

	/** The box of the label only (without nested nodes). */
	public Rectangle getLabelBounds(DrawingContext dc) {
		computeGraphicalData(dc);
		return new Rectangle(_x - _cw / 2, _y - _ch / 2, _cw, _ch);
	}

	protected boolean isShowingChildren() {
		return isExpanded();
	}

	/**
	 * The union of start (may be null) and the bounds of the nested nodes' drawings in this
	 * map, or start when there are none; scratch is a work rectangle.
	 */
	public Rectangle2D.Float computeChildBounds(DrawingContext dc, Rectangle2D.Float scratch, Rectangle2D.Float start) {
		Rectangle2D.Float result = start;
		if (getNodeRef() == null || getGraphicalConceptMapRef() == null)
			return result;
		for (Enumeration e = getNodeRef().getNodesInBigNodeRefs(); e.hasMoreElements();) {
			GraphicalEntity ge = ((Node) e.nextElement()).getGraphicalRepRef(getGraphicalContainerId());
			if (!(ge instanceof GraphicalNode))
				continue;
			scratch.setRect(ge.getBounds(dc));
			// The first bounds are copied because scratch is overwritten on the next iteration.
			if (result == null)
				result = new Rectangle2D.Float(scratch.x, scratch.y, scratch.width, scratch.height);
			else
				Rectangle2D.union(result, scratch, result);
		}
		return result;
	}

	/** The outline of the label box for the border shape. */
	protected Shape getShape(DrawingContext dc, Rectangle r) {
		switch (getIntStyle(dc, "border.shape", SHAPE_ROUNDED_RECTANGLE)) {
		case SHAPE_ROUNDED_RECTANGLE:
			// The arc is capped at the smaller side so a small box does not get corners wider than
			// itself.
			int arc = Math.min(16, Math.min(r.width, r.height));
			return new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, arc, arc);
		case SHAPE_OVAL:
			return new Ellipse2D.Double(r.x, r.y, r.width, r.height);
		default:
			return r;
		}
	}

	protected boolean hasBorder(DrawingContext dc) {
		int s = getIntStyle(dc, "border.shape", SHAPE_ROUNDED_RECTANGLE);
		return s == SHAPE_RECTANGLE || s == SHAPE_ROUNDED_RECTANGLE || s == SHAPE_OVAL;
	}

	public void drawEntity(DrawingContext dc) {
		Graphics2D g = dc.graphics;
		if (g == null)
			return;
		Rectangle r = getLabelBounds(dc);
		// The frame is drawn before the label box, so the label paints over it.
		if (isShowingChildren()) {
			Rectangle all = getBounds(dc);
			Color lc = getColorStyle(dc, "line.color", Color.gray);
			if (lc != null) {
				g.setColor(lc);
				g.setStroke(getStrokeStyle(dc));
				g.drawRect(all.x, all.y, all.width, all.height);
			}
		}
		Shape shape = getShape(dc, r);
		Color bg = getColorStyle(dc, "background.color", null);
		if (bg != null) {
			g.setColor(bg);
			g.fill(shape);
		}
		if (!dc.bDrawSimple)
			drawBackgroundImage(dc, g, shape, r);
		Color lc = getColorStyle(dc, "line.color", Color.black);
		if (lc != null && hasBorder(dc)) {
			g.setColor(lc);
			g.setStroke(getStrokeStyle(dc));
			g.draw(shape);
		}
		NodeTextDrawHandler h = getDrawHandler(dc);
		Rectangle2D.Double tb = h.getBounds2D();
		Insets in = getInsetsStyle(dc, "insets", new Insets(4, 6, 4, 6));
		// The text block is always centred horizontally within the insets.
		double tx = r.x + in.left + (r.width - in.left - in.right - tb.width) / 2;
		double ty;
		// 1 or 3 place the text at the top, 5 at the bottom, and any other value in the middle.
		int va = getIntStyle(dc, "text.vertical_alignment", 4);
		if (va == 1 || va == 3)
			ty = r.y + in.top;
		else if (va == 5)
			ty = r.y + r.height - in.bottom - tb.height;
		else
			ty = r.y + in.top + (r.height - in.top - in.bottom - tb.height) / 2;
		// The handler draws at the origin; the transform is restored so later drawing is not
		// shifted.
		AffineTransform at = g.getTransform();
		g.translate(tx, ty);
		h.draw(g);
		g.setTransform(at);
		if (getNodeRef() != null && getNodeRef().isBigNode())
			drawButton(g, getBigNodeExpandShrinkBtnBounds(dc), _expanded ? "-" : "+");
		if (getNodeRef() != null && getNodeRef().hasShortCut())
			drawButton(g, getShortcutBounds(dc), ">");
	}

	/**
	 * Draws background.bitmap (an ExtIcon or an image icon) clipped to the shape: draw_mode 2
	 * tiles it, 3 stretches it over the box, otherwise it is placed by
	 * background.bitmap.horizontal_alignment (1 left, 2 centre, 3 right) and
	 * background.bitmap.vertical_alignment (1 or 3 top, 2 or 4 middle, 5 bottom).
	 */
	protected void drawBackgroundImage(DrawingContext dc, Graphics2D g, Shape clip, Rectangle r) {
		Image img = GraphicalConceptMap.imageOf(getStyle(dc, "background.bitmap"));
		if (img == null)
			return;
		int iw = img.getWidth(null), ih = img.getHeight(null);
		if (iw <= 0 || ih <= 0)
			return;
		Shape oldClip = g.getClip();
		g.clip(clip);
		int mode = getIntStyle(dc, "background.bitmap.draw_mode", 5);
		if (mode == 2) {
			// Tiles start at the box's top-left corner; the clip cuts the last row and column.
			for (int x = r.x; x < r.x + r.width; x += iw)
				for (int y = r.y; y < r.y + r.height; y += ih)
					g.drawImage(img, x, y, null);
		} else if (mode == 3) {
			g.drawImage(img, r.x, r.y, r.width, r.height, null);
		} else {
			int ha = getIntStyle(dc, "background.bitmap.horizontal_alignment", 2);
			int va = getIntStyle(dc, "background.bitmap.vertical_alignment", 4);
			// An image larger than the box gets a negative offset and is cropped by the clip.
			int x = ha == 1 ? r.x : ha == 3 ? r.x + r.width - iw : r.x + (r.width - iw) / 2;
			int y = (va == 1 || va == 3) ? r.y : va == 5 ? r.y + r.height - ih : r.y + (r.height - ih) / 2;
			g.drawImage(img, x, y, null);
		}
		// Restores the clip set before clip() narrowed it.
		g.setClip(oldClip);
	}

	private static void drawButton(Graphics2D g, Rectangle b, String s) {
		g.setStroke(new java.awt.BasicStroke(1));
		g.setColor(Color.white);
		g.fill(b);
		g.setColor(Color.darkGray);
		g.draw(b);
		int cx = b.x + b.width / 2, cy = b.y + b.height / 2;
		g.drawLine(b.x + 2, cy, b.x + b.width - 2, cy);
		if (s.equals("+"))
			g.drawLine(cx, b.y + 2, cx, b.y + b.height - 2);
		else if (s.equals(">"))
			g.drawLine(cx, b.y + 2, b.x + b.width - 2, cy);
	}

	/** The expand/shrink button of a big node: at the top-right corner of its bounds. */
	public Rectangle getBigNodeExpandShrinkBtnBounds(DrawingContext dc) {
		Rectangle r = getBounds(dc);
		return new Rectangle(r.x + r.width - BUTTON_SIZE, r.y, BUTTON_SIZE, BUTTON_SIZE);
	}

	public boolean isPtInBigNodeExpandShrinkBtn(DrawingContext dc, int x, int y) {
		return getNodeRef() != null && getNodeRef().isBigNode() && getBigNodeExpandShrinkBtnBounds(dc).contains(x, y);
	}

	/** The shortcut button: at the bottom-right corner of the label box. */
	public Rectangle getShortcutBounds(DrawingContext dc) {
		Rectangle r = getLabelBounds(dc);
		return new Rectangle(r.x + r.width - BUTTON_SIZE, r.y + r.height - BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE);
	}

	public boolean isPtInShortcutBtn(DrawingContext dc, int x, int y) {
		return getNodeRef() != null && getNodeRef().hasShortCut() && getShortcutBounds(dc).contains(x, y);
	}

	/** An expanded big node is selected on its frame and label only, so clicks reach its nested nodes. */
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		if (getLabelBounds(dc).contains(x, y))
			return true;
		Rectangle r = getBounds(dc);
		if (!r.contains(x, y))
			return false;
		if (!isShowingChildren())
			return true;
		Rectangle inner = new Rectangle(r);
		// Only a 4-pixel band along the frame's edge is selectable; points inside it fall through
		// to the nested nodes.
		inner.grow(-4, -4);
		return !inner.contains(x, y);
	}

	/**
	 * Connection point pos of the label box: 1 top-left, 2 top, 3 top-right, 4 right,
	 * 5 bottom-right, 6 bottom, 7 bottom-left, 8 left; any other value gives the centre.
	 */
	public Point getConnectionPoint(DrawingContext dc, int pos) {
		Rectangle r = getLabelBounds(dc);
		int l = r.x, t = r.y, rt = r.x + r.width, b = r.y + r.height, cx = r.x + r.width / 2, cy = r.y + r.height / 2;
		switch (pos) {
		case 1: return new Point(l, t);
		case 2: return new Point(cx, t);
		case 3: return new Point(rt, t);
		case 4: return new Point(rt, cy);
		case 5: return new Point(rt, b);
		case 6: return new Point(cx, b);
		case 7: return new Point(l, b);
		case 8: return new Point(l, cy);
		default: return new Point(cx, cy);
		}
	}

	/** The point where the line from the centre towards p leaves the label box. */
	public Point getBorderPointTowards(DrawingContext dc, Point p) {
		Rectangle r = getLabelBounds(dc);
		double cx = r.getCenterX(), cy = r.getCenterY();
		double dx = p.x - cx, dy = p.y - cy;
		if (dx == 0 && dy == 0)
			return new Point((int) cx, (int) cy);
		// Scale factor to reach each edge; MAX_VALUE lets the other axis decide for axis-aligned
		// directions. Capping at 1 returns p itself when it lies inside the box. For a 60 by 20
		// box centred at (0,0) and p = (60,5): sx = 0.5, sy = 2, giving (30,3).
		double sx = dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx);
		double sy = dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy);
		double s = Math.min(Math.min(sx, sy), 1.0);
		return new Point((int) Math.round(cx + dx * s), (int) Math.round(cy + dy * s));
	}

	protected void copyReferences(GraphicalEntity copy, Hashtable copies) {
		((GraphicalNode) copy)._drawHandler = null;
	}
}
