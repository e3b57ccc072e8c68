package nlk.serverManager;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A server in the ServerListManager's list, as a ServerEvent reports it: its ServerInfo as it was
 * when the event was made.
 */
public class ServerEntry
{
	public ServerEntry(ServerInfo info)
	{
		// The entry keeps the ServerInfo object it is given. Later status changes on that object
		// show through the entry.
		_serverInfo = info;
	}

	public ServerInfo getServerInfoRef()
	{
		return _serverInfo;
	}

	private ServerInfo _serverInfo;
}
