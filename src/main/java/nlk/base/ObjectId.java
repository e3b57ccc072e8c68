package nlk.base;

import java.io.Serializable;
import java.util.UUID;

/**
 * A unique identifier of an entity, a graphical representation or a resource; compared by
 * its string form.
 */
public class ObjectId implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;

	/**
	 * Makes a new id, unique across runs and machines: upper-case hexadecimal groups joined by
	 * ':', the form the search index encodes (it writes each ':' as 'a' or '-').
	 */
	public ObjectId() {
		// For example, a random UUID of the form 123E4567-E89B-... becomes 123E4567:E89B:....
		_id = UUID.randomUUID().toString().toUpperCase().replace('-', ':');
	}

	public ObjectId(String id) {
		// Null is rejected so that equals, hashCode and toString can use _id without checks.
		if (id == null)
			throw new IllegalArgumentException("null id");
		_id = id;
	}

	public String toString() {
		return _id;
	}

	public boolean equals(Object o) {
		// Case-sensitive: "ab" and "AB" are different ids.
		return (o instanceof ObjectId) && _id.equals(((ObjectId) o)._id);
	}

	public int hashCode() {
		return _id.hashCode();
	}
}
