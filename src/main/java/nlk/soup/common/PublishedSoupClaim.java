package nlk.soup.common;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * A claim of a soup with its publishers (SoupClaimPublishers, one per map it was published from)
 * and its discussion thread. A thread added to this copy and not yet saved on the server is
 * "temporary" (the flag is not kept when the soup is stored).
 */
public class PublishedSoupClaim implements Serializable {
	private static final long serialVersionUID = 1L;

	private SoupProposition _proposition;
	private Vector _publishers = new Vector();
	private SoupDTInfo _dtInfo;
	/**
	 * The flag is transient, so a deserialized claim always reads false and any thread it has
	 * counts as saved.
	 */
	private transient boolean _tmpDTInfo;

	public PublishedSoupClaim(SoupProposition proposition) {
		_proposition = proposition;
	}

	public SoupProposition getSoupProposition() {
		return _proposition;
	}

	/**
	 * This is the live vector. SoupInfo adds and removes publishers through it.
	 */
	public Vector getClaimPublishers() {
		return _publishers;
	}

	/** The publication of this claim from the map cmapResId, or null. */
	public SoupClaimPublisher getPublishedSoupClaimPublisherInfo(ObjectId cmapResId) {
		for (int i = 0; i < _publishers.size(); i++) {
			SoupClaimPublisher p = (SoupClaimPublisher) _publishers.elementAt(i);
			// A publisher with no map id never matches.
			if (p.getCmapResId() != null && p.getCmapResId().equals(cmapResId))
				return p;
		}
		return null;
	}

	public SoupDTInfo getDTInfo() {
		return _dtInfo;
	}

	void setDTInfo(SoupDTInfo dtInfo, boolean tmp) {
		_dtInfo = dtInfo;
		// The flag is set only when there is a thread, so hasDTInfo and hasTmpDTInfo are never
		// both true.
		_tmpDTInfo = dtInfo != null && tmp;
	}

	public boolean hasDTInfo() {
		return _dtInfo != null && !_tmpDTInfo;
	}

	public boolean hasTmpDTInfo() {
		return _dtInfo != null && _tmpDTInfo;
	}

	public String toString() {
		return _proposition.toString();
	}
}
