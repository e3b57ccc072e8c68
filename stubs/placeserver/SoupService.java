package placeserver;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import edu.uwf.exception.GenericXcp;

import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.soup.SoupXcp;
import nlk.resio.ClientWriter;
import nlk.resio.PrivServer;
import nlk.resio.WriteToken;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;

/**
 * The stand-in server's soup service: applies the SoupModifications of a request to the soup
 * stored in the place and answers one confirmation each, keeps the soup's history (who changed
 * what) and its expiry date. Changes need the soup's owner or an account that may write in the
 * soup's folder; questions (days left, history) need only read access. Codes: 9 user already in
 * the soup, 8 user not in it, 26 claim published already, 4 claim not published from that map,
 * 28 bad parameter, 30 not allowed.
 */
class SoupService {
	static final String SOUP_MIME_TYPE = "x-soup/x-storable";
	private static final String EXPIRES = "soup.expires";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private PlaceServer _server;

	SoupService(PlaceServer server) {
		_server = server;
	}

	/** A new soup: its creator becomes its owner (with a map id for the owner's claims) and its expiry date is set. */
	ResourceInfo adopt(String user, ResourceInfo ri) throws Exception {
		Soup old = read(ri.getResourceId());
		SoupUser owner = old.getSoupOwnerUser() != null ? old.getSoupOwnerUser() : new SoupUser(new SoupUserPublicInfo(PlaceServer.name(user), ri.getResourceOwner()));
		Soup soup = new Soup(old.getSoupInfo().getSoupFilter(), old.getDaysUntilSoupExpires(), owner, old.getSoupOwnerCmapResId() != null ? old.getSoupOwnerCmapResId() : new ObjectId(),
			old.allowNonMembersToJoin(), old.getSoupInfo().allowAnonymousUserParticipation(), old.getSoupInfo().allowUsersToUnpublishClaims(), old.retainWithdrawnCmapsClaims());
		soup.setSoupInfo(old.getSoupInfo());
		for (int i = 0; i < old.getPermanentMemberUserids().size(); i++)
			soup.addUser((String) old.getPermanentMemberUserids().elementAt(i), true);
		for (int i = 0; i < old.getVisitingContributorUserids().size(); i++)
			soup.addUser((String) old.getVisitingContributorUserids().elementAt(i), false);
		soup.getRegisteredUsersJoinedCmapIds().putAll(old.getRegisteredUsersJoinedCmapIds());
		soup.setResourceInfoRef(ri);
		if (soup.isSoupSetToExpire())
			ri.put(EXPIRES, Long.valueOf(System.currentTimeMillis() + soup.getDaysUntilSoupExpires() * DAY));
		write(soup, ri);
		return _server.getStore().getResourceInfo(ri.getResourceId());
	}

	SoupServiceRepEvt handle(String user, SoupServiceEvt evt) throws Exception {
		PrivServer store = _server.getStore();
		ResourceInfo ri = store.getResourceInfo(evt._soupResId);
		Soup soup = read(evt._soupResId);
		boolean owner = user != null && soup.getSoupOwnerUser() != null && user.equals(soup.getSoupOwnerUser().getPublicInfo().getUserid());
		boolean mayChange = owner || _server.allowed(user, ri.getCachedProjectId(), PlaceServer.WRITE);
		_server.check(user, ri.getCachedProjectId(), PlaceServer.READ);
		SoupServiceRepEvt rep = new SoupServiceRepEvt();
		boolean changed = false;
		for (int i = 0; i < evt._modifications.size(); i++) {
			SoupModification m = (SoupModification) evt._modifications.elementAt(i);
			SoupModificationConfirmation mc = new SoupModificationConfirmation(m.getSequenceNumber(), m.getServiceFunction());
			try {
				if (apply(soup, ri, m, mc, mayChange)) {
					m.setModifiedBy(new SoupUserPublicInfo(PlaceServer.name(user), null));
					soup.getSoupModificationHistory().add(m);
					changed = true;
				}
			} catch (GenericXcp xcp) {
				mc._exception = xcp;
			}
			rep._modificationConfirmations.put(Integer.valueOf(m.getSequenceNumber()), mc);
		}
		if (changed)
			write(soup, ri);
		return rep;
	}

