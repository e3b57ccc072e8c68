package nlk.serverManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.util.StringTokenizer;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.RawClient;
import nlk.util.Cloner;
import nlk.util.ServerList;

/**
 * Keeps the list of the servers the locators found up to date. The places (resource servers,
 * type PLACE_TYPE) are the servers at the addresses of the setting ServerList.PLACES_KEY: each
 * is asked who it is (its ServerInfo) and, when it answers, handed to the ServerList. The other
 * servers known are the services this program answers itself (LOCAL_SERVICES: WordNet, whose client answers from the
 * served WordNet data), which are found on this host and are always up. Listeners of a type of
 * service are told of its servers through ServerEvents.
 */
public class ServerListManager {
	private static ServerListManager _instance;

	private Vector _servers = new Vector();
	/** type of service -> Vector of ServerListener */
	private Hashtable _listeners = new Hashtable();
	/** server key -> ServerInfo, for the servers added or located */
	private Hashtable _serviceServers = new Hashtable();

	/** The types of service answered inside this program, and the port they are found at. */
	public static final String[] LOCAL_SERVICES = { "wordnetService" };
	public static final int LOCAL_SERVICE_PORT = 5000;
	/** The type of service of the places. */
	public static final String PLACE_TYPE = "CmapServer";

	private ServerListManager() {
		refreshAll();
	}

	public static synchronized ServerListManager getInstance() {
		if (_instance == null)
			_instance = new ServerListManager();
		return _instance;
	}

	/**
	 * Asks the servers of the places setting again who they are (after the network settings
	 * changed); those that answer are the places of the ServerList, and their listeners are told.
	 */
	public void refreshAll() {
		ServerList sl = ServerList.getServerList();
		Vector places = new Vector();
		for (StringTokenizer st = new StringTokenizer(sl.getPlacesSetting(), ", ;"); st.hasMoreTokens();) {
			String address = st.nextToken();
			int colon = address.lastIndexOf(':');
			try {
				ServerInfo si = RawClient.getServerInfo(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), PLACE_TYPE);
				si.setStatus("up");
				places.add(si);
			} catch (ResioXcp | RuntimeException xcp) {
				System.err.println("ServerListManager: the place " + address + " is not used: " + xcp);
			}
		}
		synchronized (this) {
			_servers = places;
		}
		sl.setPlacesList(places);
		for (int i = 0; i < places.size(); i++)
			addServer((ServerInfo) places.elementAt(i), false);
	}

	/** The places reached, as ServerInfos. */
	public synchronized Vector getPlaces() {
		return (Vector) _servers.clone();
	}

	/**
	 * Registers a listener for the servers of a type of service, and locates them unless
	 * locatePeriod is negative (the caller names its server with addServer). Nothing is located
	 * or checked again later, so the periods only say whether to locate.
	 */
	public void addServerListener(String type, ServerListener listener, int locatePeriod, int statusPeriod) {
		synchronized (this) {
			Vector v = (Vector) _listeners.get(type);
			if (v == null)
				_listeners.put(type, v = new Vector());
			if (!v.contains(listener))
				v.add(listener);
		}
		if (locatePeriod >= 0 && isLocalService(type))
			addServer(new ServerInfo("localhost", LOCAL_SERVICE_PORT, type), true);
	}

	/**
	 * Adds a server of a type of service; checked, it is up when this program answers that type
	 * itself. Its listeners are told of its status.
	 */
	public void addServer(ServerInfo info, boolean check) {
		ServerInfo before = (ServerInfo) Cloner.deepCopy(info);
		if (check)
			info.setStatus(isLocalService(info.getType()) ? "up" : "unknown");
		Vector listeners;
		synchronized (this) {
			_serviceServers.put(info.getKey(), info);
			Vector v = (Vector) _listeners.get(info.getType());
			listeners = (v == null) ? new Vector() : new Vector(v);
		}
		ServerEntry entry = new ServerEntry(info);
		ServerEvent evt = before.getStatus().equals(info.getStatus())
			? new ServerEvent(ServerEvent.SERVER_ADDED, entry, null)
			: new ServerEvent(ServerEvent.SERVER_STATUS_CHANGED, entry, new ServerEntry(before));
		for (Enumeration e = listeners.elements(); e.hasMoreElements();)
			((ServerListener) e.nextElement()).handleServerEvent(evt);
	}

	private static boolean isLocalService(String type) {
		for (int i = 0; i < LOCAL_SERVICES.length; i++)
			if (LOCAL_SERVICES[i].equals(type))
				return true;
		return false;
	}
}
