package nlk.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;

/**
 * The map canvas. It paints a GraphicalConceptMap through its DrawingContext at a scale factor,
 * converts between component and map coordinates, hit-tests entities, control points and the
 * node mini bar, keeps the selection (the module applying the select commands changes it and
 * tells the others), the edit mode, the in-place text editor and the resource-group links popup.
 * Its CMapListener turns mouse, key and drop input into map events. The feedback the editor asks
 * for (area selection, the rubber band of a new connection, rollover, text editing, links popup,
 * centring) is driven by the map events aimed at this component.
 */
public class CMapComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	/** The mini bar command that starts a new connection from a node. */
	public static final String MINIBAR_NEW_CONNECTION = "new.connection";
	/**
	 * These are the commands of the accept and cancel buttons shown while the background image is
	 * being repositioned.
	 */
	public static final String MINIBAR_BG_ACCEPT = "bg.change.accept";
	public static final String MINIBAR_BG_CANCEL = "bg.change.cancel";
	/** Half the size of a control-point handle, in pixels. */
	protected static final int HANDLE = 3;
	protected static final Color SELECTION_COLOR = new Color(51, 102, 255);

	/**
	 * This is shared by all canvases; a change reaches each of them at its next paint.
	 */
	protected static boolean _antiAlias = true;
	/**
	 * This is the Core the handlers were registered with, so that registerHandlers registers only
	 * once per Core.
	 */
	protected static Core _handlerCore;
	/**
	 * The first canvas built loads it, and every later canvas shares it.
	 */
	protected static I18N _i18N;

	/** True while the editor repositions the map's background image. */
	public boolean bRepositioningBackground = false;

	protected GraphicalConceptMap _gcm;
	/**
	 * It is reused on every call, and getDrawingContext refreshes its scale, style sheet and
	 * translation each time.
	 */
	protected DrawingContext _dc = new DrawingContext();
	/**
	 * This is always above 0, because setScaleFactor refuses anything else.
	 */
	protected double _scale = 1.0;
	/**
	 * The selection is kept in the order it was made, and it never holds the graphical map itself.
	 */
	protected Vector _selected = new Vector();
	/**
	 * Only mode 3 restricts editing (see isEditAllowed); every other value allows it.
	 */
	protected int _editMode = 0;
	protected Vector _editModeModules = new Vector();
	protected boolean _showInitialBackgroundHelp;
	protected GraphicalEntity _rolloverGe;
	protected Polygon _areaSelection;
	protected boolean _bLasso;
	protected GraphicalConnection _newConnection;
	protected Point _newConnectionPt;
	protected JTextArea _textEditor;
	protected GraphicalNode _editedNode;
	protected TextEditHandler _textEditHandler;
	/** The character of the key that started the editor; its typed event must not add it again. */
	protected char _startKeyChar = KeyEvent.CHAR_UNDEFINED;
	protected JPopupMenu _linksPopup;
	protected CMapListener _listener;
	/**
	 * This is the size last applied by updateSize; an equal size skips the resize and the
	 * revalidation.
	 */
	protected Dimension _lastPreferredSize;

	public CMapComponent(GraphicalConceptMap gcm) {
		if (_i18N == null)
			_i18N = new I18N("nlk.util.encodings.CMapComponent");
		setLayout(null);
		setOpaque(true);
		setFocusable(true);
		setGraphicalConceptMap(gcm);
		_listener = new CMapListener(this);
		addMouseListener(_listener);
		addMouseMotionListener(_listener);
		addKeyListener(_listener);
		// A DropTarget cannot be built in a headless environment, so such a canvas takes no drops.
		if (!java.awt.GraphicsEnvironment.isHeadless())
			setDropTarget(new DropTarget(this, _listener));
		// The handlers are registered only once per Core, however many canvases are built.
		registerHandlers(Core.getCore());
	}

	// ------------------------------------------------------------------ model and painting

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}

	/** Shows another graphical map: the selection, rollover and any text editing are dropped. */
	public void setGraphicalConceptMap(GraphicalConceptMap gcm) {
		// Any open editor is closed without posting its text, since its node may not be in the new
		// map.
		stopTextEditing(false, null);
		_gcm = gcm;
		_selected.clear();
		_rolloverGe = null;
		_newConnection = null;
		_areaSelection = null;
		updateSize();
		repaint();
	}

	/** The drawing context of this canvas: its scale, translation and the map's style sheet. */
	public DrawingContext getDrawingContext() {
		_dc.dScaleFactor = _scale;
		_dc.styleSheet = _gcm == null ? null : _gcm.getStyleSheet();
		Rectangle b = mapBounds();
		// A map reaching into negative coordinates is shifted so its edge lands at 0. For example,
		// bounds with x = -40 at scale 1.5 give dTransX = 60.
		_dc.dTransX = b.x < 0 ? -b.x * _scale : 0;
		_dc.dTransY = b.y < 0 ? -b.y * _scale : 0;
		return _dc;
	}

	/** The bounds of the map in map coordinates: the canvas joined with what is drawn. */
	protected Rectangle mapBounds() {
		if (_gcm == null)
			return new Rectangle();
		// This uses _dc as it stands, because getDrawingContext itself calls mapBounds.
		return _gcm.getBounds(_dc);
	}

	public static void setAntiAlias(boolean b) {
		_antiAlias = b;
	}

	public void setShowInitialBackgroundHelp(boolean b) {
		_showInitialBackgroundHelp = b;
		repaint();
	}

	public void redrawAll() {
		updateSize();
		repaint();
	}

	public void redrawEntity(GraphicalEntity ge) {
		if (ge == null || _gcm == null) {
			redrawAll();
			return;
		}
		Rectangle r = MapToComponent(ge.getBounds(getDrawingContext()));
		// The area is grown by the handle size plus 20 pixels, so the frame, handles and mini bar
		// drawn around the entity are repainted too.
		r.grow(HANDLE + 20, HANDLE + 20);
		// The entity may now reach past the canvas.
		updateSize();
		repaint(r);
	}

	/** Sizes the component to the scaled map and lets the containers follow. */
	protected void updateSize() {
		Dimension d = getPreferredSize();
		// An unchanged size returns early, so repeated redraws do not revalidate the containers.
		if (d.equals(_lastPreferredSize))
			return;
		_lastPreferredSize = d;
		Container p = getParent();
		if (p == null)
			return;
		if (!(p instanceof LayerManagerComponent))
			setSize(d);
		else {
			// The layers take their new size only at the next layout; the canvas takes it now, so
			// what reads its size before then (the navigation tool on a scroll) gets the new one.
			Dimension s = p.getPreferredSize();
			if (p.getParent() instanceof JViewport) {
				Dimension e = ((JViewport) p.getParent()).getExtentSize();
				// The canvas is never smaller than the viewport's extent, so it fills the visible
				// area.
				s = new Dimension(Math.max(s.width, e.width), Math.max(s.height, e.height));
			}
			setSize(s);
		}
		revalidate();
		if (p instanceof JComponent)
			((JComponent) p).revalidate();
	}

	public Dimension getPreferredSize() {
		// With no map, the preferred size is a 100 by 100 placeholder.
		if (_gcm == null)
			return new Dimension(100, 100);
		Rectangle b = mapBounds();
		// The width runs from the origin to the far edge, or, when the map reaches below 0, is the
		// full width, which dTransX shifts into view. For example, x = -40 and width 500 at scale
		// 2 give 1000; x = 10 and width 500 give 1020.
		int w = (int) Math.ceil((b.x < 0 ? b.width : b.x + b.width) * _scale);
		int h = (int) Math.ceil((b.y < 0 ? b.height : b.y + b.height) * _scale);
		// The result is never below 1 by 1 pixel.
		return new Dimension(Math.max(w, 1), Math.max(h, 1));
	}

	/** Makes the map's canvas just big enough for what is drawn, plus a margin. */
	public void shrinkCanvasToFit() {
		if (_gcm == null)
			return;
		// Only the right and bottom edges count, so nothing drawn moves, and the canvas never
		// drops below 100 by 100. For example, content up to x = 412.3 gives a width of 413 + 20 =
		// 433.
		Rectangle2D r = _gcm.getPrintBounds2D(getDrawingContext());
		int margin = 20;
		_gcm.setCanvasWidth(Math.max(100, (int) Math.ceil(r.getMaxX()) + margin));
		_gcm.setCanvasHeight(Math.max(100, (int) Math.ceil(r.getMaxY()) + margin));
		redrawAll();
	}

	/** Drops the map, the selection and the listeners; the canvas is not used afterwards. */
	public void clearOutEveryThing() {
		stopTextEditing(false, null);
		hideResourceLinks();
		removeMouseListener(_listener);
		removeMouseMotionListener(_listener);
		removeKeyListener(_listener);
		setDropTarget(null);
		_selected.clear();
		_rolloverGe = null;
		_newConnection = null;
		_gcm = null;
	}

	protected void paintComponent(Graphics g) {
		// A copy is used, so the translate and scale below do not reach the Graphics that Swing
		// passes on to children such as the text editor.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			if (_gcm == null)
				return;
			if (_antiAlias) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			DrawingContext dc = getDrawingContext();
			// The translation comes before the scale because dTransX and dTransY are in component
			// pixels, while everything drawn afterwards is in map coordinates.
			g2.translate(dc.dTransX, dc.dTransY);
			g2.scale(_scale, _scale);
			dc.graphics = g2;
			// Layout data is computed with the same context used to draw, just before the drawing.
			_gcm.computeGraphicalData(dc);
			_gcm.drawEntity(dc);
			paintFeedback(g2, dc);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		} finally {
			// _dc is shared with getDrawingContext, so its graphics is cleared and no later caller
			// gets a disposed Graphics.
			_dc.graphics = null;
			g2.dispose();
		}
	}

	/** Selection handles, mini bars, the area being selected, the new connection and the help text. */
	protected void paintFeedback(Graphics2D g, DrawingContext dc) {
		// This is one screen pixel in map units, since g is scaled; strokes, the 2-pixel selection
		// margin and the dashes keep their screen size at any zoom.
		float px = (float) (1 / _scale);
		g.setStroke(new BasicStroke(px));
		for (Enumeration e = _selected.elements(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			g.setColor(SELECTION_COLOR);
			if (ge instanceof GraphicalConnection) {
				Vector pts = ((GraphicalConnection) ge).getAllCtrlPts(dc, null);
				for (int i = 0; i < pts.size(); i++)
					drawHandle(g, (java.awt.geom.Point2D) pts.elementAt(i));
			} else {
				Rectangle r = ge.getBounds(dc);
				g.draw(new Rectangle2D.Double(r.x - 2 * px, r.y - 2 * px, r.width + 4 * px, r.height + 4 * px));
				// An expanded big node gets only its frame, because it has no control points.
				if (ge instanceof GraphicalNode && !isExpandedBigNode((GraphicalNode) ge))
					for (int i = 1; i <= GraphicalNode.NUM_CONNECTION_POINTS; i++)
						drawHandle(g, ((GraphicalNode) ge).getConnectionPoint(dc, i));
			}
		}
		// These are the same conditions under which getMiniBarCommandAt answers for the mini bar.
		if (getRolloverNode() != null && _textEditor == null && !bRepositioningBackground)
			paintMiniBar(g, miniBarBounds(getRolloverNode()), "\u2197");
		if (bRepositioningBackground) {
			Rectangle2D.Double rb = _gcm.getBackgroundImageBounds2D(dc);
			if (rb != null) {
				g.setColor(SELECTION_COLOR);
				g.draw(rb);
				Rectangle[] bars = backgroundMiniBarBounds();
				paintMiniBar(g, bars[0], "\u2713");
				paintMiniBar(g, bars[1], "\u2717");
			}
		}
		// A drag select draws the bounds of its points and a lasso draws the polygon itself.
		if (_areaSelection != null && _areaSelection.npoints > 0) {
			g.setColor(Color.gray);
			g.setStroke(new BasicStroke(px, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4 * px, 3 * px }, 0f));
			if (_bLasso)
				g.drawPolygon(_areaSelection);
			else
				g.draw(_areaSelection.getBounds());
		}
		// The rubber band runs from where the line would leave the first node towards the pointer.
		if (_newConnection != null && _newConnectionPt != null && _newConnection.getFirstGraphicalNodeRef() != null) {
			Point from = _newConnection.getFirstGraphicalNodeRef().getBorderPointTowards(dc, _newConnectionPt);
			g.setColor(Color.darkGray);
			g.setStroke(new BasicStroke(px, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 5 * px, 3 * px }, 0f));
			g.drawLine(from.x, from.y, _newConnectionPt.x, _newConnectionPt.y);
		}
		// The help text shows only on a map with no concepts. It is centred in what shows,
		// converted to map units because g is scaled.
		if (_showInitialBackgroundHelp && _gcm.getConceptMapRef() != null && _gcm.getConceptMapRef().getNumConcepts() == 0) {
			g.setColor(Color.gray);
			g.setFont(new Font("SansSerif", Font.ITALIC, 14));
			String s = _i18N.getString("Initial_Background_Help");
			// Before layout the visible rect is empty, so the whole size is used instead.
			Rectangle v = ComponentToMap(getVisibleRect().isEmpty() ? new Rectangle(getSize()) : getVisibleRect());
			int w = g.getFontMetrics().stringWidth(s);
			g.drawString(s, v.x + (v.width - w) / 2, v.y + v.height / 2);
		}
	}

	private void drawHandle(Graphics2D g, java.awt.geom.Point2D p) {
		// Dividing by the scale keeps a handle 2 * HANDLE pixels wide on screen. For example,
		// HANDLE 3 at scale 2 gives 1.5 map units on each side.
		double h = HANDLE / _scale;
		Rectangle2D.Double r = new Rectangle2D.Double(p.getX() - h, p.getY() - h, 2 * h, 2 * h);
		g.setColor(Color.white);
		g.fill(r);
		g.setColor(SELECTION_COLOR);
		g.draw(r);
	}

	private void paintMiniBar(Graphics2D g, Rectangle compBounds, String glyph) {
		// The bounds are in component pixels, while g draws in map units.
		Rectangle r = ComponentToMap(compBounds);
		g.setColor(new Color(255, 255, 225));
		g.fill(r);
		g.setColor(Color.darkGray);
		g.draw(r);
		// The font is 10 pixels on screen at any zoom, and its size is never below 1.
		g.setFont(new Font("SansSerif", Font.BOLD, Math.max(1, (int) Math.round(10 / _scale))));
		int w = g.getFontMetrics().stringWidth(glyph);
		g.drawString(glyph, r.x + (r.width - w) / 2, r.y + r.height - (int) Math.round(2 / _scale));
	}

	/** The node under the pointer while it is still drawn in the map (not deleted or hidden), else null. */
	protected GraphicalNode getRolloverNode() {
		if (!(_rolloverGe instanceof GraphicalNode) || _gcm == null || !_gcm.getVisibleNodes().contains(_rolloverGe))
			return null;
		return (GraphicalNode) _rolloverGe;
	}

	/** The mini bar of a node, in component coordinates: a small button centred above its label. */
	protected Rectangle miniBarBounds(GraphicalNode gn) {
		Rectangle lb = MapToComponent(gn.getLabelBounds(getDrawingContext()));
		// The button is 16 by 11 pixels with its bottom 2 pixels above the label: lb.y - 13 + 11 =
		// lb.y - 2.
		return new Rectangle(lb.x + lb.width / 2 - 8, lb.y - 13, 16, 11);
	}

	/** The accept and cancel buttons shown at the top left of the background image. */
	protected Rectangle[] backgroundMiniBarBounds() {
		Rectangle2D.Double rb = _gcm.getBackgroundImageBounds2D(getDrawingContext());
		// These are two 16 by 13 buttons, inset 2 pixels from the image's corner and 2 pixels
		// apart (x + 2 and x + 20).
		Point p = MapToComponent(new Point((int) rb.x, (int) rb.y));
		return new Rectangle[] { new Rectangle(p.x + 2, p.y + 2, 16, 13), new Rectangle(p.x + 20, p.y + 2, 16, 13) };
	}

	// ------------------------------------------------------------------ coordinates and zoom

	public Point ComponentToMap(Point p) {
		return ComponentToMap(p.x, p.y);
	}

	public Point ComponentToMap(int x, int y) {
		DrawingContext dc = getDrawingContext();
		// floor is used rather than a cast, so points left of or above the origin go down: -0.5
		// becomes -1, not 0.
		return new Point((int) Math.floor((x - dc.dTransX) / _scale), (int) Math.floor((y - dc.dTransY) / _scale));
	}

	public Point MapToComponent(Point p) {
		DrawingContext dc = getDrawingContext();
		// The result is rounded to the nearest pixel.
		return new Point((int) Math.round(p.x * _scale + dc.dTransX), (int) Math.round(p.y * _scale + dc.dTransY));
	}

	protected Rectangle MapToComponent(Rectangle r) {
		Point a = MapToComponent(r.getLocation());
		// Both corners are converted, so the width and height take on the rounding of each edge.
		Point b = MapToComponent(new Point(r.x + r.width, r.y + r.height));
		return new Rectangle(a.x, a.y, b.x - a.x, b.y - a.y);
	}

	protected Rectangle ComponentToMap(Rectangle r) {
		Point a = ComponentToMap(r.getLocation());
		Point b = ComponentToMap(r.x + r.width, r.y + r.height);
		return new Rectangle(a.x, a.y, b.x - a.x, b.y - a.y);
	}

	public double getScaleFactor() {
		return _scale;
	}

	/** Zooms; factors not above 0 are refused. */
	public void setScaleFactor(double scale) {
		if (scale <= 0)
			return;
		// The editor's font and bounds were set for the old scale, so it is closed without
		// posting.
		stopTextEditing(false, null);
		_scale = scale;
		redrawAll();
	}

	/** The part of the map that shows, in map coordinates. */
	public Rectangle getViewableArea() {
		Rectangle v = getVisibleRect();
		if (v.isEmpty())
			v = new Rectangle(getSize());
		return ComponentToMap(v);
	}

	/** Scrolls so the map point (x,y) is in the middle of what shows, as far as the map allows. */
	public void centerInViewableArea(int x, int y) {
		JScrollPane sp = getContainingScrollPane();
		if (sp == null)
			return;
		JViewport vp = sp.getViewport();
		Component view = vp.getView();
		// The viewport's view may be the layer manager rather than this canvas, hence the
		// conversion.
		Point p = SwingUtilities.convertPoint(this, MapToComponent(new Point(x, y)), view);
		Dimension ext = vp.getExtentSize();
		// The position is clamped so the view never scrolls before its start or past its end; a
		// map smaller than the viewport stays at 0.
		int vx = Math.max(0, Math.min(p.x - ext.width / 2, view.getWidth() - ext.width));
		int vy = Math.max(0, Math.min(p.y - ext.height / 2, view.getHeight() - ext.height));
		vp.setViewPosition(new Point(vx, vy));
	}

	// ------------------------------------------------------------------ hit-testing

	/** What can be hit, topmost first: resource groups, nodes, connections (not the map). */
	protected Vector getHittableEntities() {
		Vector v = new Vector();
		if (_gcm == null)
			return v;
		// Groups lie above nodes, which lie above connections; within a layer later entries are
		// drawn on top, so each layer is walked backwards.
		Vector[] layers = { _gcm.getVisibleResourceGroups(), _gcm.getVisibleNodes(), _gcm.getVisibleConnections() };
		for (int l = 0; l < layers.length; l++)
			for (int i = layers[l].size() - 1; i >= 0; i--)
				v.addElement(layers[l].elementAt(i));
		return v;
	}

	/**
	 * The topmost entity at the map point; inside an expanded big node, off what it holds, that
	 * big node; the graphical map itself over the background.
	 */
	public GraphicalEntity getEntityAt(Point p) {
		GraphicalEntity ge = getNextEntityAt(p, null);
		// Either an entity was hit or there is no map.
		if (ge != _gcm || ge == null)
			return ge;
		// Only the background was hit, yet an expanded big node still counts when the point is
		// inside its bounds.
		Vector v = getHittableEntities();
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof GraphicalNode && isExpandedBigNode((GraphicalNode) v.elementAt(i))
				&& ((GraphicalNode) v.elementAt(i)).getBounds(getDrawingContext()).contains(p))
				return (GraphicalNode) v.elementAt(i);
		return ge;
	}

	/**
	 * The entity at the map point below ge (topmost when ge is null); the graphical map after the
	 * last one, and null after the graphical map.
	 */
	public GraphicalEntity getNextEntityAt(Point p, GraphicalEntity ge) {
		if (_gcm == null || ge == _gcm)
			return null;
		DrawingContext dc = getDrawingContext();
		Vector v = getHittableEntities();
		// An entity not in the list gives indexOf -1, so the search starts again from the top.
		int start = ge == null ? 0 : v.indexOf(ge) + 1;
		for (int i = start; i < v.size(); i++) {
			GraphicalEntity e = (GraphicalEntity) v.elementAt(i);
			if (e.isPtInSelectableArea(dc, p.x, p.y))
				return e;
		}
		// Nothing lies under p below ge, so the map stands for the background.
		return _gcm;
	}

	/**
	 * The connection point (1 to 8) of the node nearest the map point within a handle's reach, else
	 * 0: the automatic point, where the line meets the node's border.
	 */
	public int getClosestCtrlPoint(GraphicalNode gn, Point p) {
		DrawingContext dc = getDrawingContext();
		int best = 0;
		// Only points within a handle plus one pixel count, and a tie goes to the later point. For
		// example, at scale 2 the reach is 2 map units.
		double bestDist = (HANDLE + 1) / _scale;
		for (int i = 1; i <= GraphicalNode.NUM_CONNECTION_POINTS; i++) {
			double d = gn.getConnectionPoint(dc, i).distance(p);
			if (d <= bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	/**
	 * The control point of a selected entity under the map point, or -1: for a node its connection
	 * point (1 to 8), for a connection the index of the point in its line (0 the first end).
	 */
	public int getCtrlPointAt(GraphicalEntity ge, Point p) {
		if (ge == null || !isGraphicalEntitySelected(ge))
			return -1;
		DrawingContext dc = getDrawingContext();
		// The tolerance is a square of HANDLE + 1 screen pixels, expressed in map units.
		double tol = (HANDLE + 1) / _scale;
		if (ge instanceof GraphicalNode) {
			if (isExpandedBigNode((GraphicalNode) ge))
				return -1;
			for (int i = 1; i <= GraphicalNode.NUM_CONNECTION_POINTS; i++) {
				Point c = ((GraphicalNode) ge).getConnectionPoint(dc, i);
				if (Math.abs(c.x - p.x) <= tol && Math.abs(c.y - p.y) <= tol)
					return i;
			}
		} else if (ge instanceof GraphicalConnection) {
			Vector pts = ((GraphicalConnection) ge).getAllCtrlPts(dc, null);
			for (int i = 0; i < pts.size(); i++) {
				java.awt.geom.Point2D c = (java.awt.geom.Point2D) pts.elementAt(i);
				if (Math.abs(c.getX() - p.x) <= tol && Math.abs(c.getY() - p.y) <= tol)
					return i;
			}
		}
		return -1;
	}

	/** An expanded big node shows its nested nodes and has no control points. */
	protected static boolean isExpandedBigNode(GraphicalNode gn) {
		return gn.isExpanded() && gn.getNodeRef() != null && gn.getNodeRef().isBigNode();
	}

	/** The entity with a control point under the map point: selected ones, topmost first. */
	protected GraphicalEntity getEntityWithCtrlPointAt(Point p) {
		Vector v = getHittableEntities();
		// The walk is topmost first, so overlapping handles go to the entity on top.
		for (int i = 0; i < v.size(); i++)
			if (getCtrlPointAt((GraphicalEntity) v.elementAt(i), p) >= 0)
				return (GraphicalEntity) v.elementAt(i);
		return null;
	}

	/** The mini bar command under the component point, or null; its entity is put in geOut[0]. */
	public String getMiniBarCommandAt(Point compPt, GraphicalEntity[] geOut) {
		if (_gcm == null)
			return null;
		if (bRepositioningBackground) {
			// Without a background image there are no buttons.
			if (_gcm.getBackgroundImageBounds2D(getDrawingContext()) == null)
				return null;
			Rectangle[] bars = backgroundMiniBarBounds();
			// geOut needs at least one slot. While repositioning it is set even when no button is
			// hit; otherwise it is set only with a command.
			geOut[0] = _gcm;
			if (bars[0].contains(compPt))
				return MINIBAR_BG_ACCEPT;
			if (bars[1].contains(compPt))
				return MINIBAR_BG_CANCEL;
			return null;
		}
		if (getRolloverNode() != null && _textEditor == null && miniBarBounds(getRolloverNode()).contains(compPt)) {
			geOut[0] = _rolloverGe;
			return MINIBAR_NEW_CONNECTION;
		}
		return null;
	}

	/** Posts CMapExpandShrinkBigNode when the map point is on the expand/shrink button of a big node. */
	protected void expandOrShrinkBigNodeAt(Point p) {
		Vector v = getHittableEntities();
		GraphicalEntity ge = null;
		// The walk stops at the first node hit, the topmost.
		for (int i = 0; i < v.size() && ge == null; i++)
			if (v.elementAt(i) instanceof GraphicalNode && ((GraphicalNode) v.elementAt(i)).isPtInBigNodeExpandShrinkBtn(getDrawingContext(), p.x, p.y))
				ge = (GraphicalEntity) v.elementAt(i);
		if (ge == null)
			return;
		// The event has no originating module, and every press gets a new action id.
		CMapExpandShrinkBigNode evt = new CMapExpandShrinkBigNode((Module) null);
		evt._cmapComp = this;
		evt._ge = ge;
		evt._bExpand = !((GraphicalNode) ge).isExpanded();
		evt._actionId = new ObjectId();
		post(evt);
	}

	/** The connection being drawn: its first node is the one it starts from. */
	public GraphicalConnection getNewConnectionInfo() {
		return _newConnection;
	}

	// ------------------------------------------------------------------ selection

	public Enumeration getSelectedGraphicalEntitys() {
		// This is a snapshot, so the selection may change while the caller enumerates.
		return ((Vector) _selected.clone()).elements();
	}

	/** The map's concepts, linking phrases, connections and resource groups drawn here. */
	public Enumeration getAllGraphicalEntitys() {
		Vector v = new Vector();
		if (_gcm == null || _gcm.getConceptMapRef() == null)
			return v.elements();
		ConceptMap cm = _gcm.getConceptMapRef();
		Enumeration[] all = { cm.getConceptRefs(), cm.getLinkingPhraseRefs(), cm.getConnectionRefs(), cm.getResourceGroupRefs() };
		for (int i = 0; i < all.length; i++)
			while (all[i].hasMoreElements()) {
				// Entities not drawn in this graphical map have no representation here and are
				// left out.
				GraphicalEntity ge = ((Entity) all[i].nextElement()).getGraphicalRepRef(_gcm.getId());
				if (ge != null)
					v.addElement(ge);
			}
		return v.elements();
	}

	public boolean isGraphicalEntitySelected(GraphicalEntity ge) {
		return ge != null && _selected.contains(ge);
	}

	/** Adds ge to the selection (the graphical map itself is never selected). */
	public void selectGraphicalEntity(GraphicalEntity ge) {
		if (ge != null && ge != _gcm && !_selected.contains(ge)) {
			_selected.addElement(ge);
			redrawEntity(ge);
		}
	}

	public void unSelectGraphicalEntity(GraphicalEntity ge) {
		if (_selected.removeElement(ge))
			redrawEntity(ge);
	}

	public void unSelectAllGraphicalEntitys() {
		// Everything is repainted, since the former selection may be anywhere.
		_selected.removeAllElements();
		repaint();
	}

	// ------------------------------------------------------------------ edit mode

	/** 0 for normal editing; 3 while only the modules of getEditModeModuleList() may edit. */
	public int getEditMode() {
		return _editMode;
	}

	/** The names (Module.getName()) of the modules that may edit in a restricted mode. */
	public Vector getEditModeModuleList() {
		return _editModeModules;
	}

	public void setEditMode(int mode, Vector modules) {
		_editMode = mode;
		// The list is copied, so later changes to the caller's vector do not change who may edit.
		// A null list means no module may edit in mode 3.
		_editModeModules = modules == null ? new Vector() : (Vector) modules.clone();
	}

	/** Whether a command from the module may change this canvas in the current edit mode. */
	public boolean isEditAllowed(Module module) {
		// A null module is refused in mode 3.
		if (_editMode != 3)
			return true;
		return module != null && _editModeModules.contains(module.getName());
	}

	// ------------------------------------------------------------------ text editing

	public boolean isInTextEditMode() {
		return _textEditor != null;
	}

	/** The undo and redo of the text being edited (null while not editing). */
	public TextEditHandler getTextEditHandler() {
		return _textEditHandler;
	}

	/** Whether this canvas (or its text editor) still holds the keyboard focus of its window. */
	public boolean stillHaveFocus() {
		Component f = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// The permanent owner is used, so a temporary loss of focus, such as a popup opening,
		// still counts as having it.
		return f != null && (f == this || SwingUtilities.isDescendingFrom(f, this));
	}

	/**
	 * Opens an editor over the node's label. A printable key that started it replaces the text;
	 * otherwise the label is shown selected.
	 */
	protected void startTextEditing(GraphicalNode gn, KeyEvent kevt) {
		// Any editor already open is closed without posting its text.
		stopTextEditing(false, null);
		if (gn == null)
			return;
		_editedNode = gn;
		// A null label is edited as empty text.
		String text = gn.getNodeLabel() == null ? "" : gn.getNodeLabel();
		// Only a printable key replaces the label; control keys, and starts without a key, keep
		// it.
		boolean typed = kevt != null && kevt.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(kevt.getKeyChar());
		_textEditor = new JTextArea(typed ? String.valueOf(kevt.getKeyChar()) : text);
		Object fontName = gn.getStyle(getDrawingContext(), "text.font.name");
		Object fontSize = gn.getStyle(getDrawingContext(), "text.font.size");
		int size = fontSize instanceof Number ? ((Number) fontSize).intValue() : 12;
		// The size is the style's font size at the current zoom, never below 6, with 12 and
		// SansSerif when the style gives none. For example, 14 at scale 0.5 gives 7.
		_textEditor.setFont(new Font(fontName instanceof String ? (String) fontName : "SansSerif", Font.PLAIN, Math.max(6, (int) Math.round(size * _scale))));
		_textEditor.setBorder(javax.swing.BorderFactory.createLineBorder(SELECTION_COLOR));
		UndoManager um = new UndoManager();
		_textEditor.getDocument().addUndoableEditListener(um);
		_textEditHandler = new TextEditHandler(um);
		_startKeyChar = typed ? kevt.getKeyChar() : KeyEvent.CHAR_UNDEFINED;
		_textEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				// Any key press ends the wait for the starting key's typed event.
				_startKeyChar = KeyEvent.CHAR_UNDEFINED;
				// A key that a map handler took is kept from the text area.
				if (postKeyPressed(ke))
					ke.consume();
			}

			public void keyTyped(KeyEvent ke) {
				// the typed event of the starting key, passed on once focus moved here
				if (ke.getKeyChar() == _startKeyChar)
					ke.consume();
				_startKeyChar = KeyEvent.CHAR_UNDEFINED;
			}

			public void keyReleased(KeyEvent ke) {
				// After each key the editor grows or shrinks with its text.
				fitTextEditor();
			}
		});
		// The canvas has no layout manager, so only fitTextEditor's setBounds places the editor.
		add(_textEditor);
		fitTextEditor();
		if (!typed)
			_textEditor.selectAll();
		else
			_textEditor.setCaretPosition(_textEditor.getText().length());
		_textEditor.requestFocusInWindow();
		repaint();
	}

	/** Keeps the editor over the node's label and as big as its text. */
	protected void fitTextEditor() {
		if (_textEditor == null || _editedNode == null)
			return;
		Rectangle lb = MapToComponent(_editedNode.getLabelBounds(getDrawingContext()));
		Dimension d = _textEditor.getPreferredSize();
		// The editor is at least the label's size, with 6 pixels of width and 2 of height added
		// for the border, and is centred on the label.
		int w = Math.max(lb.width, d.width + 6), h = Math.max(lb.height, d.height + 2);
		_textEditor.setBounds(lb.x + (lb.width - w) / 2, lb.y + (lb.height - h) / 2, w, h);
	}

	/**
	 * Closes the editor. When asked, a changed text is posted as a Modify...TextEvt for the node,
	 * on behalf of poster.
	 */
	protected void stopTextEditing(boolean apply, Module poster) {
		if (_textEditor == null)
			return;
		// The text and node are read before the editor is removed and the fields cleared.
		String text = _textEditor.getText();
		GraphicalNode gn = _editedNode;
		remove(_textEditor);
		// The fields are cleared before posting, so a handler that calls back into stopTextEditing
		// finds no editor.
		_textEditor = null;
		_editedNode = null;
		_textEditHandler = null;
		repaint();
		// Focus returns to the canvas so that keys reach its listener again.
		requestFocusInWindow();
		// Nothing is posted when not applying, or when the text is unchanged.
		if (!apply || gn == null || text.equals(gn.getNodeLabel()))
			return;
		// Linking phrases get their own event; any other node is treated as a concept.
		CMapModifyEntityTextEvt evt = gn instanceof GraphicalLinkingPhrase ? (CMapModifyEntityTextEvt) new CMapModifyLinkingPhraseTextEvt(poster) : new CMapModifyConceptTextEvt(poster);
		evt._ge = gn;
		evt._cmapComp = this;
		evt._text = text;
		evt._actionId = new ObjectId();
		post(evt);
	}

	/** Posts a key press as a CMapKeyPressedEvt; true when a handler took it. */
	protected boolean postKeyPressed(KeyEvent ke) {
		CMapKeyPressedEvt evt = new CMapKeyPressedEvt();
		evt._kevt = ke;
		evt._cmapComp = this;
		post(evt);
		// _bHandled is read as soon as post returns; when there is no Core it stays as
		// constructed.
		return evt._bHandled;
	}

	/** The undo and redo of the in-place text editor. */
	public static class TextEditHandler {
		protected UndoManager _undoManager;

		public TextEditHandler(UndoManager um) {
			_undoManager = um;
		}

		public void undo() {
			// Asking to undo or redo with nothing to undo or redo is ignored rather than throwing.
			if (_undoManager.canUndo())
				_undoManager.undo();
		}

		public void redo() {
			if (_undoManager.canRedo())
				_undoManager.redo();
		}
	}

	// ------------------------------------------------------------------ resource links popup

	/** The popup listing a resource group's links (null until one was shown). */
	public JPopupMenu getResourceGroupLinksPopup() {
		return _linksPopup;
	}

	/** Lists the group's links under its icon; choosing one posts CMapMouseClickedResourceLinkEvt. */
	protected void showResourceLinks(final GraphicalResourceGroup grg) {
		// Only one links popup is open at a time.
		hideResourceLinks();
		// JPopupMenu.show needs its invoker on screen, so nothing is shown for a canvas that is
		// not showing.
		if (grg == null || grg.getResourceGroupRef() == null || !isShowing())
			return;
		_linksPopup = new JPopupMenu();
		// The group's bounds are taken in component pixels when the popup opens; the click event
		// reuses them.
		final Rectangle r = MapToComponent(grg.getBounds(getDrawingContext()));
		for (Enumeration e = grg.getResourceGroupRef().getAllResourceLinkRefs(); e.hasMoreElements();) {
			ResourceLink rl = (ResourceLink) e.nextElement();
			GraphicalEntity ge = _gcm == null ? null : rl.getGraphicalRepRef(_gcm.getId());
			// A link with no representation in this map gets a new GraphicalResourceLink, so the
			// event always carries a graphical entity.
			final GraphicalResourceLink grl = ge instanceof GraphicalResourceLink ? (GraphicalResourceLink) ge : new GraphicalResourceLink(rl, rl.getCachedResourceMIMEType());
			// The link is tied to this group when it has none.
			if (grl.getGraphicalResourceGroupRef() == null)
				grl.setGraphicalResourceGroupRef(grg);
			JMenuItem item = new JMenuItem(rl.getResourceName(), IconMapper.getAssociatedIcon(rl.getCachedResourceMIMEType()));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					CMapMouseClickedResourceLinkEvt evt = new CMapMouseClickedResourceLinkEvt();
					evt._cmapComp = CMapComponent.this;
					evt._ge = grl;
					// This is a synthetic single left click at the group's centre, in component
					// coordinates, for handlers that read the mouse event.
					evt._mevt = new MouseEvent(CMapComponent.this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1);
					post(evt);
				}
			});
			_linksPopup.add(item);
		}
		// The popup opens just below the group's icon.
		_linksPopup.show(this, r.x, r.y + r.height);
	}

	protected void hideResourceLinks() {
		// The popup is kept, so getResourceGroupLinksPopup still returns it after it is hidden.
		if (_linksPopup != null)
			_linksPopup.setVisible(false);
	}

	// ------------------------------------------------------------------ containers

	/** The window this canvas is shown in, or null. */
	public CoreWnd getContainingCoreWnd() {
		Component top = SwingUtilities.getRoot(this);
		// Only a root that is a CoreFrame yields a CoreWnd.
		return top instanceof CoreFrame ? ((CoreFrame) top).getParentCoreWnd() : null;
	}

	/** The view of the window that holds this canvas: its layer manager, or the canvas itself. */
	public Object getContainingCoreView() {
		Container c = SwingUtilities.getAncestorOfClass(LayerManagerComponent.class, this);
		return c != null ? (Object) c : this;
	}

	public JScrollPane getContainingScrollPane() {
		return (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
	}

	// ------------------------------------------------------------------ history support

	/** The graphical entity of this map with the id: the map itself, a node, connection, group or link. */
	public GraphicalEntity getGraphicalEntity(ObjectId id) {
		if (_gcm == null || id == null)
			return null;
		// The map's own id gives the map.
		if (id.equals(_gcm.getId()))
			return _gcm;
		for (Enumeration e = getAllGraphicalEntitys(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (id.equals(ge.getId()))
				return ge;
			// Resource links are not among getAllGraphicalEntitys, so each group's links are
			// searched too.
			if (ge instanceof GraphicalResourceGroup)
				for (Enumeration l = ((ResourceGroup) ge.getEntityRef()).getAllResourceLinkRefs(); l.hasMoreElements();) {
					GraphicalEntity grl = ((Entity) l.nextElement()).getGraphicalRepRef(_gcm.getId());
					if (grl != null && id.equals(grl.getId()))
						return grl;
				}
		}
		return null;
	}

	/**
	 * Deep copies of the graphical entities (with their entities), keeping their ids; what they
	 * refer to outside the vector (the maps, other entities) is replaced by its id. The copies
	 * are held serialized until ConvertIDsToRefs resolves those ids in a map.
	 */
	public Vector CloneAndConvertToIDs(Vector entities) throws IOException, ClassNotFoundException {
		final Vector members = new Vector();
		for (int i = 0; i < entities.size(); i++) {
			Object o = entities.elementAt(i);
			members.addElement(o);
			// The graphical map's concept map is not added, so it is written as an id rather than
			// copied.
			if (o instanceof GraphicalEntity && !(o instanceof GraphicalConceptMap))
				members.addElement(((GraphicalEntity) o).getEntityRef());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes) {
			{
				enableReplaceObject(true);
			}

			protected Object replaceObject(Object o) {
				// Membership is by identity: only the very objects listed are copied in full, and
				// any other entity, even an equal one, becomes an id. The flag says whether the id
				// is of a graphical entity, so reading makes the right lookup.
				if ((o instanceof GraphicalEntity || o instanceof Entity) && !containsRef(members, o))
					return new EntityIdRef(o instanceof GraphicalEntity ? ((GraphicalEntity) o).getId() : ((Entity) o).getId(), o instanceof GraphicalEntity);
				return o;
			}
		};
		out.writeObject(entities);
		// The stream is closed so all bytes are flushed before they are taken.
		out.close();
		Vector v = new Vector();
		// The result has a single element, the bytes, which ConvertIDsToRefs reads as element 0.
		v.addElement(bytes.toByteArray());
		return v;
	}

	/** Replaces, in place, copies made by CloneAndConvertToIDs with ones whose ids refer to the entities of this map. */
	public void ConvertIDsToRefs(Vector entities) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) entities.elementAt(0))) {
			{
				enableResolveObject(true);
			}

			// The copies come back as new objects; only EntityIdRefs are looked up.
			protected Object resolveObject(Object o) {
				if (!(o instanceof EntityIdRef))
					return o;
				EntityIdRef ref = (EntityIdRef) o;
				// The id is looked up in this canvas's map, and an id not found there becomes
				// null.
				if (ref._graphical)
					return getGraphicalEntity(ref._id);
				ConceptMap cm = _gcm == null ? null : _gcm.getConceptMapRef();
				if (cm == null)
					return null;
				// The concept map's own id gives the concept map itself.
				return ref._id.equals(cm.getId()) ? cm : cm.getEntityRef(ref._id);
			}
		};
		Vector v = (Vector) in.readObject();
		// The vector is cleared and refilled, so callers holding it see the copies.
		entities.removeAllElements();
		entities.addAll(v);
	}

	private static boolean containsRef(Vector v, Object o) {
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) == o)
				return true;
		return false;
	}

	/** What CloneAndConvertToIDs leaves in place of an entity outside the copied ones. */
	protected static class EntityIdRef implements Serializable {
		private static final long serialVersionUID = 1L;

		ObjectId _id;
		boolean _graphical;

		EntityIdRef(ObjectId id, boolean graphical) {
			_id = id;
			_graphical = graphical;
		}
	}

	// ------------------------------------------------------------------ map events for this canvas

	protected void post(ModuleEvt evt) {
		Core core = Core.getCore();
		// Without a Core the event is dropped.
		if (core == null)
			return;
		try {
			core.postModuleEvt(evt);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		}
	}

	/** Registers, once per Core, the handler that passes the canvas events to their canvas. */
	protected static synchronized void registerHandlers(Core core) {
		// Synchronized with _handlerCore, so several canvases register the handler once per Core,
		// and a new Core gets its own registration.
		if (core == null || core == _handlerCore)
			return;
		_handlerCore = core;
		CanvasEvtHandler h = new CanvasEvtHandler();
		// The prototypes name the event types to register for, and each of them goes to
		// hndlCanvasEvt.
		CMapEvt[] protos = { new CMapStartDragSelectEvt(), new CMapUpdateDragSelectEvt(), new CMapStopDragSelectEvt(),
			new CMapStartLassoSelectEvt(), new CMapUpdateLassoSelectEvt(), new CMapStopLassoSelectEvt(),
			new CMapStartNewConnectionEvt(), new CMapUpdateNewConnectionEvt(), new CMapStopNewConnectionEvt(),
			new CMapStartTextEditNodeEvt(), new CMapStopTextEditNodeEvt(), new CMapSetRolloverFocusEvt(),
			new CMapShowResourceLinksEvt(), new CMapHideResourceLinksEvt(), new CMapSetMapEditModeEvt() };
		for (int i = 0; i < protos.length; i++)
			core.registerForModuleEvt(null, protos[i], h, "hndlCanvasEvt", 5);
		core.registerForModuleEvt(null, new CMapCenterViewPortEvt(), h, "hndlCenterViewPortEvt", 5);
	}

	/** Applies a canvas event to the canvas it names. */
	protected void handleCanvasEvt(CMapEvt evt) {
		// The four events up to CMapHideResourceLinksEvt apply in any edit mode; all those after
		// the next check need isEditAllowed.
		if (evt instanceof CMapSetMapEditModeEvt) {
			setEditMode(((CMapSetMapEditModeEvt) evt)._editMode, ((CMapSetMapEditModeEvt) evt)._moduleList);
		} else if (evt instanceof CMapSetRolloverFocusEvt) {
			_rolloverGe = ((CMapSetRolloverFocusEvt) evt)._ge;
			repaint();
		} else if (evt instanceof CMapShowResourceLinksEvt) {
			if (((CMapShowResourceLinksEvt) evt)._ge instanceof GraphicalResourceGroup)
				showResourceLinks((GraphicalResourceGroup) ((CMapShowResourceLinksEvt) evt)._ge);
		} else if (evt instanceof CMapHideResourceLinksEvt) {
			hideResourceLinks();
		} else if (!isEditAllowed(evt.getOriginatingModule())) {
			// An event from a module that may not edit is ignored and gives no feedback.
			return;
		} else if (evt instanceof CMapStartDragSelectEvt || evt instanceof CMapStartLassoSelectEvt) {
			_bLasso = evt instanceof CMapStartLassoSelectEvt;
			_areaSelection = new Polygon();
			addAreaPoint(evt);
		} else if (evt instanceof CMapUpdateDragSelectEvt || evt instanceof CMapUpdateLassoSelectEvt) {
			// A drag select keeps only its start and latest point, so the bounds of those two make
			// the rectangle; a lasso keeps every point.
			if (_areaSelection != null && !_bLasso && _areaSelection.npoints > 1)
				_areaSelection = new Polygon(new int[] { _areaSelection.xpoints[0] }, new int[] { _areaSelection.ypoints[0] }, 1);
			addAreaPoint(evt);
		} else if (evt instanceof CMapStopDragSelectEvt || evt instanceof CMapStopLassoSelectEvt) {
			_areaSelection = null;
			repaint();
		} else if (evt instanceof CMapStartNewConnectionEvt) {
			CMapStartNewConnectionEvt e = (CMapStartNewConnectionEvt) evt;
			// This connection has no entity and is used only to draw the rubber band.
			_newConnection = new GraphicalConnection(null);
			GraphicalNode from = null;
			// When dragging an end of a connection, the band is drawn from its other node: end 0
			// from the second node, any other end from the first.
			if (e._ge instanceof GraphicalNode)
				from = (GraphicalNode) e._ge;
			else if (e._ge instanceof GraphicalConnection)
				from = e._iEnd == 0 ? ((GraphicalConnection) e._ge).getSecondGraphicalNodeRef() : ((GraphicalConnection) e._ge).getFirstGraphicalNodeRef();
			_newConnection.setFirstGraphicalNodeRef(from);
			_newConnectionPt = e._pt;
			repaint();
		} else if (evt instanceof CMapUpdateNewConnectionEvt) {
			_newConnectionPt = ((CMapUpdateNewConnectionEvt) evt)._pt;
			repaint();
		} else if (evt instanceof CMapStopNewConnectionEvt) {
			// _newConnection is kept, but without a point nothing is drawn.
			_newConnectionPt = null;
			repaint();
		} else if (evt instanceof CMapStartTextEditNodeEvt) {
			CMapStartTextEditNodeEvt e = (CMapStartTextEditNodeEvt) evt;
			if (e._ge instanceof GraphicalNode)
				startTextEditing((GraphicalNode) e._ge, e._kevt);
		} else if (evt instanceof CMapStopTextEditNodeEvt) {
			// The text is posted on behalf of the module that ended the edit.
			stopTextEditing(true, evt.getOriginatingModule());
		}
	}

	private void addAreaPoint(CMapEvt evt) {
		int x, y;
		if (evt instanceof CMapStartDragSelectEvt) {
			x = ((CMapStartDragSelectEvt) evt)._x;
			y = ((CMapStartDragSelectEvt) evt)._y;
		} else if (evt instanceof CMapStartLassoSelectEvt) {
			x = ((CMapStartLassoSelectEvt) evt)._x;
			y = ((CMapStartLassoSelectEvt) evt)._y;
		} else if (evt instanceof CMapUpdateDragSelectEvt) {
			x = ((CMapUpdateDragSelectEvt) evt)._x;
			y = ((CMapUpdateDragSelectEvt) evt)._y;
		} else {
			x = ((CMapUpdateLassoSelectEvt) evt)._x;
			y = ((CMapUpdateLassoSelectEvt) evt)._y;
		}
		// An update that arrives without a start is ignored.
		if (_areaSelection == null)
			return;
		_areaSelection.addPoint(x, y);
		repaint();
	}

	/** The handler registered with the Core for the events that drive the canvases. */
	public static class CanvasEvtHandler {
		public void hndlCanvasEvt(CMapEvt evt) {
			// The handler is shared, so each event goes only to the canvas it names, and events
			// naming none are ignored.
			if (evt._cmapComp != null)
				evt._cmapComp.handleCanvasEvt(evt);
		}

		/** Centres the canvas on the map point and replies CMapCenteredViewPortEvt. */
		public void hndlCenterViewPortEvt(CMapCenterViewPortEvt evt) {
			if (evt._cmc != null)
				evt._cmc.centerInViewableArea(evt._x, evt._y);
			// The reply is sent even without a canvas, so the asker always gets an answer.
			CMapCenteredViewPortEvt rep = new CMapCenteredViewPortEvt();
			rep._cmc = evt._cmc;
			evt.reply(rep);
		}
	}
}