	/** Applies one modification; true when it changed the soup. */
	private boolean apply(Soup soup, ResourceInfo ri, SoupModification m, SoupModificationConfirmation mc, boolean mayChange) throws Exception {
		String f = String.valueOf(m.getServiceFunction());
		if (f.equals(SoupModification.GET_ACTUAL_DAYS_UNTIL_SOUP_EXPIRES)) {
			Long expires = (Long) ri.get(EXPIRES);
			mc.setDaysUntilSoupExpires(expires == null ? -1 : (int) Math.max(0, (expires.longValue() - System.currentTimeMillis() + DAY - 1) / DAY));
			return false;
		}
		if (f.equals(SoupModification.GET_SOUP_MODIFICATION_HISTORY)) {
			Vector history = soup.getSoupModificationHistory();
			if (m.getNumber() > history.size() || m.getNumber() < 0)
				mc.setSoupInfo(soup.getSoupInfo(), history.size());
			else
				mc.setSoupModificationHistory(new Vector(history.subList(m.getNumber(), history.size())), history.size());
			return false;
		}
		if (!mayChange)
			throw new SoupXcp(30, "only the owner of the soup or an account that may write in its folder may change it");
		if (f.equals(SoupModification.RENAME_SOUP)) {
			ri.setResourceName(m.getText());
		} else if (f.equals(SoupModification.CHANGE_DAYS_UNTIL_SOUP_EXPIRES)) {
			if (m.getNumber() == 0)
				throw new SoupXcp(28, "the days until the soup expires must not be 0");
			soup.setDaysUntilSoupExpires(m.getNumber());
			ri.put(EXPIRES, m.getNumber() < 0 ? null : Long.valueOf(System.currentTimeMillis() + m.getNumber() * DAY));
		} else if (f.equals(SoupModification.MODIFY_SOUP_DESCRIPTION)) {
			ri.setResourceDescription(m.getText());
		} else if (f.equals(SoupModification.CHANGE_FILTER_TYPE)) {
			soup.getSoupInfo().setSoupFilter(m.getSoupFilter());
		} else if (f.equals(SoupModification.ADD_USER)) {
			if (soup.getPermanentMemberUserids().contains(m.getUserid()) || soup.getVisitingContributorUserids().contains(m.getUserid()))
				throw new SoupXcp(9, "the user " + m.getUserid() + " is in the soup already");
			soup.addUser(m.getUserid(), m.isPermanentMember());
		} else if (f.equals(SoupModification.REMOVE_USER)) {
			if (!soup.getPermanentMemberUserids().contains(m.getUserid()) && !soup.getVisitingContributorUserids().contains(m.getUserid()))
				throw new SoupXcp(8, "the user " + m.getUserid() + " is not in the soup");
			soup.removeUser(m.getUserid(), soup.isUserPermanentMember(m.getUserid()));
			ExtVector gone = new ExtVector();
			ExtHashtable maps = (ExtHashtable) soup.getRegisteredUsersJoinedCmapIds().remove(m.getUserid());
			for (Enumeration e = maps == null || soup.retainWithdrawnCmapsClaims() ? null : maps.keys(); e != null && e.hasMoreElements();)
				threads(soup.getSoupInfo().unpublishCmapsClaims((ObjectId) e.nextElement()), gone);
			mc.setSoupDTInfosToDelete(gone);
		} else if (f.equals(SoupModification.CHANGE_USER_TYPE)) {
			soup.changeUserType(m.getUserid(), m.isPermanentMember());
		} else if (f.equals(SoupModification.PUBLISH_CLAIM)) {
			soup.publishClaim(m.getClaim(), soup.getSoupOwnerUser(), soup.getSoupOwnerCmapResId());
			m.setCmapResId(soup.getSoupOwnerCmapResId());
		} else if (f.equals(SoupModification.UNPUBLISH_CLAIM)) {
			PublishedSoupClaim gone = soup.getSoupInfo().unpublishClaim(m.getClaim(), null, m.getCmapResId());
			mc.setSoupDTInfoToDelete(gone == null ? null : gone.getDTInfo());
		} else if (f.equals(SoupModification.REMOVE_CLAIM)) {
			mc.setSoupDTInfoToDelete(soup.getSoupInfo().removeClaim(m.getClaim()).getDTInfo());
		} else if (f.equals(SoupModification.UNPUBLISH_CMAPS_CLAIMS)) {
			ExtVector gone = new ExtVector();
			threads(soup.getSoupInfo().unpublishCmapsClaims(m.getCmapResId()), gone);
			mc.setSoupDTInfosToDelete(gone);
		} else if (f.equals(SoupModification.ADD_DISCUSSION_THREAD)) {
			soup.getSoupInfo().addDiscussionThread(m.getDTInfo(), m.getClaim());
		} else if (f.equals(SoupModification.REMOVE_DISCUSSION_THREAD)) {
			mc.setSoupDTInfoToDelete(soup.getSoupInfo().removeDiscussionThread(m.getClaim()));
		} else if (f.equals(SoupModification.CHANGE_NON_MEMBERS_JOIN_PERMISSION)) {
			soup.changeNonMemberJoinPermission(m.getFlag());
		} else if (f.equals(SoupModification.CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION)) {
			soup.changeAnonymousParticipationPermission(m.getFlag());
		} else if (f.equals(SoupModification.CHANGE_USER_UNPUBLISH_CLAIMS_PERMISSION)) {
			soup.changeUserUnpublishClaimsPermission(m.getFlag());
		} else if (f.equals(SoupModification.CHANGE_RETAIN_WITHDRAWN_CMAPS_CLAIMS_FLAG)) {
			soup.changeRetainWithdrawnCmapsClaimsPermission(m.getFlag());
		} else {
			throw new SoupXcp(28, "the soup service has no function " + f);
		}
		return true;
	}

	private static void threads(Vector claims, ExtVector dtInfos) {
		for (int i = 0; i < claims.size(); i++) {
			SoupDTInfo dt = ((PublishedSoupClaim) claims.elementAt(i)).getDTInfo();
			if (dt != null)
				dtInfos.add(dt);
		}
	}

	private Soup read(ObjectId soupResId) throws Exception {
		Object o = _server.getStore().getResourceReader(soupResId, null).readResource();
		if (!(o instanceof Soup))
			throw new SoupXcp(28, soupResId + " is not a soup");
		return (Soup) o;
	}

	/** Stores the soup again, with its info as the store's info of the resource. */
	private void write(Soup soup, ResourceInfo ri) throws Exception {
		PrivServer store = _server.getStore();
		ri.setTimeResourceModifiedRef(new Date());
		soup.setResourceInfoRef(ri);
		WriteToken t = store.beginReplacingResource(ri.getCachedProjectId(), ri, true, ri.getResourceId());
		new ClientWriter(t, _server.getServerId(), PrivServer.PRINCIPAL_PART, SOUP_MIME_TYPE, ri).writeResource(soup);
		store.doneWritingResource(t, null);
		store.setResourceInfo(ri.getResourceId(), ri);
	}
}
