package nlk.soup.utils;

import java.io.Serializable;

import nlk.soup.common.SoupProposition;

/**
 * How a soup relates claims: a filter says whether two claims match, so the claims of other
 * users that match one's own can be shown together. Filters of the same kind are equal.
 */
public abstract class SoupFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The name shown in the soup's properties. */
	public abstract String getName();

	public abstract boolean matches(SoupProposition a, SoupProposition b);

	public boolean equals(Object o) {
		// Equality is by exact class. Two instances of one filter kind are equal, but a subclass
		// never equals its parent.
		return o != null && o.getClass() == getClass();
	}

	public int hashCode() {
		// The class name's hash keeps equal filters (same class) on equal hash codes.
		return getClass().getName().hashCode();
	}

	public String toString() {
		// Lists and combo boxes show the filter by this name.
		return getName();
	}
}
