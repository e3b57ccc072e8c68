package nlk.soup.editor.gui;

import nlk.base.ObjectId;
import nlk.soup.common.SoupProposition;

/**
 * One row of the soup's claims table: a claim, its publisher's user id and the map it was
 * published from.
 */
public class SoupClaimsTableRowData {
	private SoupProposition _proposition;
	private String _publisherId;
	private ObjectId _cmapResId;

	public SoupClaimsTableRowData(SoupProposition proposition, String publisherId, ObjectId cmapResId) {
		_proposition = proposition;
		// A null id becomes an empty string, so sorting and comparing by publisher never meet
		// null. The map id may stay null.
		_publisherId = publisherId == null ? "" : publisherId;
		_cmapResId = cmapResId;
	}

	public SoupProposition getSoupProposition() {
		return _proposition;
	}

	public String getPublisherId() {
		return _publisherId;
	}

	public ObjectId getCmapResId() {
		return _cmapResId;
	}
}
