package nlk.acl.directory;

import java.io.Serializable;
import java.util.Vector;

/**
 * How a server's user directory (LDAP) can be searched: the attributes a filter may use.
 */
public class SearchFilterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Vector _attributes;

	public SearchFilterInfo(Vector attributes) {
		// The vector is kept as given, so changes the caller makes show through getAttributes.
		_attributes = attributes;
	}

	public Vector getAttributes() {
		return _attributes;
	}
}
