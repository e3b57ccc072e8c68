package nlk.base;

import java.io.Serializable;

/**
 * The id of a server (e.g. the local My Cmaps server).
 */
public class ServerId implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;

	public ServerId(String id) {
		_id = id;
	}

	public String toString() {
		return _id;
	}

	public boolean equals(Object o) {
		// A null id compares and hashes as the text "null", so two null ids are equal.
		return (o instanceof ServerId) && String.valueOf(_id).equals(String.valueOf(((ServerId) o)._id));
	}

	public int hashCode() {
		return String.valueOf(_id).hashCode();
	}
}
