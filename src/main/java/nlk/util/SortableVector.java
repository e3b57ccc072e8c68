package nlk.util;

import java.util.Collections;
import java.util.Vector;

/**
 * A Vector that sorts itself in ascending order: elements of the same Comparable class by
 * compareTo, others by their string forms.
 */
public class SortableVector extends Vector {
	private static final long serialVersionUID = 1L;

	public SortableVector() {
	}

	public SortableVector(int initialCapacity) {
		super(initialCapacity);
	}

	public void sort() {
		// Collections.sort is stable, so elements that compare equal keep their order.
		Collections.sort(this, (a, b) -> compare(a, b));
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		// compareTo is used only for two elements of the same class. Mixed classes compare as
		// text, so Integer 10 sorts before Long 9.
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}
}
