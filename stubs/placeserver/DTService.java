/*
 * Dispatches each request on its function name. CREATE serializes a new Hashtable (keys
 * "properties", "messages", "notifications", "created") into the principal part, and while the
 * name is taken it retries as "name (2)", "name (3)" and so on. REMOVE checks write access on the
 * thread's folder and deletes the resource. Every other function checks read access, reads the
 * Hashtable back from the stored ZIP, refuses an expired thread and drops old messages. When
 * anything changed, including a drop, the whole Hashtable is written back over the resource.
 */
package placeserver;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DTServiceEvt;
import nlk.dtservice.DTServiceRepEvt;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ClientWriter;
import nlk.resio.PrivServer;
import nlk.resio.WriteToken;

/**
 * The stand-in server's discussion-thread service. A thread is a resource of type
 * Utils.DT_MIMETYPE in a folder of the place; its part holds its properties, its messages in
 * the order posted and the users' e-mail choices. Reading needs read access to the folder;
 * making and removing threads and changing their properties need write access; posting needs an
 * account of the server when the thread requires registration. Expired messages are dropped.
 * Codes: 2 no such function, 3 posting refused, 5 the thread has expired.
 */
class DTService {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private PlaceServer _server;

	DTService(PlaceServer server) {
		_server = server;
	}

	DTServiceRepEvt handle(String user, DTServiceEvt evt) throws Exception {
		String f = evt._serviceFunction;
		DTServiceRepEvt rep = new DTServiceRepEvt();
		byte[] bytes;
		PrivServer store = _server.getStore();
		if (f.equals(Utils.CREATE)) {
			_server.check(user, evt._folderId, PlaceServer.WRITE);
			Hashtable data = new Hashtable();
			data.put("properties", evt._properties == null ? new DTProperties(0, 0, false) : evt._properties);
			data.put("messages", new Vector());
			data.put("notifications", new Hashtable());
			data.put("created", new Date());
			ResourceInfo ri = new ResourceInfo(evt._name, "", PlaceServer.name(user), PlaceServer.name(user), new MIMEType(Utils.DT_MIMETYPE));
			for (int i = 2; ; i++) {
				try {
					WriteToken t = store.beginWritingResource(evt._folderId, ri, true);
					new ClientWriter(t, _server.getServerId(), PrivServer.PRINCIPAL_PART, Utils.DT_MIMETYPE, ri).writeResourceBytes(bytes = serialize(data), 0, bytes.length);
					rep._resourceInfo = store.doneWritingResource(t, null);
					return rep;
				} catch (ResioXcp xcp) {
					if (xcp.getCode() != ResioXcp.NAME_EXISTS)
						throw xcp;
					ri.setResourceName(evt._name + " (" + i + ")");
				}
			}
		}
		ResourceInfo ri = store.getResourceInfo(evt._dtResId);
		if (f.equals(Utils.REMOVE)) {
			_server.check(user, ri.getCachedProjectId(), PlaceServer.WRITE);
			store.deleteResource(evt._dtResId);
			return rep;
		}
		_server.check(user, ri.getCachedProjectId(), PlaceServer.READ);
		Hashtable data = read(evt._dtResId);
		DTProperties props = (DTProperties) data.get("properties");
		Vector messages = (Vector) data.get("messages");
		if (props.getExpiration() > 0 && ((Date) data.get("created")).getTime() + props.getExpiration() * DAY < System.currentTimeMillis())
			throw new DTXcp(5, "The discussion thread " + ri.getResourceName() + " has expired");
		boolean changed = dropExpired(messages, props);
		if (f.equals(Utils.GET_MESSAGES)) {
			rep._messageCount = messages.size();
			rep._messages = new Vector(messages.subList(Math.min(Math.max(0, evt._fromIndex), messages.size()), messages.size()));
		} else if (f.equals(Utils.POST_MESSAGE)) {
			DTUserAuthenticator a = evt._authenticator;
			String poster = user;
			if (a != null && a.isRegistered()) {
				if (!registered(a))
					throw new DTXcp(3, "The account " + a.getUserId() + " or its password is refused");
				poster = a.getUserId();
			}
			if (props.isRegistrationRequired() && poster == null)
				throw new DTXcp(3, "Only registered users may post to " + ri.getResourceName());
			DTMessage m = evt._message;
			m.setPosted(new ObjectId().toString(), a != null && a.getName() != null ? a.getName() : PlaceServer.name(poster), poster, new Date());
			messages.add(m);
			rep._message = m;
			changed = true;
		} else if (f.equals(Utils.GET_PROPERTIES)) {
			rep._properties = props;
		} else if (f.equals(Utils.SET_PROPERTIES)) {
			_server.check(user, ri.getCachedProjectId(), PlaceServer.WRITE);
			data.put("properties", evt._properties);
			changed = true;
		} else if (f.equals(Utils.GET_NOTIFICATION) || f.equals(Utils.SET_NOTIFICATION)) {
			DTUserAuthenticator a = evt._authenticator;
			if (a == null || !a.isRegistered() || !registered(a))
				throw new DTXcp(3, "E-mail notification is for registered users");
			Hashtable n = (Hashtable) data.get("notifications");
			if (f.equals(Utils.SET_NOTIFICATION)) {
				n.put(a.getUserId(), Integer.valueOf(evt._notification));
				changed = true;
			}
			Integer choice = (Integer) n.get(a.getUserId());
			rep._notification = choice == null ? Utils.NOTIFY_NONE : choice.intValue();
		} else {
			throw new DTXcp(2, "The discussion-thread service has no function " + f);
		}
		if (changed) {
			WriteToken t = store.beginReplacingResource(ri.getCachedProjectId(), ri, true, ri.getResourceId());
			new ClientWriter(t, _server.getServerId(), PrivServer.PRINCIPAL_PART, Utils.DT_MIMETYPE, ri).writeResourceBytes(bytes = serialize(data), 0, bytes.length);
			store.doneWritingResource(t, null);
		}
		return rep;
	}

	/** Whether the user's account and password are the server's. */
	private boolean registered(DTUserAuthenticator a) {
		try {
			return _server.authenticate(a.getUserId(), a.getPassword()) != null;
		} catch (ResioXcp xcp) {
			return false;
		}
	}

	private static boolean dropExpired(Vector messages, DTProperties props) {
		if (props.getMessageExpiration() <= 0)
			return false;
		long oldest = System.currentTimeMillis() - props.getMessageExpiration() * DAY;
		boolean dropped = false;
		for (int i = 0; i < messages.size(); i++)
			if (((DTMessage) messages.elementAt(i)).getDate().getTime() < oldest) {
				messages.removeElementAt(i--);
				dropped = true;
			}
		return dropped;
	}

	private Hashtable read(ObjectId dtResId) throws Exception {
		java.io.InputStream in = _server.getStore().getResourceReader(dtResId, null).getURLToResource().openStream();
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(in)) {
			for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;)
				if (e.getName().equals(PrivServer.PRINCIPAL_PART))
					return (Hashtable) new java.io.ObjectInputStream(zip).readObject();
		}
		throw new DTXcp(2, dtResId + " is not a discussion thread");
	}

	private static byte[] serialize(Object o) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}
}
