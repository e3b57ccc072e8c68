package nlk.resio;

import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.ServerList;

/**
 * Sends a service request (soup, discussion threads, index ...) to the server that offers the
 * service and returns its reply event, through the RawClient's connection to that server. My
 * Cmaps offers no services.
 */
public class RequestHandler {
	public static ModuleEvt sendServerRequest(ObjectId serverId, String serviceName, ServiceRequestEvt evt) throws ResioXcp {
		// A call to the local server is refused before the RawClient is asked, because My Cmaps
		// offers no services. A null serverId is passed on unchecked.
		if (serverId != null && serverId.equals(ServerList.getServerList().getLocalServerIdOrNull()))
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "My Cmaps offers no service " + serviceName);
		RawClient rc = RawClient.getInstance();
		// With no RawClient yet, there is no connection to any server.
		if (rc == null)
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "The server " + serverId + " of the service " + serviceName + " cannot be reached yet");
		return rc.sendServiceRequest(serverId, serviceName, evt);
	}
}
