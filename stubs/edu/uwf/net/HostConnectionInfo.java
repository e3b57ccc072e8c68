package edu.uwf.net;

import java.io.Serializable;

/**
 * Stand-in for outside code that is not served: the address of a host service (host name or IP
 * address, and port).
 */
public class HostConnectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _host;
	private final int _port;

	public HostConnectionInfo(String host, int port) {
		_host = host;
		_port = port;
	}

	public String getHost() {
		return _host;
	}

	public int getPort() {
		return _port;
	}

	public boolean equals(Object o) {
		if (!(o instanceof HostConnectionInfo))
			return false;
		HostConnectionInfo h = (HostConnectionInfo) o;
		return _port == h._port && (_host == null ? h._host == null : _host.equals(h._host));
	}

	public int hashCode() {
		return (_host == null ? 0 : _host.hashCode()) * 31 + _port;
	}

	public String toString() {
		return _host + ":" + _port;
	}
}
