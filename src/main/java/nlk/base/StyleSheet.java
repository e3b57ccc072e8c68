package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named table of style values (colours, fonts, shapes, insets, images) keyed by names such as
 * "nlk.base.graphicalconcept.background.color". Keys match without regard to case. A sheet may
 * have a parent: get looks in this sheet, then up the parent chain.
 */
public class StyleSheet implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private StyleSheet _parent;
	private Hashtable _values = new Hashtable();	// lower-case key -> value
	/**
	 * Both tables always hold the same lower-case keys. This one keeps the spelling of the first
	 * put, which getKeys returns.
	 */
	private Hashtable _keys = new Hashtable();	// lower-case key -> key as first put

	public StyleSheet() {
	}

	public StyleSheet(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public StyleSheet getParent() {
		return _parent;
	}

	/** Sets the parent, ignoring one that would make a loop. */
	public void setParent(StyleSheet parent) {
		// Walks the proposed chain; reaching this sheet means a loop, which would make get run
		// forever. The refusal is silent, and null is always accepted.
		for (StyleSheet s = parent; s != null; s = s._parent)
			if (s == this)
				return;
		_parent = parent;
	}

	/** The value in this sheet or, failing that, in the nearest parent that has the key. */
	public Object get(String key) {
		StyleSheet s = getStyleSheetContainingKey(key);
		// A null key throws NullPointerException.
		return s == null ? null : s._values.get(key.toLowerCase());
	}

	/** The value in this sheet only. */
	public Object getLocal(String key) {
		return _values.get(key.toLowerCase());
	}

	public boolean containsKey(String key) {
		return _values.containsKey(key.toLowerCase());
	}

	public void put(String key, Object value) {
		String k = key.toLowerCase();
		// A null value removes the key, so a sheet never holds null and get returning null means
		// no sheet in the chain has the key.
		if (value == null) {
			_values.remove(k);
			_keys.remove(k);
			return;
		}
		// A later put in another case replaces only the value: put("Line.Color"), then
		// put("line.color"), still lists "Line.Color".
		if (!_keys.containsKey(k))
			_keys.put(k, key);
		_values.put(k, value);
	}

	public Object remove(String key) {
		String k = key.toLowerCase();
		_keys.remove(k);
		return _values.remove(k);
	}

	public boolean isEmpty() {
		return _values.isEmpty();
	}

	/** The keys of this sheet only. */
	public Enumeration getKeys() {
		return new Vector(_keys.values()).elements();
	}

	/** The keys of this sheet and its parents, each once. */
	public Enumeration getAllKeys() {
		return keys(null).elements();
	}

	/** The keys of this sheet and its parents that start with prefix (any case). */
	public Enumeration getAllKeysStartingWith(String prefix) {
		return keys(prefix.toLowerCase()).elements();
	}

	private Vector keys(String prefix) {
		Vector v = new Vector();
		Hashtable seen = new Hashtable();
		for (StyleSheet s = this; s != null; s = s._parent)
			for (Enumeration e = s._keys.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				// The nearest sheet wins. Keys already seen, compared in lower case, are skipped
				// in parents, and the spelling returned is that sheet's.
				if (seen.containsKey(k) || (prefix != null && !k.startsWith(prefix)))
					continue;
				seen.put(k, k);
				v.addElement(s._keys.get(k));
			}
		return v;
	}

	/** This sheet or the nearest parent that has the key, or null. */
	public StyleSheet getStyleSheetContainingKey(String key) {
		String k = key.toLowerCase();
		for (StyleSheet s = this; s != null; s = s._parent)
			if (s._values.containsKey(k))
				return s;
		return null;
	}

	/**
	 * A copy with its own table of the same values and the same name and parent; copies
	 * (may be null) maps originals to copies and gets this copy.
	 */
	public Object copyForGUICutCopyPaste(Hashtable copies) {
		// Returns the copy already made, so a sheet reached twice in one paste is copied once.
		if (copies != null && copies.get(this) instanceof StyleSheet)
			return copies.get(this);
		StyleSheet s = new StyleSheet(_name);
		// The parent is shared, not copied. The tables are cloned shallowly, so the value objects
		// are shared with the original.
		s._parent = _parent;
		s._values = (Hashtable) _values.clone();
		s._keys = (Hashtable) _keys.clone();
		if (copies != null)
			copies.put(this, s);
		return s;
	}

	public String toString() {
		return "StyleSheet[" + _name + "] " + _values;
	}
}
