package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The drawing of an entity in one graphical concept map: its id, the entity it shows, the map
 * it belongs to, its own style sheet and transient values. Style values are read with the key
 * "nlk.base.&lt;simple class name in lower case&gt;.&lt;property&gt;" from the entity's sheet
 * (and its parents), then the map's sheet, the drawing context's sheet and the default sheet.
 */
public class GraphicalEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** Line types (line.type): solid, dashed, dotted, dash-dot, long dashes. */
	public static final int LINE_SOLID = 1, LINE_DASHED = 2, LINE_DOTTED = 3, LINE_DASH_DOT = 4, LINE_LONG_DASH = 5;

	private ObjectId _id = new ObjectId();
	private Entity _entity;
	private GraphicalConceptMap _gcm;
	private StyleSheet _styleSheet = new StyleSheet();
	/**
	 * Transient, so it is null after deserialization; trans() creates it again on first use.
	 */
	private transient Hashtable _trans;

	protected GraphicalEntity(Entity e) {
		_entity = e;
	}

	public ObjectId getId() {
		return _id;
	}

	public void setIdToNewId(ObjectId id) {
		// A null id gives a fresh one, so getId never returns null.
		_id = (id == null) ? new ObjectId() : id;
	}

	public Entity getEntityRef() {
		return _entity;
	}

	public void setEntityRef(Entity e) {
		_entity = e;
	}

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}

	public void setGraphicalConceptMapRef(GraphicalConceptMap gcm) {
		_gcm = gcm;
	}

	/** The id its entity files this representation under: the id of its graphical map. */
	public ObjectId getGraphicalContainerId() {
		return _gcm == null ? null : _gcm.getId();
	}

	public StyleSheet getStyleSheet() {
		return _styleSheet;
	}

	public void setStyleSheet(StyleSheet ss) {
		_styleSheet = ss;
	}

	private Hashtable trans() {
		if (_trans == null)
			_trans = new Hashtable();
		return _trans;
	}

	public Object getTrans(Object key) {
		return trans().get(key);
	}

	public void putTrans(Object key, Object value) {
		// Hashtable rejects null values, so putting null removes the key instead.
		if (value == null)
			trans().remove(key);
		else
			trans().put(key, value);
	}

	public Object removeTrans(Object key) {
		return trans().remove(key);
	}

	// geometry and drawing, overridden by the subclasses

	/** Computes cached sizes (e.g. of the text) before drawing or measuring. */
	public void computeGraphicalData(DrawingContext dc) {
	}

	/** The bounds in map coordinates. */
	public Rectangle getBounds(DrawingContext dc) {
		return new Rectangle();
	}

	public void drawEntity(DrawingContext dc) {
	}

	/** True if a click at map point (x,y) selects this entity. */
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		return getBounds(dc).contains(x, y);
	}

	/**
	 * A copy with a new id and a copy of the style sheet; its map is the copy of its map
	 * recorded in copies, if any. The entity reference is set by the entity being copied.
	 */
	public GraphicalEntity copyForGUICutCopyPaste(Hashtable copies) {
		// copies maps each original to its copy. A repeat visit returns the same copy, so shared
		// references stay shared and reference cycles end.
		if (copies != null && copies.get(this) instanceof GraphicalEntity)
			return (GraphicalEntity) copies.get(this);
		GraphicalEntity copy;
		try {
			copy = (GraphicalEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		copy._id = new ObjectId();
		// clone() is shallow; the copy starts without the original's transient values.
		copy._trans = null;
		if (_styleSheet != null)
			copy._styleSheet = (StyleSheet) _styleSheet.copyForGUICutCopyPaste(null);
		copy._gcm = (GraphicalConceptMap) Entity.mapped(_gcm, copies);
		// Recorded before copyReferences, so a reference back to this object resolves to the copy
		// instead of copying again.
		if (copies != null)
			copies.put(this, copy);
		copyReferences(copy, copies);
		return copy;
	}

	/** Subclasses fix their references in a fresh copy. */
	protected void copyReferences(GraphicalEntity copy, Hashtable copies) {
	}

	// styles

	/** "nlk.base.graphicalconcept" for a GraphicalConcept, and so on. */
	protected String getStylePrefix() {
		// Uses the simple name, so the package of the subclass does not change the key;
		// GraphicalNode gives "nlk.base.graphicalnode".
		return "nlk.base." + getClass().getSimpleName().toLowerCase();
	}

	/** The style value for property (e.g. "background.color") or null. */
	public Object getStyle(DrawingContext dc, String property) {
		String key = getStylePrefix() + "." + property;
		Object o = _styleSheet == null ? null : _styleSheet.get(key);
		// Skips the map's sheet when this entity is the map itself, whose own sheet was already
		// tried.
		if (o == null && _gcm != null && _gcm != this && _gcm.getStyleSheet() != null)
			o = _gcm.getStyleSheet().get(key);
		if (o == null && dc != null && dc.styleSheet != null)
			o = dc.styleSheet.get(key);
		if (o == null)
			o = DrawingContext.defaultStyleSheet.get(key);
		return o;
	}

	protected int getIntStyle(DrawingContext dc, String property, int def) {
		Object o = getStyle(dc, property);
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof String)
			try {
				// String values are trimmed and parsed; text that does not parse falls back to
				// def.
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
			}
		return def;
	}

	/** The colour, or null when it is missing or marked transparent. */
	protected Color getColorStyle(DrawingContext dc, String property, Color def) {
		Object o = getStyle(dc, property);
		// Tested before the Color test below, so a transparent colour gives null and callers skip
		// painting instead of using def.
		if (o instanceof ExtColor && ((ExtColor) o).isTransparent())
			return null;
		return o instanceof Color ? (Color) o : def;
	}

	protected Insets getInsetsStyle(DrawingContext dc, String property, Insets def) {
		Object o = getStyle(dc, property);
		return o instanceof Insets ? (Insets) o : def;
	}

	/** The font from text.font.name, text.font.size and text.font.style (Font.BOLD etc.). */
	protected Font getFontStyle(DrawingContext dc) {
		Object name = getStyle(dc, "text.font.name");
		return new Font(name instanceof String ? (String) name : "SansSerif",
			getIntStyle(dc, "text.font.style", Font.PLAIN), getIntStyle(dc, "text.font.size", 12));
	}

	/** A stroke for line.thickness and line.type. */
	protected Stroke getStrokeStyle(DrawingContext dc) {
		// A thickness below 1 is raised to 1. Dash lengths scale with the width, so a dashed line
		// of width 2 is 12 on and 8 off.
		float w = Math.max(1, getIntStyle(dc, "line.thickness", 1));
		float[] dash;
		switch (getIntStyle(dc, "line.type", LINE_SOLID)) {
		case LINE_DASHED:
			dash = new float[] { 6 * w, 4 * w };
			break;
		case LINE_DOTTED:
			dash = new float[] { w, 2 * w };
			break;
		case LINE_DASH_DOT:
			dash = new float[] { 6 * w, 3 * w, w, 3 * w };
			break;
		case LINE_LONG_DASH:
			dash = new float[] { 12 * w, 5 * w };
			break;
		default:
			// Solid and any unknown line type give a plain stroke.
			return new BasicStroke(w);
		}
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}

	/** The font render context of the context's graphics, or a default one. */
	protected static FontRenderContext getFontRenderContext(DrawingContext dc) {
		Graphics2D g = dc == null ? null : dc.graphics;
		// Without graphics, for example when measuring before painting, this is an
		// identity-transform context with antialiasing and fractional metrics.
		return g != null ? g.getFontRenderContext() : new FontRenderContext(null, true, true);
	}

	/** Puts prefix.property = value in ss for each pair (used by addDefaultStyles). */
	protected static void putDefaults(StyleSheet ss, String prefix, Object[] pairs) {
		// pairs alternates key and value; an odd trailing key is ignored.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			ss.put(prefix + "." + pairs[i], pairs[i + 1]);
	}

	public String toString() {
		return getClass().getName() + "[" + _id + "]";
	}
}
