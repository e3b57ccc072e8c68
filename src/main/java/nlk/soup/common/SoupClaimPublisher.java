package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * One publication of a claim: the user who published it and the map it was published from.
 */
public class SoupClaimPublisher implements Serializable {
	private static final long serialVersionUID = 1L;

	private SoupUserPublicInfo _userPublicInfo;
	private ObjectId _cmapResId;

	/**
	 * userPublicInfo is null when the claim was published without a user.
	 */
	public SoupClaimPublisher(SoupUserPublicInfo userPublicInfo, ObjectId cmapResId) {
		_userPublicInfo = userPublicInfo;
		_cmapResId = cmapResId;
	}

	public SoupUserPublicInfo getUserPublicInfo() {
		return _userPublicInfo;
	}

	public ObjectId getCmapResId() {
		return _cmapResId;
	}

	public String toString() {
		// valueOf gives "null" for a publisher with no user.
		return String.valueOf(_userPublicInfo);
	}
}
