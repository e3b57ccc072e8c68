package nlk.soup.common;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.soup.SoupXcp;
import nlk.soup.utils.SoupFilter;

/**
 * The shared part of a soup: its filter, its claims (PublishedSoupClaims) with their publishers
 * and discussion threads, and whether anonymous users may take part and users may withdraw
 * their claims. Errors are SoupXcps: 26 a claim already published from that map, 4 a claim not
 * published from that map, 28 no such claim.
 */
public class SoupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int CLAIM_ALREADY_PUBLISHED = 26;
	public static final int CLAIM_NOT_PUBLISHED = 4;
	public static final int NO_SUCH_CLAIM = 28;

	private SoupFilter _filter;
	private boolean _allowAnonymousUserParticipation;
	private boolean _allowUsersToUnpublishClaims;
	/**
	 * The vector holds one PublishedSoupClaim per distinct proposition, matched by equals.
	 */
	private Vector _claims = new Vector();

	public SoupInfo(SoupFilter filter, boolean allowAnonymousUserParticipation, boolean allowUsersToUnpublishClaims) {
		_filter = filter;
		_allowAnonymousUserParticipation = allowAnonymousUserParticipation;
		_allowUsersToUnpublishClaims = allowUsersToUnpublishClaims;
	}

	public SoupFilter getSoupFilter() {
		return _filter;
	}

	public void setSoupFilter(SoupFilter filter) {
		_filter = filter;
	}

	public boolean allowAnonymousUserParticipation() {
		return _allowAnonymousUserParticipation;
	}

	public void setAllowAnonymousUserParticipation(boolean b) {
		_allowAnonymousUserParticipation = b;
	}

	public boolean allowUsersToUnpublishClaims() {
		return _allowUsersToUnpublishClaims;
	}

	public void setAllowUsersToUnpublishClaims(boolean b) {
		_allowUsersToUnpublishClaims = b;
	}

	/** The PublishedSoupClaims. */
	public Vector getPublishedSoupClaims() {
		// This is the live vector, not a copy.
		return _claims;
	}

	/**
	 * Returns the first claim whose proposition equals prop, or null.
	 */
	public PublishedSoupClaim getPublishedSoupClaim(SoupProposition prop) {
		for (int i = 0; i < _claims.size(); i++)
			if (((PublishedSoupClaim) _claims.elementAt(i)).getSoupProposition().equals(prop))
				return (PublishedSoupClaim) _claims.elementAt(i);
		return null;
	}

	/** Publishes prop for user from the map cmapResId. */
	public void publishClaim(SoupProposition prop, SoupUser user, ObjectId cmapResId) throws SoupXcp {
		PublishedSoupClaim claim = getPublishedSoupClaim(prop);
		// The first publication of a proposition creates its claim. Later ones from other maps add
		// publishers to it.
		if (claim == null)
			_claims.addElement(claim = new PublishedSoupClaim(prop));
		else if (claim.getPublishedSoupClaimPublisherInfo(cmapResId) != null)
			throw new SoupXcp(CLAIM_ALREADY_PUBLISHED, "the claim " + prop + " is published already");
		// A null user is recorded as a publisher with null public info.
		claim.getClaimPublishers().addElement(new SoupClaimPublisher(user == null ? null : user.getPublicInfo(), cmapResId));
	}

	/** Withdraws the publication of prop from the map cmapResId; returns the claim when that was its last one (it is gone then). */
	public PublishedSoupClaim unpublishClaim(SoupProposition prop, SoupUser user, ObjectId cmapResId) throws SoupXcp {
		PublishedSoupClaim claim = getPublishedSoupClaim(prop);
		// An unknown claim and a claim not published from that map both throw 4.
		SoupClaimPublisher p = claim == null ? null : claim.getPublishedSoupClaimPublisherInfo(cmapResId);
		if (p == null)
			throw new SoupXcp(CLAIM_NOT_PUBLISHED, "the claim " + prop + " is not published from that map");
		claim.getClaimPublishers().removeElement(p);
		// The claim stays while other maps still publish it, and null is returned.
		if (!claim.getClaimPublishers().isEmpty())
			return null;
		_claims.removeElement(claim);
		return claim;
	}

	/** Withdraws every claim published from the map cmapResId; returns the claims that are gone. */
	public Vector unpublishCmapsClaims(ObjectId cmapResId) {
		Vector gone = new Vector();
		for (int i = 0; i < _claims.size(); i++) {
			PublishedSoupClaim claim = (PublishedSoupClaim) _claims.elementAt(i);
			SoupClaimPublisher p = claim.getPublishedSoupClaimPublisherInfo(cmapResId);
			if (p == null)
				continue;
			claim.getClaimPublishers().removeElement(p);
			if (claim.getClaimPublishers().isEmpty()) {
				// i is stepped back so the element that moved into slot i is not skipped.
				_claims.removeElementAt(i--);
				gone.addElement(claim);
			}
		}
		return gone;
	}

	/** Removes the claim with all its publications; returns it. */
	public PublishedSoupClaim removeClaim(SoupProposition prop) throws SoupXcp {
		// An unknown prop throws 28 and nothing is removed.
		PublishedSoupClaim claim = claim(prop);
		_claims.removeElement(claim);
		return claim;
	}

	/** Gives the claim prop the discussion thread dtInfo (temporary until the soup is saved). */
	public void addDiscussionThread(SoupDTInfo dtInfo, SoupProposition prop) throws SoupXcp {
		// This replaces any thread the claim had and marks the new one temporary.
		claim(prop).setDTInfo(dtInfo, true);
	}

	/** Takes the discussion thread from the claim prop; returns it (null when it had none). */
	public SoupDTInfo removeDiscussionThread(SoupProposition prop) throws SoupXcp {
		PublishedSoupClaim claim = claim(prop);
		SoupDTInfo dt = claim.getDTInfo();
		// Clearing also resets the temporary flag.
		claim.setDTInfo(null, false);
		return dt;
	}

	private PublishedSoupClaim claim(SoupProposition prop) throws SoupXcp {
		PublishedSoupClaim claim = getPublishedSoupClaim(prop);
		if (claim == null)
			throw new SoupXcp(NO_SUCH_CLAIM, "the soup has no claim " + prop);
		return claim;
	}
}
