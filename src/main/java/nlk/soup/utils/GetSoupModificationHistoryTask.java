/*
 * Brings a local SoupInfo up to date with a soup's change history, one timer run at a time. Each
 * run sends the handler's request for history entries from the handler's index, then applies the
 * reply on the Swing thread and waits for that to finish. Either the reply carries a whole
 * SoupInfo, which replaces the local one and resets the index, or it carries entries that are
 * applied in order and advance the index. The handler owns the index, and every change is also
 * passed on to it.
 */
package nlk.soup.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupLocationInfo;

/**
 * Asks the soup service, each time the timer runs it, for the entries of the soup's history
 * after the handler's index, applies them to the soup's SoupInfo and tells the handler (on the
 * Swing thread); when that part of the history is gone, the handler gets the whole SoupInfo.
 */
public class GetSoupModificationHistoryTask extends TimerTask {
	/**
	 * Sends the request, holds the history index and is told of each change.
	 */
	private GetSoupModificationHistoryTaskHandler _handler;
	private Module _module;
	/**
	 * The local copy that history entries change in place; a whole SoupInfo from the service
	 * replaces it.
	 */
	private SoupInfo _soupInfo;
	private SoupUser _owner;
	private ObjectId _ownerCmapResId;
	private SoupLocationInfo _location;

	public GetSoupModificationHistoryTask(GetSoupModificationHistoryTaskHandler handler, Module module, SoupInfo soupInfo,
			SoupUser owner, ObjectId ownerCmapResId, SoupLocationInfo location) {
		_handler = handler;
		_module = module;
		_soupInfo = soupInfo;
		_owner = owner;
		_ownerCmapResId = ownerCmapResId;
		_location = location;
	}

	public void run() {
		try {
			SoupServiceEvt evt = new SoupServiceEvt(new SoupServiceRepEvt(), _module, _location.getServerId(), _location.getSoupResId(), _owner, _ownerCmapResId, null);
			SoupModification m = new SoupModification(0);
			// A single modification asking for the history that starts at the handler's current
			// index.
			m.setGetSoupModificationHistoryModification(_handler.getSoupModificationHistoryIndex());
			evt.addModification(m);
			SoupServiceRepEvt rep = _handler.sendRequestToService(evt);
			final SoupModificationConfirmation mc = rep.getDefaultModificationConfirmation();
			// With no confirmation nothing is applied and the index stays put, so the next run
			// asks again from the same place.
			if (mc == null)
				return;
			// A service error is rethrown so that the catch below prints it; the handler is not
			// told and the index does not move.
			if (mc._exception != null)
				throw mc._exception;
			// Because invokeAndWait blocks, the index is updated before run returns.
			onSwing(() -> apply(mc));
		} catch (Exception xcp) {
			// This also catches the interruption and invocation errors of onSwing; they are only
			// printed.
			System.err.println("GetSoupModificationHistoryTask: " + xcp);
		}
	}

	private void apply(SoupModificationConfirmation mc) {
		// A whole SoupInfo goes to the handler first, then replaces the local copy. The index
		// jumps to the history size, so for a size of 40 the next request starts at 40.
		if (mc.getSoupInfo() != null) {
			_handler.handleNewSoupInfo(mc.getSoupInfo());
			_soupInfo = mc.getSoupInfo();
			_handler.setSoupModificationHistoryIndex(mc.getSoupModificationHistorySize());
		} else {
			Vector entries = mc.getSoupModificationHistory();
			// Entries are applied in their order; a null list counts as zero entries.
			for (int i = 0; entries != null && i < entries.size(); i++)
				apply((SoupModification) entries.elementAt(i));
			// For example, index 12 and 3 entries give 15. An entry that failed in apply(m) is
			// still counted, because that method catches its own errors.
			_handler.incrementSoupModificationHistoryIndex(entries == null ? 0 : entries.size());
		}
		// Runs once per confirmation, in both cases.
		_handler.refreshDisplay();
	}

	/** One change of the history, applied to the SoupInfo and told to the handler. */
	void apply(SoupModification m) {
		// A function that matches no branch changes nothing. A null function throws inside the try
		// and is printed.
		String f = m.getServiceFunction();
		try {
			if (f.equals(SoupModification.CHANGE_FILTER_TYPE)) {
				_soupInfo.setSoupFilter(m.getSoupFilter());
				_handler.handleSoupFilterTypeChanged(m.getSoupFilter());
			} else if (f.equals(SoupModification.ADD_USER) || f.equals(SoupModification.CHANGE_USER_TYPE)) {
				// Adding a user and changing a user's kind both reach the handler the same way;
				// the local SoupInfo is not changed.
				_handler.handleUserAdded(m.getUserid(), m.isPermanentMember());
			} else if (f.equals(SoupModification.REMOVE_USER)) {
				_handler.handleUserRemoved(m.getUserid());
			} else if (f.equals(SoupModification.PUBLISH_CLAIM)) {
				// Publishes only when this map has not already published the claim, so an entry
				// that is applied again does not publish twice. The handler is told either way.
				if (_soupInfo.getPublishedSoupClaim(m.getClaim()) == null || _soupInfo.getPublishedSoupClaim(m.getClaim()).getPublishedSoupClaimPublisherInfo(m.getCmapResId()) == null)
					_soupInfo.publishClaim(m.getClaim(), m.getModifiedBy() == null ? null : new SoupUser(m.getModifiedBy()), m.getCmapResId());
				_handler.handleClaimPublished(m.getClaim(), m.getModifiedBy(), m.getCmapResId());
			} else if (f.equals(SoupModification.UNPUBLISH_CLAIM)) {
				// Unpublishes only when the claim is published by this map.
				if (_soupInfo.getPublishedSoupClaim(m.getClaim()) != null && _soupInfo.getPublishedSoupClaim(m.getClaim()).getPublishedSoupClaimPublisherInfo(m.getCmapResId()) != null)
					_soupInfo.unpublishClaim(m.getClaim(), null, m.getCmapResId());
				_handler.handleClaimUnpublished(m.getClaim(), m.getCmapResId());
			} else if (f.equals(SoupModification.UNPUBLISH_CMAPS_CLAIMS)) {
				_soupInfo.unpublishCmapsClaims(m.getCmapResId());
				_handler.handleCmapsClaimsUnpublished(m.getCmapResId());
			} else if (f.equals(SoupModification.REMOVE_CLAIM)) {
				// Removes the claim only when it is published.
				if (_soupInfo.getPublishedSoupClaim(m.getClaim()) != null)
					_soupInfo.removeClaim(m.getClaim());
				_handler.handleClaimRemoved(m.getClaim());
			} else if (f.equals(SoupModification.CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION)) {
				_soupInfo.setAllowAnonymousUserParticipation(m.getFlag());
				_handler.handleAnonymousParticipationPermissionChanged(m.getFlag());
			} else if (f.equals(SoupModification.CHANGE_USER_UNPUBLISH_CLAIMS_PERMISSION)) {
				_soupInfo.setAllowUsersToUnpublishClaims(m.getFlag());
				_handler.handleUserUnpublishClaimsPermissionChanged(m.getFlag());
			}
		} catch (Exception xcp) {
			// A failing entry is skipped, and the later entries are still applied.
			System.err.println("GetSoupModificationHistoryTask: cannot apply " + m + ": " + xcp);
		}
	}

	/**
	 * invokeAndWait throws when called on the event dispatch thread, so on that thread the code
	 * runs directly.
	 */
	private static void onSwing(Runnable r) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}
}
