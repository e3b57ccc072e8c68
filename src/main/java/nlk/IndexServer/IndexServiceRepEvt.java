package nlk.IndexServer;

import core.base.Module;

import java.util.Vector;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The reply of an index service: for a query, the resources found as
 * nlk.indexer.ResourceSearchResults; _exception when the service failed or was not reached.
 */
public class IndexServiceRepEvt extends ServiceRequestRepEvt
{
	private static final long serialVersionUID = 1L;

	/**
	 * May be null even without _exception; ISRHClient checks both.
	 */
	public Vector _results;

	/**
	 * An empty reply; ISRHClient passes one as the reply event it expects.
	 */
	public IndexServiceRepEvt()
	{
	}

	public IndexServiceRepEvt(Module module, Vector results)
	{
		super(module);
		_results = results;
	}
}
