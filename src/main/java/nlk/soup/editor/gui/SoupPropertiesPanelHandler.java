package nlk.soup.editor.gui;

import edu.uwf.exception.GenericXcp;

import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupLocationInfo;

/**
 * What a SoupPropertiesPanel asks of its owner (the soup editor module): create or save the
 * soup, make and open the discussion threads of claims, and reach the soup service.
 */
public interface SoupPropertiesPanelHandler {
	public void handleCreateSoup(SoupPropertiesPanel pp);

	public void handleEditSoup(SoupPropertiesPanel pp);

	/**
	 * Makes a thread for the claim text in the given soup; failure comes as GenericXcp.
	 */
	public SoupDTInfo handleAddDiscussionThread(String claim, SoupLocationInfo soupLocationInfo) throws GenericXcp;

	public void handleOpenDiscussionThread(SoupDTInfo dtInfo);

	/**
	 * Sends a request to the soup service and returns its reply event; failures surface as
	 * GenericXcp.
	 */
	public SoupServiceRepEvt sendRequestToService(ServiceRequestEvt sre) throws GenericXcp;
}
