package nlk.dtservice;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * A request to the discussion-thread service of a server (the function is one of Utils'): the
 * thread _dtResId, or for a new one its folder and name, and the message, properties, first
 * message index, user and notification choice the function needs.
 */
public class DTServiceEvt extends ServiceRequestEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null for Utils.CREATE, which names the new thread by _folderId and _name instead.
	 */
	public ObjectId _dtResId;
	public ObjectId _folderId;
	public String _name;
	public DTMessage _message;
	public DTProperties _properties;
	/**
	 * Read only by Utils.GET_MESSAGES. No constructor sets it, so it defaults to 0, the first
	 * message.
	 */
	public int _fromIndex;
	public DTUserAuthenticator _authenticator;
	public int _notification;

	public DTServiceEvt() {
	}

	public DTServiceEvt(Module module, ObjectId serverId, String serviceFunction, ObjectId dtResId, DTUserAuthenticator authenticator) {
		// Every request carries a fresh reply event and goes to Utils.SERVICE_NAME on serverId.
		// The caller fills the other fields.
		super(new DTServiceRepEvt(), module, serverId, Utils.SERVICE_NAME, serviceFunction);
		_dtResId = dtResId;
		_authenticator = authenticator;
	}
}
