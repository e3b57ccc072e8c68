package nlk.serverManager;

/**
 * Told by the ServerListManager when a server of the type it listens to is added, changes status
 * ("up", "down") or is removed.
 */
public interface ServerListener
{
	/**
	 * This is called on the thread that added the server, outside the manager's lock.
	 */
	public void handleServerEvent(ServerEvent serverEvent);
}
