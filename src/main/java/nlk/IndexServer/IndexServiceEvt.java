package nlk.IndexServer;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * A request to the index service of a server: the function ISRHClient.PING or ISRHClient.QUERY,
 * with the Lucene query _query for the latter. Answered by an IndexServiceRepEvt.
 */
public class IndexServiceEvt extends ServiceRequestEvt
{
	private static final long serialVersionUID = 1L;

	public String _query;

	/**
	 * Leaves _query null.
	 */
	public IndexServiceEvt()
	{
	}

	public IndexServiceEvt(Module module, ObjectId serverId, String serviceFunction, String query)
	{
		super(new IndexServiceRepEvt(), module, serverId, ISRHClient.SERVICE_NAME, serviceFunction);
		// Null for PING, as init sends it; the query text for QUERY.
		_query = query;
	}
}
