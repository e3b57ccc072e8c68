package us.ihmc.wordnet.client;

import edu.uwf.net.HostConnectionInfo;

/**
 * Stand-in for outside code that is not served: the link of a {@link WNClient} to a WordNet
 * server. This replacement answers every question locally (see WNClient), so the handler only
 * keeps the server address the program found, for messages.
 */
public class WNClientCommHandler {
	private final HostConnectionInfo _hostInfo;

	public WNClientCommHandler(HostConnectionInfo hostInfo) {
		_hostInfo = hostInfo;
	}

	public HostConnectionInfo getHostConnectionInfo() {
		return _hostInfo;
	}

	public String toString() {
		return "WordNet service at " + _hostInfo;
	}
}
