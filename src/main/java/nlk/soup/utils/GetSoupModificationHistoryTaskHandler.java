/*
 * Lets a GetSoupModificationHistoryTask send its request to the soup service, read and move the
 * history index, and pass on each change it applies. All of these calls come from the task's
 * Swing-thread apply step, except sendRequestToService and the first index read.
 */
package nlk.soup.utils;

import edu.uwf.exception.GenericXcp;

import nlk.base.ObjectId;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUserPublicInfo;

/**
 * What a GetSoupModificationHistoryTask tells of the changes others made to a soup, and how it
 * reaches the soup service and keeps its place in the soup's history.
 */
public interface GetSoupModificationHistoryTaskHandler {
	/**
	 * A GenericXcp thrown here is caught and printed by the task's run, which then ends.
	 */
	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp;

	public void handleSoupFilterTypeChanged(SoupFilter soupFilter);

	public void handleUserAdded(String userid, boolean isPermanentMember);

	public void handleUserRemoved(String userid);

	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo userPublicInfo, ObjectId cmapResId);

	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapResId);

	public void handleCmapsClaimsUnpublished(ObjectId cmapResId);

	public void handleClaimRemoved(SoupProposition prop);

	public void handleUserClaimDeleted(SoupProposition prop, ObjectId userCmapResId);

	public void handleAnonymousParticipationPermissionChanged(boolean isSet);

	public void handleUserUnpublishClaimsPermissionChanged(boolean isSet);

	/**
	 * Read when the request is built; it is where the requested history starts.
	 */
	public int getSoupModificationHistoryIndex();

	/**
	 * Given the number of entries in one reply, including entries that failed to apply.
	 */
	public void incrementSoupModificationHistoryIndex(int incIndexByAmount);

	/**
	 * Set to the history size when a whole SoupInfo replaces the entries.
	 */
	public void setSoupModificationHistoryIndex(int index);

	/**
	 * Called before the task replaces its own copy with newSoupInfo.
	 */
	public void handleNewSoupInfo(SoupInfo newSoupInfo);

	/**
	 * Called once after each reply is applied.
	 */
	public void refreshDisplay();
}
