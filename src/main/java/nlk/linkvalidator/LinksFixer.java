package nlk.linkvalidator;

import core.base.Core;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.indexer.CMIndex;
import nlk.indexer.ResourceSearchResult;

import org.apache.lucene.document.Document;

/**
 * Points a broken resource link at a resource: the link keeps its label and takes the
 * resource's server, folder and id, its name, MIME type and folder path. The resource may come
 * as a ResourceInfo, a reader reply, a search result of the index or a Lucene document.
 */
public class LinksFixer
{
	private LinksWorkShop _linksWorkShop;
	private LinkValidatorMod _mod;
	private Core _core;

	public LinksFixer(LinksWorkShop workShop, LinkValidatorMod mod, Core core)
	{
		_linksWorkShop = workShop;
		_mod = mod;
		_core = core;
	}

	/** Relinks to the resource ri (with its cached server and folder ids). */
	public boolean fixLink(ResourceLink rl, ResourceInfo ri)
	{
		if (rl == null || ri == null)
			return false;
		// The cached ids are used as they are; fixLinkToMyMaps fills in any that the copy reply
		// lacks before calling this.
		ObjectId sid = ri.getCachedServerId();
		ObjectId pid = ri.getCachedProjectId();
		rl.setResourceReferenceRef(new ResourceReference(sid, pid, ri.getResourceId()));
		rl.setCachedResourceName(ri.getResourceName());
		rl.setCachedResourceMIMEType(ri.getResourceMIMETypeRef());
		// A null path leaves the link's old cached path in place, and the link still counts as
		// fixed.
		Vector path = Utilities.getFolderPath(_mod, _core, sid, pid, ri.getResourceId());
		if (path != null)
			rl.setCachedPathToResource(path);
		return true;
	}

	/** Relinks to the resource the reader of the reply reads. */
	public boolean fixLink(ResourceLink rl, GetResourceReaderRepEvt rep)
	{
		// With no reply or no reader, the resource could not be read, so the link is left
		// untouched.
		if (rep == null || rep._resourceReader == null)
			return false;
		return fixLink(rl, rep._resourceReader.getResourceInfo());
	}

	/**
	 * Relinks to a resource chosen in the replacements: a ResourceInfo, a ResourceSearchResult
	 * (server id with '-' for ':') or a Lucene Document (server id with 'a' for ':'). The
	 * resource is read again, so the link gets its current description.
	 */
	public boolean fixLink(ResourceLink rl, Object resource)
	{
		if (resource instanceof ResourceInfo)
			return fixLink(rl, (ResourceInfo) resource);
		if (resource instanceof GetResourceReaderRepEvt)
			return fixLink(rl, (GetResourceReaderRepEvt) resource);
		// ResourceInfo and reader replies were handled above; only index results need their ids
		// rebuilt.
		ObjectId sid, pid, rid;
		if (resource instanceof ResourceSearchResult)
		{
			ResourceSearchResult r = (ResourceSearchResult) resource;
			// The index stores the server id with '-' for ':'; every '-' is swapped, e.g. "x-y-z"
			// becomes "x:y:z".
			sid = new ObjectId(r.getSid().replace('-', ':'));
			pid = new ObjectId(r.getPid());
			rid = new ObjectId(r.getRid());
		}
		else if (resource instanceof Document)
		{
			Document d = (Document) resource;
			// Every 'a' in the stored server id becomes ':', not just the first one.
			sid = new ObjectId(d.get(CMIndex.SID).replace('a', ':'));
			pid = new ObjectId(d.get(CMIndex.PID));
			rid = new ObjectId(d.get(CMIndex.RID));
		}
		else
			return false;
		// A failed read gives a null reply, so this returns false and leaves the link unchanged.
		return fixLink(rl, Utilities.getResourceReaderRep(_mod, _core, sid, pid, rid));
	}

	/**
	 * A map on a server links to a resource in My Cmaps, which others cannot reach: the resource
	 * is copied next to the map, on the map's server, and the link points at the copy.
	 */
	public boolean fixLinkToMyMaps(ResourceLink rl)
	{
		ResourceReference rr = rl.getResourceReferenceRef();
		ResourceInfo mapInfo = rl.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		// The source is read first, and its ResourceInfo becomes the description of the copy.
		GetResourceReaderRepEvt src = Utilities.getResourceReaderRep(_mod, _core, rr.getServerId(), rr.getProjectId(), rr.getResourceId());
		if (src == null || src._resourceReader == null)
			return false;
		CopyResourceEvt copy = new CopyResourceEvt(_mod);
		copy._srcServerId = rr.getServerId();
		copy._srcFolderId = rr.getProjectId();
		copy._srcResourceId = rr.getResourceId();
		// Both ends of the copy use the guest account.
		copy._srcAccount = "guest";
		copy._srcPassword = "guest";
		copy._dstServerId = mapInfo.getCachedServerId();
		copy._dstFolderId = mapInfo.getCachedProjectId();
		copy._dstResourceInfo = src._resourceReader.getResourceInfo();
		copy._dstAccount = "guest";
		copy._dstPassword = "guest";
		CopyResourceRepEvt rep = (CopyResourceRepEvt) Utilities.ask(_core, _mod, copy, new CopyResourceRepEvt());
		// Any failure leaves the link pointing at My Cmaps; only an exception is printed.
		if (rep == null || rep._exception != null || rep._resourceInfo == null)
		{
			if (rep != null && rep._exception != null)
				rep._exception.printStackTrace();
			return false;
		}
		ResourceInfo ri = rep._resourceInfo;
		// The copy was made in the map's server and folder, so those fill in any ids missing from
		// the reply.
		if (ri.getCachedServerId() == null)
			ri.cacheServerId(mapInfo.getCachedServerId());
		if (ri.getCachedProjectId() == null)
			ri.cacheProjectId(mapInfo.getCachedProjectId());
		return fixLink(rl, ri);
	}
}
