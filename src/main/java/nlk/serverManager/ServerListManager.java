package nlk.serverManager;

import java.util.Vector;

import nlk.util.ServerList;

/**
 * Keeps the list of the servers the locators found up to date. Until the locators are reached
 * (the remote places work), the servers known are the places of the ServerList.
 */
public class ServerListManager {
	private static ServerListManager _instance;

	private Vector _servers = new Vector();

	private ServerListManager() {
		refreshAll();
	}

	public static synchronized ServerListManager getInstance() {
		if (_instance == null)
			_instance = new ServerListManager();
		return _instance;
	}

	/** Reads the servers known again (after the network settings changed). */
	public synchronized void refreshAll() {
		_servers = ServerList.getServerList().getPlacesList();
	}
}
