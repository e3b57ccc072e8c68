package nlk.cmapSrvLoc;

import java.io.Serializable;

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

	public ServerInfo(String host, int port, String type) {
		_host = host;
		_port = port;
		_type = type;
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
		return _host + ":" + _port + ":" + _type;
	}

	public int getWebserverPortNumber() {
		return _webserverPort;
	}

	public void setWebserverPortNumber(int port) {
		_webserverPort = port;
	}

	public String getServerURL() {
		return "http://" + _host + ":" + _webserverPort + "/";
	}

	/** The authentication modes, e.g. "standard" or "standard,ldap". */
	public String getAuthenticationModes() {
		return _authenticationModes;
	}

	public void setAuthenticationModes(String modes) {
		_authenticationModes = modes;
	}

	public String toString() {
		return _serverName;
	}
}
