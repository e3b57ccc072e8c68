package nlk.soup.common;

import java.io.Serializable;

/**
 * A user of a soup: the owner, a member or a contributor, by its public information.
 */
public class SoupUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private SoupUserPublicInfo _publicInfo;

	public SoupUser(SoupUserPublicInfo publicInfo) {
		_publicInfo = publicInfo;
	}

	public SoupUserPublicInfo getPublicInfo() {
		return _publicInfo;
	}

	public String toString() {
		// String.valueOf prints "null" instead of failing when there is no public info.
		return String.valueOf(_publicInfo);
	}
}
