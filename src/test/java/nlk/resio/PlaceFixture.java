/*
 * Builds a place server for tests under a given folder. It writes the server's properties and an
 * accounts file for alice and bob, starts the server on two ports picked at run time, and points a
 * new CMapSettings at that server and at a My Cmaps folder. The constructor must run before
 * client(), which builds the RawClient from those settings and fills _sid.
 */
package nlk.resio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Properties;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import placeserver.PlaceServer;

/** A stand-in place for tests: started on free ports of 127.0.0.1 with the accounts alice and bob, and settings that list it. */
public class PlaceFixture {
	public PlaceServer _server;
	public CMapSettings _settings;
	/**
	 * _client and _sid stay null until client() is called.
	 */
	public RawClient _client;
	public ObjectId _sid;

	public PlaceFixture(File dir) throws Exception {
		// Headless mode is set first because AWT reads this property only when it first
		// initialises.
		System.setProperty("java.awt.headless", "true");
		File data = new File(dir, "place");
		data.mkdirs();
		Properties p = new Properties();
		p.setProperty("port", String.valueOf(freePort()));
		p.setProperty("web.port", String.valueOf(freePort()));
		p.setProperty("name", "Test Place");
		store(p, new File(data, "placeserver.properties"));
		Properties accounts = new Properties();
		accounts.setProperty("alice", "wonderland");
		accounts.setProperty("bob", "builder");
		store(accounts, new File(data, "accounts.properties"));
		_server = new PlaceServer(data);
		_server.start();
		File wd = new File(dir, "wd"), mine = new File(dir, "mycmaps");
		mine.mkdirs();
		_settings = new CMapSettings(wd);
		_settings.put(ServerList.ROOT_DIRECTORY_KEY, mine.getPath());
		_settings.put(ServerList.PLACES_KEY, "127.0.0.1:" + p.getProperty("port"));
	}

	/** Makes the client (the Core's resource manager makes its own instead). */
	public RawClient client() {
		_client = new RawClient(_settings);
		_sid = new ObjectId(((ServerInfo) ServerList.getServerList().getPlacesList().elementAt(0)).getServerId());
		return _client;
	}

	private static int freePort() throws IOException {
		// Port 0 makes the system choose an unused port, and the socket is closed again before the
		// port is handed on.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void store(Properties p, File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}
}
