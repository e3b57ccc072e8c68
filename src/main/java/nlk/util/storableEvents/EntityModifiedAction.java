package nlk.util.storableEvents;

import java.awt.Point;
import java.util.Vector;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;

/**
 * A change to graphical entities: "101" text (with local styles), "102"/"606"/"607" styles
 * modified/removed/added, "103" a set of entities moved, "104" one entity moved.
 */
public class EntityModifiedAction extends Action {
	private static final long serialVersionUID = 1L;

	protected ObjectId _entityId;
	protected String _text;
	/**
	 * A StyleSheet for "102", "606" and "607". An ExtVector or null for "101". Callers cast by the
	 * code.
	 */
	protected Object _style;
	/**
	 * Set only by the style constructor.
	 */
	protected boolean _modifyDefault;
	/**
	 * Set only for "104".
	 */
	protected Point _point;
	/**
	 * Set only for "103", together with _extPointValues; entry i moves to point i.
	 */
	protected Vector _entityIds;
	protected Vector _extPointValues;

	/** Styles modified, removed or added. */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, boolean modifyDefault, StyleSheet styles) {
		super(actionId, clientUserName);
		_entityId = entityId;
		_modifyDefault = modifyDefault;
		_style = styles;
	}

	/** Text changed; localStyles may be null. */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, String text, ExtVector localStyles) {
		super(actionId, clientUserName);
		_entityId = entityId;
		_text = text;
		_style = localStyles;
	}

	/** Several entities moved: their ids and new locations (ExtPoints), in the same order. */
	public EntityModifiedAction(String actionId, String clientUserName, Vector entityIds, Vector extPointValues) {
		super(actionId, clientUserName);
		_entityIds = entityIds;
		_extPointValues = extPointValues;
	}

	/** One entity moved to (x,y). */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, int x, int y) {
		super(actionId, clientUserName);
		_entityId = entityId;
		// Each constructor fills only its own fields; the rest stay null or false.
		_point = new Point(x, y);
	}

	public ObjectId getEntityId() {
		return _entityId;
	}

	public String getText() {
		return _text;
	}

	/** The StyleSheet of a style change, or the ExtVector of local styles of a text change. */
	public Object getStyle() {
		return _style;
	}

	public boolean getModifyDefault() {
		return _modifyDefault;
	}

	public Point getPoint() {
		return _point;
	}

	public Vector getVectorOfEntities() {
		return _entityIds;
	}

	public Vector getVExtPointValues() {
		return _extPointValues;
	}
}
