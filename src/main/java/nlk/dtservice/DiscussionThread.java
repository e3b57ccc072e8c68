package nlk.dtservice;

import java.util.Vector;

import edu.uwf.exception.GenericXcp;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.resio.RequestHandler;

/**
 * A discussion thread on a server, as its users see it: its messages, posting and its
 * properties, each asked of the server's discussion-thread service (through RequestHandler)
 * for the thread's user. Errors are DTXcps: 1 the service failed or was not reached.
 */
public class DiscussionThread {
	/**
	 * Used only when the request itself fails. Errors the service reports keep their own code.
	 */
	public static final int SERVICE_FAILED = 1;

	private ObjectId _serverId;
	private ObjectId _dtResId;
	private String _name;
	private DTUserAuthenticator _user;

	public DiscussionThread(ObjectId serverId, ObjectId dtResId, String name, DTUserAuthenticator user) {
		_serverId = serverId;
		_dtResId = dtResId;
		_name = name;
		_user = user;
	}

	/** Makes a new thread named name in the folder folderId of the server; returns its ResourceInfo. */
	public static ResourceInfo create(ObjectId serverId, ObjectId folderId, String name, DTProperties properties, DTUserAuthenticator user) throws DTXcp {
		// No thread id exists yet, and no module is given for the request.
		DTServiceEvt evt = new DTServiceEvt(null, serverId, Utils.CREATE, null, user);
		evt._folderId = folderId;
		evt._name = name;
		evt._properties = properties;
		// The thread's identity comes back only in the reply's ResourceInfo.
		return ask(evt)._resourceInfo;
	}

	/** Removes the thread dtResId (with its messages) from the server. */
	public static void remove(ObjectId serverId, ObjectId dtResId, DTUserAuthenticator user) throws DTXcp {
		ask(new DTServiceEvt(null, serverId, Utils.REMOVE, dtResId, user));
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getDTResId() {
		return _dtResId;
	}

	public String getName() {
		return _name;
	}

	/** The messages from the index fromIndex on, in the order they were posted. */
	public Vector getMessages(int fromIndex) throws DTXcp {
		DTServiceEvt evt = request(Utils.GET_MESSAGES);
		evt._fromIndex = fromIndex;
		return ask(evt)._messages;
	}

	/** Posts a message (a reply when parentId is not null); returns it as posted. */
	public DTMessage postMessage(String subject, String text, String parentId) throws DTXcp {
		DTServiceEvt evt = request(Utils.POST_MESSAGE);
		evt._message = new DTMessage(subject, text, parentId);
		return ask(evt)._message;
	}

	public DTProperties getProperties() throws DTXcp {
		return ask(request(Utils.GET_PROPERTIES))._properties;
	}

	public void setProperties(DTProperties properties) throws DTXcp {
		DTServiceEvt evt = request(Utils.SET_PROPERTIES);
		evt._properties = properties;
		ask(evt);
	}

	/** How the user is told of new messages by e-mail (Utils.NOTIFY_...). */
	public int getUserEmailNotification(DTUserAuthenticator user) throws DTXcp {
		DTServiceEvt evt = request(Utils.GET_NOTIFICATION);
		// The user given here replaces the thread's own user for this request only.
		evt._authenticator = user;
		return ask(evt)._notification;
	}

	public void setUserEMailNotification(DTUserAuthenticator user, int notification) throws DTXcp {
		DTServiceEvt evt = request(Utils.SET_NOTIFICATION);
		evt._authenticator = user;
		evt._notification = notification;
		ask(evt);
	}

	private DTServiceEvt request(String function) {
		// Every request on an instance names this thread's server, id and user.
		return new DTServiceEvt(null, _serverId, function, _dtResId, _user);
	}

	private static DTServiceRepEvt ask(DTServiceEvt evt) throws DTXcp {
		DTServiceRepEvt rep;
		try {
			rep = (DTServiceRepEvt) RequestHandler.sendServerRequest(evt._serverId, Utils.SERVICE_NAME, evt);
		} catch (GenericXcp xcp) {
			// Transport failures become DTXcps, so callers catch only one type.
			throw new DTXcp(SERVICE_FAILED, xcp.getErrMsg());
		}
		// A DTXcp from the service is rethrown as it is, keeping its code. Other exceptions are
		// rebuilt with their code and message.
		if (rep._exception instanceof DTXcp)
			throw (DTXcp) rep._exception;
		if (rep._exception != null)
			throw new DTXcp(rep._exception.getCode(), rep._exception.getErrMsg());
		return rep;
	}

	public String toString() {
		// Lists show the thread by its name.
		return _name;
	}
}
