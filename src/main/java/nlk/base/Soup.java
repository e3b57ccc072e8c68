package nlk.base;

import java.util.Vector;

import nlk.exception.soup.SoupXcp;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.utils.SoupFilter;

/**
 * A knowledge soup: a shared pool of claims (propositions) published from members' maps.
 * Holds the SoupInfo (filter, claims, discussion threads), the owner and the owner's map, the
 * permanent members and visiting contributors, the maps each user joined with, the expiry and
 * the membership options, and the history of modifications.
 */
public class Soup extends Resource {
	private static final long serialVersionUID = 1L;

	private SoupInfo _soupInfo;
	/**
	 * Below 0 the soup never expires (see isSoupSetToExpire).
	 */
	private int _daysUntilExpires;
	private SoupUser _owner;
	private ObjectId _ownerCmapResId;
	private boolean _allowNonMembersToJoin;
	private boolean _retainWithdrawnCmapsClaims;
	private Vector _permanentMembers = new Vector();
	private Vector _visitingContributors = new Vector();
	/**
	 * Each inner table maps a map id to itself, so it works as a set.
	 */
	private ExtHashtable _joinedCmapIds = new ExtHashtable();	// userid -> ExtHashtable of cmap ids
	private Vector _modificationHistory = new Vector();

	/** daysUntilExpires below 0: the soup does not expire. */
	public Soup(SoupFilter filter, int daysUntilExpires, SoupUser owner, ObjectId ownerCmapResId,
			boolean allowNonMembersToJoin, boolean allowAnonymousUserParticipation,
			boolean allowUsersToUnpublishClaims, boolean retainWithdrawnCmapsClaims) {
		// The anonymous and unpublish options live in SoupInfo; the other options are kept in this
		// object.
		_soupInfo = new SoupInfo(filter, allowAnonymousUserParticipation, allowUsersToUnpublishClaims);
		_daysUntilExpires = daysUntilExpires;
		_owner = owner;
		_ownerCmapResId = ownerCmapResId;
		_allowNonMembersToJoin = allowNonMembersToJoin;
		_retainWithdrawnCmapsClaims = retainWithdrawnCmapsClaims;
	}

	public SoupInfo getSoupInfo() {
		return _soupInfo;
	}

	public void setSoupInfo(SoupInfo si) {
		_soupInfo = si;
	}

	public SoupUser getSoupOwnerUser() {
		return _owner;
	}

	public ObjectId getSoupOwnerCmapResId() {
		return _ownerCmapResId;
	}

	// expiry and options

	public boolean isSoupSetToExpire() {
		return _daysUntilExpires >= 0;
	}

	public int getDaysUntilSoupExpires() {
		return _daysUntilExpires;
	}

	public void setDaysUntilSoupExpires(int days) {
		_daysUntilExpires = days;
	}

	public boolean allowNonMembersToJoin() {
		return _allowNonMembersToJoin;
	}

	public void setAllowNonMembersToJoin(boolean b) {
		_allowNonMembersToJoin = b;
	}

	public void changeNonMemberJoinPermission(boolean b) {
		_allowNonMembersToJoin = b;
	}

	public boolean retainWithdrawnCmapsClaims() {
		return _retainWithdrawnCmapsClaims;
	}

	public void setRetainWithdrawnCmapsClaims(boolean b) {
		_retainWithdrawnCmapsClaims = b;
	}

	public void changeRetainWithdrawnCmapsClaimsPermission(boolean b) {
		_retainWithdrawnCmapsClaims = b;
	}

	/**
	 * These write through to _soupInfo and throw NullPointerException after setSoupInfo(null).
	 */
	public void changeAnonymousParticipationPermission(boolean b) {
		_soupInfo.setAllowAnonymousUserParticipation(b);
	}

	public void changeUserUnpublishClaimsPermission(boolean b) {
		_soupInfo.setAllowUsersToUnpublishClaims(b);
	}

	// users

	public Vector getPermanentMemberUserids() {
		// Returns the live Vector, so changing it changes the soup's membership.
		return _permanentMembers;
	}

	public Vector getVisitingContributorUserids() {
		return _visitingContributors;
	}

	public boolean isUserPermanentMember(String userid) {
		return _permanentMembers.contains(userid);
	}

	/** Adds the user (code 28 without a user id); a user of the other kind changes kind. */
	public void addUser(String userid, boolean permanentMember) throws SoupXcp {
		// Takes the user out of whichever list holds them, so a user is in at most one list. An
		// empty or blank id throws code 28 here, before anything changes.
		removeUser(userid, !permanentMember);
		Vector v = permanentMember ? _permanentMembers : _visitingContributors;
		// Adding a user already in the list changes nothing.
		if (!v.contains(userid))
			v.addElement(userid);
	}

	/**
	 * Removes the user from the permanent list if they are in it, else from the visitors;
	 * permanentMember is not read.
	 */
	public void removeUser(String userid, boolean permanentMember) throws SoupXcp {
		if (userid == null || userid.trim().length() == 0)
			throw new SoupXcp(28, "no user id");
		(isUserPermanentMember(userid) ? _permanentMembers : _visitingContributors).removeElement(userid);
	}

	public void changeUserType(String userid, boolean permanentMember) throws SoupXcp {
		addUser(userid, permanentMember);
	}

	/** The maps each user published claims from: userid -> ExtHashtable of map ids. */
	public ExtHashtable getRegisteredUsersJoinedCmapIds() {
		return _joinedCmapIds;
	}

	// claims

	public void publishClaim(SoupProposition prop, SoupUser user, ObjectId cmapResId) throws Exception {
		String userid = user.getPublicInfo().getUserid();
		// The map is recorded under the user only after SoupInfo accepts the claim. If that
		// throws, _joinedCmapIds is unchanged.
		_soupInfo.publishClaim(prop, user, cmapResId);
		ExtHashtable ids = (ExtHashtable) _joinedCmapIds.get(userid);
		if (ids == null)
			_joinedCmapIds.put(userid, ids = new ExtHashtable());
		ids.put(cmapResId, cmapResId);
	}

	public void unpublishClaim(SoupProposition prop, SoupUser user, ObjectId cmapResId) throws Exception {
		// The map stays recorded in _joinedCmapIds; only unpublishCmapsClaims removes it.
		_soupInfo.unpublishClaim(prop, user, cmapResId);
	}

	/** Withdraws every claim published from the map cmapResId. */
	public void unpublishCmapsClaims(ObjectId cmapResId) throws Exception {
		_soupInfo.unpublishCmapsClaims(cmapResId);
		// Removes the map id from every user's table. A user whose table becomes empty stays as a
		// key.
		for (java.util.Enumeration e = _joinedCmapIds.elements(); e.hasMoreElements();)
			((ExtHashtable) e.nextElement()).remove(cmapResId);
	}

	// history

	public Vector getSoupModificationHistory() {
		return _modificationHistory;
	}

	public int getSoupModificationHistorySize() {
		return _modificationHistory.size();
	}
}
