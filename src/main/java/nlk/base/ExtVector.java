package nlk.base;

import java.util.Vector;

/**
 * A serializable Vector of map values, e.g. entities kept in an entity's property table.
 */
public class ExtVector extends Vector {
	private static final long serialVersionUID = 1L;

	public ExtVector() {
	}

	public ExtVector(java.util.Collection c) {
		super(c);
	}

	/** True if an Entity with this id is in the vector. */
	public boolean containsElementWithId(ObjectId id) {
		for (int i = 0; i < size(); i++) {
			Object o = elementAt(i);
			// Elements that are not entities are skipped.
			if (o instanceof Entity && ((Entity) o).getId().equals(id))
				return true;
		}
		return false;
	}

	/** A plain Vector with the same elements. */
	public Vector getVector() {
		// This is a new vector, so changing it leaves this one alone.
		return new Vector(this);
	}
}
