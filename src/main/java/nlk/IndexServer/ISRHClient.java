package nlk.IndexServer;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ServerList;

/**
 * The client of the index servers: the remote servers (places) that offer the index service.
 * Requests go as IndexServiceEvts through the resource manager to the servers; a server that
 * does not answer the first request is not used, so with none answering it is not connected.
 */
public class ISRHClient
{
	public static final String SERVICE_NAME = "IndexService";
	public static final String PING = "ping";
	public static final String QUERY = "query";

	private static final int TIMEOUT = 60000;

	private Core _core;
	private Module _module;
	private Vector _servers = new Vector();

	public ISRHClient(Core core, Module module)
	{
		_core = core;
		_module = module;
	}

	/** Asks each known place whether it offers the index service. */
	public void init()
	{
		// Clears first, so a repeated init drops servers that no longer answer.
		_servers.removeAllElements();
		Vector places = ServerList.getServerList().getPlacesList();
		for (int i = 0; i < places.size(); i++)
		{
			ObjectId sid = new ObjectId(((ServerInfo) places.elementAt(i)).getServerId());
			// Places are pinged one after another, and each ping can wait TIMEOUT (60 s). Init can
			// therefore take a minute per silent place.
			IndexServiceRepEvt rep = ask(sid, PING, null);
			if (rep != null && rep._exception == null)
				_servers.addElement(sid);
		}
	}

	/**
	 * Reflects only the last init; a server that stops answering later still counts.
	 */
	public boolean connected()
	{
		return !_servers.isEmpty();
	}

	/** The ResourceSearchResults of all connected index servers for the query. */
	public Vector query(String query)
	{
		Vector results = new Vector();
		for (int i = 0; i < _servers.size(); i++)
		{
			// A server that fails or times out adds no results and raises no error. Each one can
			// again wait up to 60 s.
			IndexServiceRepEvt rep = ask((ObjectId) _servers.elementAt(i), QUERY, query);
			if (rep != null && rep._exception == null && rep._results != null)
				results.addAll(rep._results);
		}
		return results;
	}

	private IndexServiceRepEvt ask(ObjectId serverId, String function, String query)
	{
		try
		{
			EventSynchronizer sync = new EventSynchronizer(_core, _module);
			sync.addEventToPost(new IndexServiceEvt(_module, serverId, function, query));
			sync.addExpectedReplyEvent(new IndexServiceRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(TIMEOUT);
			sync.go(0, 17);
			return (IndexServiceRepEvt) sync.getReplyEvent();
		}
		catch (Exception ex)
		{
			// Any failure, timeout included, is logged and turned into null, which callers treat
			// like a reply with an exception.
			System.out.println("ISRHClient: no answer of " + serverId + " to " + function + ": " + ex);
			return null;
		}
	}
}
