package nlk.soup.common;

import java.io.Serializable;

/**
 * What others may know of a soup user: the user id (the account on the soup's server) and name.
 */
public class SoupUserPublicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _userid;
	private String _name;

	public SoupUserPublicInfo(String userid, String name) {
		_userid = userid;
		_name = name;
	}

	public String getUserid() {
		return _userid;
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		// Only the user id; the name is left out.
		return _userid;
	}
}
