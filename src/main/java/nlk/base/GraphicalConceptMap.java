package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The drawing of a concept map: the canvas size, the map's style sheet, the sheet of the
 * latest style changes (its styles go to new entities) and the default named sheet (the
 * parent of the latest-changes sheet). It draws the background colour and image, then the
 * connections, then the nodes with their resource groups. Made with a ConceptMap, it becomes
 * that map's selected graphical representation.
 * Background image (key ...graphicalconceptmap.background.bitmap, an ExtIcon or an image
 * icon) draw_mode, as the editor sets it: 1 none (a removed background), 2 in the rectangle
 * background.bitmap.x1,y1,x2,y2 (x1,y1 default to 0, x2,y2 to the image's size from there),
 * 3 stretched over the canvas, otherwise placed by the horizontal_alignment (1 left, 2 centre,
 * 3 right) and vertical_alignment (1 or 3 top, 2 or 4 middle, 5 bottom) keys.
 */
public class GraphicalConceptMap extends GraphicalEntity {
	private static final long serialVersionUID = 1L;

	private static final String BG = "background.bitmap";

	private int _canvasWidth = 800;
	private int _canvasHeight = 600;
	private StyleSheet _defaultNamedStyleSheet = new StyleSheet("Default");
	private StyleSheet _latestChangesStyleSheet = new StyleSheet("Latest Changes");

	public GraphicalConceptMap(ConceptMap cm) {
		super(cm);
		// Styles missing from the latest-changes sheet are looked up in the default named sheet.
		_latestChangesStyleSheet.setParent(_defaultNamedStyleSheet);
		// A map's drawing belongs to itself. Entity.addGraphicalRepRef never sets that for the
		// map's own drawing.
		setGraphicalConceptMapRef(this);
		if (cm != null) {
			cm.addGraphicalRepRef(this, this);
			// Without this, the new drawing would be selected only if the map had no selected
			// representation yet.
			cm.setSelectedGraphicalRepRef(getId());
		}
	}

	public ConceptMap getConceptMapRef() {
		return (ConceptMap) getEntityRef();
	}

	public void setIdToNewId(ObjectId id) {
		// The map keys its representations by this drawing's id, so the old id is needed to find
		// and re-key the entry.
		ObjectId old = getId();
		super.setIdToNewId(id);
		ConceptMap cm = getConceptMapRef();
		if (cm != null && cm.getGraphicalRepRef(old) == this) {
			cm.removeGraphicalRepRef(old);
			// Re-adding moves this drawing to the end of the map's representation order.
			cm.addGraphicalRepRef(getId(), this);
			cm.setSelectedGraphicalRepRef(getId());
		}
	}

	public int getCanvasWidth() {
		return _canvasWidth;
	}

	public void setCanvasWidth(int w) {
		_canvasWidth = w;
	}

	public int getCanvasHeight() {
		return _canvasHeight;
	}

	public void setCanvasHeight(int h) {
		_canvasHeight = h;
	}

	public StyleSheet getLatestChangesStyleSheet() {
		return _latestChangesStyleSheet;
	}

	public StyleSheet getDefaultNamedStyleSheet() {
		return _defaultNamedStyleSheet;
	}

	// what is drawn

	/** This map's drawings of the nodes that are visible (not inside a shrunk big node). */
	public Vector getVisibleNodes() {
		Vector v = new Vector();
		ConceptMap cm = getConceptMapRef();
		if (cm == null)
			return v;
		addVisible(v, cm.getConceptRefs());
		addVisible(v, cm.getLinkingPhraseRefs());
		// parents before the nodes nested in them, so nested nodes are drawn on top
		Vector sorted = new Vector();
		// Pass d adds the nodes at depth d. For A at the top and B inside A, pass 0 adds A and
		// pass 1 adds B. Passes stop at depth 63 or once all nodes are placed.
		for (int depth = 0; sorted.size() < v.size() && depth < 64; depth++)
			for (int i = 0; i < v.size(); i++)
				if (depth(((GraphicalNode) v.elementAt(i)).getNodeRef()) == depth)
					sorted.addElement(v.elementAt(i));
		return sorted;
	}

	private static int depth(Node n) {
		int d = 0;
		// The cap of 64 ends the walk even if the parent chain loops.
		for (Node p = n.getParentBigNodeRef(); p != null && d < 64; p = p.getParentBigNodeRef())
			d++;
		return d;
	}

	private void addVisible(Vector v, Enumeration nodes) {
		while (nodes.hasMoreElements()) {
			Node n = (Node) nodes.nextElement();
			GraphicalEntity ge = n.getGraphicalRepRef(getId());
			if (ge instanceof GraphicalNode && isVisible(n))
				v.addElement(ge);
		}
	}

	/** False when some big node the node is nested in is shrunk. */
	public boolean isVisible(Node n) {
		for (Node p = n.getParentBigNodeRef(); p != null; p = p.getParentBigNodeRef()) {
			GraphicalEntity ge = p.getGraphicalRepRef(getId());
			if (ge instanceof GraphicalNode && !((GraphicalNode) ge).isExpanded())
				return false;
		}
		return true;
	}

	/** This map's drawings of the connections whose two nodes are visible. */
	public Vector getVisibleConnections() {
		Vector v = new Vector();
		ConceptMap cm = getConceptMapRef();
		if (cm == null)
			return v;
		for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements();) {
			Connection c = (Connection) e.nextElement();
			GraphicalEntity ge = c.getGraphicalRepRef(getId());
			// A connection with a missing node is not hidden for it. Only a node that is present
			// and not visible hides it.
			if (ge instanceof GraphicalConnection && (c.getFirstNodeRef() == null || isVisible(c.getFirstNodeRef()))
					&& (c.getSecondNodeRef() == null || isVisible(c.getSecondNodeRef())))
				v.addElement(ge);
		}
		return v;
	}

	/** This map's drawings of the resource groups of the visible nodes. */
	public Vector getVisibleResourceGroups() {
		Vector v = new Vector();
		// Groups of nodes inside shrunk big nodes are left out along with their nodes.
		Vector nodes = getVisibleNodes();
		for (int i = 0; i < nodes.size(); i++)
			for (Enumeration e = ((GraphicalNode) nodes.elementAt(i)).getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
				GraphicalEntity ge = ((ResourceGroup) e.nextElement()).getGraphicalRepRef(getId());
				if (ge instanceof GraphicalResourceGroup)
					v.addElement(ge);
			}
		return v;
	}

	public void computeGraphicalData(DrawingContext dc) {
		// Only visible nodes compute their data here. Connections and groups compute nothing at
		// this step.
		Vector nodes = getVisibleNodes();
		for (int i = 0; i < nodes.size(); i++)
			((GraphicalEntity) nodes.elementAt(i)).computeGraphicalData(dc);
	}

	public void drawEntity(DrawingContext dc) {
		Graphics2D g = dc.graphics;
		if (g == null)
			return;
		// With no colour set, the canvas is not filled. The default sheet gives white.
		Color bg = getColorStyle(dc, "background.color", null);
		if (bg != null) {
			g.setColor(bg);
			g.fillRect(0, 0, _canvasWidth, _canvasHeight);
		}
		if (!dc.bDrawSimple)
			drawBackgroundImage(dc, g);
		// Connections go first so nodes cover the line ends. Resource groups go last so they sit
		// on top of their nodes.
		Vector v = getVisibleConnections();
		for (int i = 0; i < v.size(); i++)
			((GraphicalEntity) v.elementAt(i)).drawEntity(dc);
		v = getVisibleNodes();
		for (int i = 0; i < v.size(); i++)
			((GraphicalEntity) v.elementAt(i)).drawEntity(dc);
		v = getVisibleResourceGroups();
		for (int i = 0; i < v.size(); i++)
			((GraphicalEntity) v.elementAt(i)).drawEntity(dc);
	}

	private void drawBackgroundImage(DrawingContext dc, Graphics2D g) {
		Image img = imageOf(getStyle(dc, BG));
		Rectangle2D.Double r = getBackgroundImageBounds2D(dc);
		if (img == null || r == null)
			return;
		// The bounds are truncated to whole map units.
		g.drawImage(img, (int) r.x, (int) r.y, (int) r.width, (int) r.height, null);
	}

	/** The image of a style value: an ExtIcon or an ImageIcon; null for anything else. */
	static Image imageOf(Object o) {
		if (o instanceof ExtIcon)
			return ((ExtIcon) o).getImage();
		// An ImageIcon with no width failed to load and is treated as no image.
		if (o instanceof ImageIcon && ((ImageIcon) o).getIconWidth() > 0)
			return ((ImageIcon) o).getImage();
		return null;
	}

	private static int imageWidth(Object o) {
		// o must be an ExtIcon or an ImageIcon. Callers check imageOf(o) first.
		return o instanceof ExtIcon ? ((ExtIcon) o).getIconWidth() : ((ImageIcon) o).getIconWidth();
	}

	private static int imageHeight(Object o) {
		return o instanceof ExtIcon ? ((ExtIcon) o).getIconHeight() : ((ImageIcon) o).getIconHeight();
	}

	/** Where the background image is drawn (the canvas when stretched), or null without one. */
	public Rectangle2D.Double getBackgroundImageBounds2D(DrawingContext dc) {
		Object o = getStyle(dc, BG);
		if (imageOf(o) == null)
			return null;
		// A missing draw_mode falls through to alignment placement. The default sheet sets 2.
		int mode = getIntStyle(dc, BG + ".draw_mode", 5);
		if (mode == 1)
			return null;
		if (mode == 3)
			return new Rectangle2D.Double(0, 0, _canvasWidth, _canvasHeight);
		int iw = imageWidth(o), ih = imageHeight(o);
		if (mode == 2) {
			int x1 = getIntStyle(dc, BG + ".x1", 0), y1 = getIntStyle(dc, BG + ".y1", 0);
			// For example, x1 = 10 with a 200-wide image and no x2 gives x2 = 210. min and abs
			// accept swapped corners: x1 = 300 and x2 = 100 give x = 100, width 200.
			int x2 = getIntStyle(dc, BG + ".x2", x1 + iw), y2 = getIntStyle(dc, BG + ".y2", y1 + ih);
			return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		}
		int ha = getIntStyle(dc, BG + ".horizontal_alignment", 1);
		int va = getIntStyle(dc, BG + ".vertical_alignment", 1);
		// On an 800-wide canvas, a 200-wide image gets x = 300 centred and x = 600 on the right. A
		// wider image gives a negative x.
		double x = ha == 2 ? (_canvasWidth - iw) / 2.0 : ha == 3 ? _canvasWidth - iw : 0;
		double y = (va == 2 || va == 4) ? (_canvasHeight - ih) / 2.0 : va == 5 ? _canvasHeight - ih : 0;
		return new Rectangle2D.Double(x, y, iw, ih);
	}

	/** The bounds of everything drawn (nodes, connections, groups), or an empty rectangle. */
	public Rectangle2D getPrintBounds2D(DrawingContext dc) {
		Rectangle r = null;
		Vector all = getVisibleNodes();
		all.addAll(getVisibleConnections());
		all.addAll(getVisibleResourceGroups());
		for (int i = 0; i < all.size(); i++) {
			GraphicalEntity ge = (GraphicalEntity) all.elementAt(i);
			Rectangle b = new Rectangle(ge.getBounds(dc));
			// a line drawn on the edge reaches half its width beyond it, antialiasing a pixel more
			int out = Math.max(1, ge.getIntStyle(dc, "line.thickness", 1)) / 2 + 1;
			b.grow(out, out);
			r = r == null ? b : r.union(b);
		}
		Rectangle2D.Double bg = getBackgroundImageBounds2D(dc);
		// A stretched image only repeats the canvas, so it is left out and the print bounds follow
		// the content.
		if (bg != null && getIntStyle(dc, BG + ".draw_mode", 5) != 3)
			r = r == null ? bg.getBounds() : r.union(bg.getBounds());
		return r == null ? new Rectangle2D.Double() : new Rectangle2D.Double(r.x, r.y, r.width, r.height);
	}

	/** The canvas joined with the bounds of everything drawn. */
	public Rectangle getBounds(DrawingContext dc) {
		Rectangle r = new Rectangle(0, 0, _canvasWidth, _canvasHeight);
		Rectangle2D p = getPrintBounds2D(dc);
		// An empty result is skipped so the canvas alone is returned.
		if (!p.isEmpty())
			r = r.union(p.getBounds());
		return r;
	}

	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		// Every point of the map is selectable.
		return true;
	}

	public static void addDefaultStyles(StyleSheet ss) {
		putDefaults(ss, "nlk.base.graphicalconceptmap", new Object[] {
			"background.color", new ExtColor(255, 255, 255),
			BG + ".draw_mode", new Integer(2),
			BG + ".horizontal_alignment", new Integer(1),
			BG + ".vertical_alignment", new Integer(1),
		});
	}
}
