package nlk.cmapSrvLoc;

import java.io.Serializable;
import java.util.Hashtable;

import edu.uwf.net.HostConnectionInfo;

/**
 * A server found by the locator: its host, port and type of service, its id and name, the
 * port of its web server and the ways it authenticates users.
 */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _host;
	private int _port;
	private String _type;
	private String _serverId;
	private String _serverName;
	private int _webserverPort = 80;
	private String _authenticationModes = "standard";
	private String _status = "unknown";
	private Hashtable _properties = new Hashtable();

	public ServerInfo(String host, int port, String type) {
		_host = host;
		_port = port;
		_type = type;
		// Defaults until the setters override them: host "h", port 4000 give id "h:4000" and name
		// "h".
		_serverId = host + ":" + port;
		_serverName = host;
	}

	public String getServerId() {
		return _serverId;
	}

	public void setServerId(String serverId) {
		_serverId = serverId;
	}

	public String getServerName() {
		return _serverName;
	}

	public void setServerName(String serverName) {
		_serverName = serverName;
	}

	public String getHostName() {
		return _host;
	}

	public String getIPAddress() {
		// Returns the same string as getHostName, which may be a name rather than an address; no
		// lookup is done.
		return _host;
	}

	public int getPortNumber() {
		return _port;
	}

	public String getType() {
		return _type;
	}

	/** Identifies the server by host, port and type. */
	public String getKey() {
		// The type is part of the key, so one host and port serving two types gives two keys. The
		// default server id leaves the type out.
		return _host + ":" + _port + ":" + _type;
	}

	public int getWebserverPortNumber() {
		return _webserverPort;
	}

	public void setWebserverPortNumber(int port) {
		_webserverPort = port;
	}

	/** The address of the server's web server, without a closing slash (callers append "/servlet/..."). */
	public String getServerURL() {
		return "http://" + _host + ":" + _webserverPort;
	}

	/** The authentication modes, e.g. "standard" or "standard,ldap". */
	public String getAuthenticationModes() {
		return _authenticationModes;
	}

	public void setAuthenticationModes(String modes) {
		_authenticationModes = modes;
	}

	/** "up", "down" or "unknown", as the ServerListManager last found it. */
	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	/** A property the locator gave the server (e.g. "serverPriority"), or null. */
	public Object get(String key) {
		return _properties.get(key);
	}

	/**
	 * A Hashtable: a null key or value throws NullPointerException.
	 */
	public void put(String key, Object value) {
		_properties.put(key, value);
	}

	public HostConnectionInfo toHostConnectionInfo() {
		return new HostConnectionInfo(_host, _port);
	}

	public String toString() {
		return _serverName;
	}
}
