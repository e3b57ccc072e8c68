package nlk.util;

import java.io.File;
import java.util.Vector;

import core.base.Core;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The servers the program knows: My Cmaps, the local store, whose folder and server id are
 * settings ("root.directory", "server.id"), and the places on remote servers.
 */
public class ServerList {
	public static final String ROOT_DIRECTORY_KEY = "root.directory";
	public static final String SERVER_ID_KEY = "server.id";
	public static final String CLIENT_ID_KEY = "client.id";
	/** The setting that lists the places (remote servers): host:port of each, separated by commas or spaces. */
	public static final String PLACES_KEY = "places";

	private static ServerList _serverList;

	private CMapSettings _settings;
	private Vector _places = new Vector();

	/**
	 * Missing ids are made once and saved at once, so later runs reuse them. The server id is kept
	 * as text, the client id as an ObjectId.
	 */
	private ServerList(CMapSettings settings) {
		_settings = settings;
		boolean changed = false;
		if (_settings.get(SERVER_ID_KEY) == null) {
			_settings.put(SERVER_ID_KEY, new ObjectId().toString());
			changed = true;
		}
		// A client id stored as anything other than an ObjectId, text included, is replaced with a
		// new one.
		if (!(_settings.get(CLIENT_ID_KEY) instanceof ObjectId)) {
			_settings.put(CLIENT_ID_KEY, new ObjectId());
			changed = true;
		}
		if (changed)
			save(_settings);
	}

	/** Makes the list for these settings (the RawClient does, when it starts). */
	public static synchronized ServerList init(CMapSettings settings) {
		// Replaces any list made before, including one made lazily by getServerList.
		_serverList = new ServerList(settings);
		return _serverList;
	}

	/** The list, made for the Core's settings when it does not exist yet. */
	public static synchronized ServerList getServerList() {
		if (_serverList == null)
			_serverList = new ServerList((CMapSettings) Core.getCore().getAppSettings());
		return _serverList;
	}

	/** The My Cmaps folder, or null when none is set or it does not exist. */
	public File getRootDirectory() {
		Object dir = _settings.get(ROOT_DIRECTORY_KEY);
		// A folder that is set but no longer exists counts as unset.
		if (dir == null || !new File(dir.toString()).isDirectory())
			return null;
		return new File(dir.toString());
	}

	/** The id of My Cmaps; fails while no My Cmaps folder is set. */
	public ObjectId getLocalServerId() throws ResioXcp {
		ObjectId id = getLocalServerIdOrNull();
		if (id == null)
			throw new ResioXcp(ResioXcp.NOT_FOUND, "No My Cmaps folder is set");
		return id;
	}

	public ObjectId getLocalServerIdOrNull() {
		// The server id is set by the constructor, so only a missing My Cmaps folder gives null.
		return getRootDirectory() == null ? null : new ObjectId(_settings.get(SERVER_ID_KEY).toString());
	}

	/** The remote server of that id, or null (also for My Cmaps). */
	public ServerInfo getServerInfo(ObjectId serverId) {
		// A null id finds nothing. Ids are compared by their text forms.
		for (int i = 0; serverId != null && i < _places.size(); i++)
			if (serverId.toString().equals(((ServerInfo) _places.elementAt(i)).getServerId()))
				return (ServerInfo) _places.elementAt(i);
		return null;
	}

	/** The remote servers known, as ServerInfos. */
	public Vector getPlacesList() {
		// A copy, so callers cannot change the list held here.
		return (Vector) _places.clone();
	}

	/** The addresses of the places as the setting lists them ("" when none). */
	public String getPlacesSetting() {
		Object places = _settings.get(PLACES_KEY);
		return places == null ? "" : places.toString();
	}

	/** Sets the places known: the ServerInfos of the servers the ServerListManager reached. */
	public synchronized void setPlacesList(Vector places) {
		// Keeps a copy, so later changes to the caller's Vector do not reach the list.
		_places = (Vector) places.clone();
	}

	/**
	 * A failed save is only printed; the settings stay changed in memory.
	 */
	static void save(CMapSettings settings) {
		try {
			settings.save();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}
}
