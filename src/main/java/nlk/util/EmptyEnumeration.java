/*
 * An enumeration that is always exhausted: hasMoreElements is false and nextElement throws
 * NoSuchElementException.
 */
package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration with no elements.
 */
public class EmptyEnumeration implements Enumeration {
	public boolean hasMoreElements() {
		return false;
	}

	public Object nextElement() {
		throw new NoSuchElementException();
	}
}
