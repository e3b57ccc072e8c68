/*
 * Carries one change or query for the soup service in a Serializable object. A caller creates it
 * with a sequence number and then calls one set...Modification method. That method records the
 * function constant through set and fills only the fields that function reads. Every other field
 * keeps its default (null, 0 or false), so a reader checks getServiceFunction first to know which
 * getters hold values. Several functions share one field: _text, _number, _flag, _userid and
 * _permanentMember each serve more than one setter.
 */
package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.soup.utils.SoupFilter;

/**
 * One change (or question) sent to the soup service, told apart by its sequence number within
 * a request: its service function and the values it needs, set by one of the set...Modification
 * methods. The server keeps the changes it applied, with who made them, as the soup's history.
 */
public class SoupModification implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These strings are the only values the set...Modification methods store as the service
	 * function. The two GET_ functions ask questions. Their answers come back in a
	 * SoupModificationConfirmation, as days until expiry or as history entries.
	 */
	public static final String RENAME_SOUP = "rename_soup";
	public static final String CHANGE_DAYS_UNTIL_SOUP_EXPIRES = "change_days_until_soup_expires";
	public static final String GET_ACTUAL_DAYS_UNTIL_SOUP_EXPIRES = "get_actual_days_until_soup_expires";
	public static final String MODIFY_SOUP_DESCRIPTION = "modify_soup_description";
	public static final String CHANGE_FILTER_TYPE = "change_filter_type";
	public static final String ADD_USER = "add_user";
	public static final String REMOVE_USER = "remove_user";
	public static final String CHANGE_USER_TYPE = "change_user_type";
	public static final String PUBLISH_CLAIM = "publish_claim";
	public static final String UNPUBLISH_CLAIM = "unpublish_claim";
	public static final String REMOVE_CLAIM = "remove_claim";
	public static final String UNPUBLISH_CMAPS_CLAIMS = "unpublish_cmaps_claims";
	public static final String ADD_DISCUSSION_THREAD = "add_discussion_thread";
	public static final String REMOVE_DISCUSSION_THREAD = "remove_discussion_thread";
	public static final String CHANGE_NON_MEMBERS_JOIN_PERMISSION = "change_non_members_join_permission";
	public static final String CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION = "change_anonymous_participation_permission";
	public static final String CHANGE_USER_UNPUBLISH_CLAIMS_PERMISSION = "change_user_unpublish_claims_permission";
	public static final String CHANGE_RETAIN_WITHDRAWN_CMAPS_CLAIMS_FLAG = "change_retain_withdrawn_cmaps_claims_flag";
	public static final String GET_SOUP_MODIFICATION_HISTORY = "get_soup_modification_history";

	/**
	 * Stays 0 when the no-argument constructor is used. SoupModificationConfirmation carries the
	 * same sequence number and function, so an answer can be paired with the change it answers.
	 */
	private int _sequenceNumber;
	private String _serviceFunction;
	private String _userid;
	private boolean _permanentMember;
	private SoupProposition _claim;
	private ObjectId _cmapResId;
	private SoupDTInfo _dtInfo;
	private String _text;
	private int _number;
	private SoupFilter _filter;
	private boolean _flag;
	private SoupUserPublicInfo _modifiedBy;

	/**
	 * Leaves the function null until a setter runs, so toString gives "0:null" here.
	 */
	public SoupModification() {
	}

	public SoupModification(int sequenceNumber) {
		_sequenceNumber = sequenceNumber;
	}

	public int getSequenceNumber() {
		return _sequenceNumber;
	}

	public String getServiceFunction() {
		return _serviceFunction;
	}

	public String getUserid() {
		return _userid;
	}

	/**
	 * Set only by the ADD_USER, REMOVE_USER and CHANGE_USER_TYPE setters; it stays false for every
	 * other function.
	 */
	public boolean isPermanentMember() {
		return _permanentMember;
	}

	/**
	 * Set by the publish, unpublish and remove claim setters and by both discussion thread
	 * setters; null otherwise.
	 */
	public SoupProposition getClaim() {
		return _claim;
	}

	/**
	 * Filled by UNPUBLISH_CLAIM, by UNPUBLISH_CMAPS_CLAIMS, or by setCmapResId when the server
	 * records a publication.
	 */
	public ObjectId getCmapResId() {
		return _cmapResId;
	}

	public SoupDTInfo getDTInfo() {
		return _dtInfo;
	}

	/** The new name or description. */
	public String getText() {
		return _text;
	}

	/** The days until the soup expires, or the first history entry asked for. */
	public int getNumber() {
		return _number;
	}

	/**
	 * Only CHANGE_FILTER_TYPE sets the filter.
	 */
	public SoupFilter getSoupFilter() {
		return _filter;
	}

	/** The new value of a permission or flag. */
	public boolean getFlag() {
		return _flag;
	}

	/** Who made the change (set by the server in the history). */
	public SoupUserPublicInfo getModifiedBy() {
		return _modifiedBy;
	}

	public void setModifiedBy(SoupUserPublicInfo modifiedBy) {
		_modifiedBy = modifiedBy;
	}

	/** The map a published claim comes from (set by the server in the history). */
	public void setCmapResId(ObjectId cmapResId) {
		_cmapResId = cmapResId;
	}

	/**
	 * Replaces only the function and clears no field. If one object is reused for a second
	 * function, values from the first setter stay in place.
	 */
	private void set(String function) {
		_serviceFunction = function;
	}

	public void setRenameSoupModification(String name) {
		set(RENAME_SOUP);
		_text = name;
	}

	/**
	 * Shares _number with the history index, so getNumber means days only for
	 * CHANGE_DAYS_UNTIL_SOUP_EXPIRES.
	 */
	public void setChangeDaysUntilSoupExpiresModification(int days) {
		set(CHANGE_DAYS_UNTIL_SOUP_EXPIRES);
		_number = days;
	}

	public void setGetActualDaysUntilSoupExpiresModification() {
		set(GET_ACTUAL_DAYS_UNTIL_SOUP_EXPIRES);
	}

	public void setModifySoupDescriptionModification(String description) {
		set(MODIFY_SOUP_DESCRIPTION);
		_text = description;
	}

	public void setChangeSoupFilterTypeModification(SoupFilter filter) {
		set(CHANGE_FILTER_TYPE);
		_filter = filter;
	}

	public void setAddUserModification(String userid, boolean permanentMember) {
		set(ADD_USER);
		_userid = userid;
		_permanentMember = permanentMember;
	}

	/**
	 * Stores permanentMember for a removal too, so the receiver sees which kind of membership is
	 * meant.
	 */
	public void setRemoveUserModification(String userid, boolean permanentMember) {
		set(REMOVE_USER);
		_userid = userid;
		_permanentMember = permanentMember;
	}

	public void setChangeUserTypeModification(String userid, boolean permanentMember) {
		set(CHANGE_USER_TYPE);
		_userid = userid;
		_permanentMember = permanentMember;
	}

	public void setPublishClaimModification(SoupProposition claim) {
		set(PUBLISH_CLAIM);
		_claim = claim;
	}

	/**
	 * Unlike publishing, unpublishing names the map as well as the claim. The same claim can be
	 * published from more than one map.
	 */
	public void setUnpublishClaimModification(SoupProposition claim, ObjectId cmapResId) {
		set(UNPUBLISH_CLAIM);
		_claim = claim;
		_cmapResId = cmapResId;
	}

	public void setRemoveClaimModification(SoupProposition claim) {
		set(REMOVE_CLAIM);
		_claim = claim;
	}

	public void setUnpublishCmapsClaimsModification(ObjectId cmapResId) {
		set(UNPUBLISH_CMAPS_CLAIMS);
		_cmapResId = cmapResId;
	}

	/**
	 * Stores the new thread's info together with the claim it belongs to.
	 */
	public void setAddDiscussionThreadModification(SoupDTInfo dtInfo, SoupProposition claim) {
		set(ADD_DISCUSSION_THREAD);
		_dtInfo = dtInfo;
		_claim = claim;
	}

	public void setRemoveDiscussionThreadModification(SoupProposition claim) {
		set(REMOVE_DISCUSSION_THREAD);
		_claim = claim;
	}

	public void setChangeNonMembersJoinPermissionModification(boolean allow) {
		set(CHANGE_NON_MEMBERS_JOIN_PERMISSION);
		_flag = allow;
	}

	public void setChangeAnonymousParticipationPermissionModification(boolean allow) {
		set(CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION);
		_flag = allow;
	}

	public void setChangeUsersUnpublishClaimsPermissionModification(boolean allow) {
		set(CHANGE_USER_UNPUBLISH_CLAIMS_PERMISSION);
		_flag = allow;
	}

	public void setChangeRetainWithdrawnCmapsClaimsFlagModification(boolean retain) {
		set(CHANGE_RETAIN_WITHDRAWN_CMAPS_CLAIMS_FLAG);
		_flag = retain;
	}

	/** Asks for the history entries from the index fromIndex on. */
	public void setGetSoupModificationHistoryModification(int fromIndex) {
		set(GET_SOUP_MODIFICATION_HISTORY);
		_number = fromIndex;
	}

	/**
	 * For example, sequence 3 after setRenameSoupModification gives "3:rename_soup".
	 */
	public String toString() {
		return _sequenceNumber + ":" + _serviceFunction;
	}
}
