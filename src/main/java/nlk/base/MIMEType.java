/*
 * Holds a MIME type as major and minor strings that are trimmed and never null. Two types are
 * equal when both parts match ignoring case, and the hash code agrees with that rule.
 */
package nlk.base;

import java.io.Serializable;

/**
 * A MIME type, a major and a minor type such as "x-cmap/x-storable".
 */
public class MIMEType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _majorType;
	private String _minorType;

	public MIMEType(String majorType, String minorType) {
		_majorType = majorType == null ? "" : majorType.trim();
		_minorType = minorType == null ? "" : minorType.trim();
	}

	/** Parses "major/minor"; without a slash the minor type is empty. */
	public MIMEType(String mimeType) {
		String s = mimeType == null ? "" : mimeType.trim();
		// The split is at the first slash only, so "a/b/c" gives major "a" and minor "b/c".
		int i = s.indexOf('/');
		if (i < 0) {
			_majorType = s;
			_minorType = "";
		} else {
			_majorType = s.substring(0, i).trim();
			_minorType = s.substring(i + 1).trim();
		}
	}

	public String getMajorType() {
		return _majorType;
	}

	public String getMinorType() {
		return _minorType;
	}

	public String toString() {
		return _majorType + "/" + _minorType;
	}

	public boolean equals(Object o) {
		if (!(o instanceof MIMEType))
			return false;
		MIMEType mt = (MIMEType) o;
		return _majorType.equalsIgnoreCase(mt._majorType) && _minorType.equalsIgnoreCase(mt._minorType);
	}

	public int hashCode() {
		// Lower-casing before hashing gives "Text/Plain" and "text/plain" the same hash, matching
		// equals.
		return toString().toLowerCase().hashCode();
	}
}
