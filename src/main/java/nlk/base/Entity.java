package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The root of the map model: an object with an id, a table of saved properties, a table of
 * transient (unsaved) values and its graphical representations, one per graphical concept map,
 * keyed by the id of that GraphicalConceptMap.
 */
public class Entity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private ObjectId _id = new ObjectId();
	private Hashtable _properties = new Hashtable();
	/**
	 * This is transient and so null after loading. trans() creates it on first use.
	 */
	private transient Hashtable _trans;
	private Hashtable _graphicalReps = new Hashtable();
	/**
	 * This keeps each map id once, in the order added. The Hashtable alone has no order.
	 */
	private Vector _graphicalRepOrder = new Vector();
	private ObjectId _selectedGraphicalRepId;

	public ObjectId getId() {
		return _id;
	}

	/** Gives this entity the id passed (callers pass a fresh id or one to restore). */
	public void setIdToNewId(ObjectId id) {
		// A null id gives a fresh id.
		_id = (id == null) ? new ObjectId() : id;
	}

	public Object get(String key) {
		return _properties.get(key);
	}

	public void put(String key, Object value) {
		// Hashtable takes no null values, so storing null removes the key instead.
		if (value == null)
			_properties.remove(key);
		else
			_properties.put(key, value);
	}

	public Object remove(String key) {
		return _properties.remove(key);
	}

	public Enumeration getKeys() {
		return _properties.keys();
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
		if (value == null)
			trans().remove(key);
		else
			trans().put(key, value);
	}

	public Object removeTrans(Object key) {
		return trans().remove(key);
	}

	public Enumeration getTransKeys() {
		return trans().keys();
	}

	/** Records ge as this entity's representation in gcm; the first one added is the selected one. */
	public void addGraphicalRepRef(GraphicalConceptMap gcm, GraphicalEntity ge) {
		addGraphicalRepRef(gcm.getId(), ge);
		// A map's own drawing already belongs to itself, so it is not redirected.
		if (ge.getGraphicalConceptMapRef() == null && ge != gcm)
			ge.setGraphicalConceptMapRef(gcm);
	}

	protected void addGraphicalRepRef(ObjectId gcmId, GraphicalEntity ge) {
		// Adding again under a known id replaces the representation but keeps its place in the
		// order.
		if (!_graphicalReps.containsKey(gcmId))
			_graphicalRepOrder.addElement(gcmId);
		_graphicalReps.put(gcmId, ge);
		if (ge.getEntityRef() == null)
			ge.setEntityRef(this);
		if (_selectedGraphicalRepId == null)
			_selectedGraphicalRepId = gcmId;
	}

	public GraphicalEntity getGraphicalRepRef(ObjectId gcmId) {
		return gcmId == null ? null : (GraphicalEntity) _graphicalReps.get(gcmId);
	}

	public GraphicalEntity removeGraphicalRepRef(ObjectId gcmId) {
		_graphicalRepOrder.removeElement(gcmId);
		// When the selected one goes, the earliest remaining one becomes selected. gcmId must not
		// be null.
		if (gcmId.equals(_selectedGraphicalRepId))
			_selectedGraphicalRepId = _graphicalRepOrder.isEmpty() ? null : (ObjectId) _graphicalRepOrder.firstElement();
		return (GraphicalEntity) _graphicalReps.remove(gcmId);
	}

	/** The representations in the order they were added. */
	public Enumeration getGraphicalRepRefs() {
		Vector v = new Vector();
		for (int i = 0; i < _graphicalRepOrder.size(); i++)
			v.addElement(_graphicalReps.get(_graphicalRepOrder.elementAt(i)));
		return v.elements();
	}

	public GraphicalEntity getSelectedGraphicalRepRef() {
		return getGraphicalRepRef(_selectedGraphicalRepId);
	}

	public void setSelectedGraphicalRepRef(ObjectId gcmId) {
		// An id without a representation leaves the selection unchanged.
		if (_graphicalReps.containsKey(gcmId))
			_selectedGraphicalRepId = gcmId;
	}

	/**
	 * Moves the representation kept under oldGcmId to newGcm: it is then keyed by newGcm's id,
	 * belongs to newGcm and is the selected one.
	 */
	public void replaceGraphicalRep(ObjectId oldGcmId, GraphicalConceptMap newGcm) {
		GraphicalEntity ge = removeGraphicalRepRef(oldGcmId);
		if (ge == null)
			return;
		ge.setGraphicalConceptMapRef(newGcm);
		addGraphicalRepRef(newGcm.getId(), ge);
		_selectedGraphicalRepId = newGcm.getId();
	}

	/**
	 * A copy for cut, copy and paste: a new id, its own property table and copies of the
	 * graphical representations. copies maps originals to their copies; a reference to an
	 * object found there is redirected to its copy, and every copy made is added to it.
	 */
	public Entity copyForGUICutCopyPaste(Hashtable copies) {
		if (copies == null)
			copies = new Hashtable();
		// A recorded copy is returned, so an object reached twice is copied once and reference
		// cycles end.
		Entity copy = (Entity) copies.get(this);
		if (copy != null)
			return copy;
		try {
			copy = (Entity) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// The copy is recorded before references and representations are copied, so their links
		// back to this entity find the copy.
		copies.put(this, copy);
		copy._id = new ObjectId();
		// This is a shallow table copy: the property values themselves are shared with the
		// original.
		copy._properties = (Hashtable) _properties.clone();
		copy._trans = null;
		copy._graphicalReps = new Hashtable();
		copy._graphicalRepOrder = new Vector();
		copy._selectedGraphicalRepId = null;
		copyReferences(copy, copies);
		for (int i = 0; i < _graphicalRepOrder.size(); i++) {
			ObjectId gcmId = (ObjectId) _graphicalRepOrder.elementAt(i);
			GraphicalEntity ge = (GraphicalEntity) _graphicalReps.get(gcmId);
			GraphicalEntity geCopy = ge.copyForGUICutCopyPaste(copies);
			geCopy.setEntityRef(copy);
			GraphicalConceptMap gcm = geCopy.getGraphicalConceptMapRef();
			// The copy is keyed by the map its copied drawing belongs to, or else by the original
			// key. The selection follows the same key.
			ObjectId key = gcm != null ? gcm.getId() : gcmId;
			copy.addGraphicalRepRef(key, geCopy);
			if (gcmId.equals(_selectedGraphicalRepId))
				copy._selectedGraphicalRepId = key;
		}
		return copy;
	}

	/**
	 * A copy for the map history: as copyForGUICutCopyPaste; cloneMgr maps the old map and
	 * graphical map to the new ones, so the copy belongs to the new map.
	 */
	public Object clone(Hashtable cloneMgr) {
		return copyForGUICutCopyPaste(cloneMgr);
	}

	/** Subclasses fix their references in a fresh copy (see copyForGUICutCopyPaste). */
	protected void copyReferences(Entity copy, Hashtable copies) {
	}

	/** The copy of o recorded in copies, or o itself. */
	protected static Object mapped(Object o, Hashtable copies) {
		// Without a table, or for an object not copied, the original object is returned.
		if (o == null || copies == null)
			return o;
		Object m = copies.get(o);
		return m != null ? m : o;
	}

	public String toString() {
		return getClass().getName() + "[" + _id + "]";
	}
}
