package nlk.serverManager;

/**
 * What happened to a server: added (_type 1), status changed (2: _serverEntry is the server now,
 * _oldServerEntry before) or removed (3).
 */
public class ServerEvent
{
	public static final int SERVER_ADDED = 1;
	public static final int SERVER_STATUS_CHANGED = 2;
	public static final int SERVER_REMOVED = 3;

	/**
	 * The value is one of SERVER_ADDED (1), SERVER_STATUS_CHANGED (2) or SERVER_REMOVED (3).
	 */
	public int _type;
	public ServerEntry _serverEntry;
	/**
	 * This is null for SERVER_ADDED.
	 */
	public ServerEntry _oldServerEntry;

	public ServerEvent(int type, ServerEntry serverEntry, ServerEntry oldServerEntry)
	{
		_type = type;
		_serverEntry = serverEntry;
		_oldServerEntry = oldServerEntry;
	}
}
