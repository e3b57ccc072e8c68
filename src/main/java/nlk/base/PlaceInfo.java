package nlk.base;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place: the root folder of a remote server, with the server's description.
 */
public class PlaceInfo extends ResourceInfo {
	private static final long serialVersionUID = 1L;

	private ServerInfo _serverInfo;

	/** A place for server si whose root folder is described by rootInfo. */
	public PlaceInfo(ServerInfo si, ResourceInfo rootInfo) {
		// Copies rootInfo's saved data and id; its transient values are not carried over.
		super(rootInfo);
		_serverInfo = si;
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}
}
