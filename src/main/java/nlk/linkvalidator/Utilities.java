package nlk.linkvalidator;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.PathToResourceUtils;

/**
 * Requests of the link validator to the resource manager: a reader, the folder path and the
 * knowledge model of a resource.
 */
public class Utilities
{
	/** Posts evt and waits for its reply of the class of replyProto; null when none came. */
	public static ModuleEvt ask(Core core, Module mod, ModuleEvt evt, ModuleEvt replyProto)
	{
		try
		{
			EventSynchronizer sync = new EventSynchronizer(core, mod);
			sync.addEventToPost(evt);
			sync.addExpectedReplyEvent(replyProto);
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0, 17);
			return sync.getReplyEvent();
		}
		catch (Exception ex)
		{
			// Any failure while posting or waiting is printed and turned into null, so every
			// caller has to check for null.
			ex.printStackTrace();
			return null;
		}
	}

	public static GetResourceReaderRepEvt getResourceReaderRep(Module mod, Core core, ObjectId sid, ObjectId pid, ObjectId rid)
	{
		// The reply is returned as it came, so callers check it for null and for an exception.
		return (GetResourceReaderRepEvt) ask(core, mod, new GetResourceReaderEvt(mod, sid, pid, rid, "guest", "guest", null), new GetResourceReaderRepEvt());
	}

	/** The folder names of the resource, innermost first and the place last; null when unknown. */
	public static Vector getFolderPath(Module mod, Core core, ObjectId sid, ObjectId pid, ObjectId rid)
	{
		GetFolderPathToResourceRepEvt rep = (GetFolderPathToResourceRepEvt) ask(core, mod,
			new GetFolderPathToResourceEvt(mod, sid, pid, rid, "guest", "guest"), new GetFolderPathToResourceRepEvt());
		// A reply carrying an exception counts as no path, the same as no reply at all.
		return rep == null || rep._exception != null ? null : rep._folderPath;
	}

	/**
	 * Where to look for the map (sid, pid, rid): the nearest knowledge model holding it, or else
	 * the map itself; null when it cannot be found.
	 */
	public static ResourceInfo findKnolegeModel(Module mod, Core core, ObjectId sid, ObjectId pid, ObjectId rid)
	{
		GetResourceInfoPathToResourceRepEvt rep = (GetResourceInfoPathToResourceRepEvt) ask(core, mod,
			new GetResourceInfoPathToResourceEvt(mod, sid, pid, rid, "guest", "guest"), new GetResourceInfoPathToResourceRepEvt());
		if (rep == null || rep._exception != null || rep._folderPath == null || rep._folderPath.isEmpty())
			return null;
		Vector path = rep._folderPath;
		// Index 0 is the map itself, so the search starts at 1. The first knowledge model found,
		// the one nearest the map, wins.
		for (int i = 1; i < path.size(); i++)
		{
			ResourceInfo ri = (ResourceInfo) path.elementAt(i);
			if (ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef().toString().equalsIgnoreCase(PathToResourceUtils.KNOWLEDGE_MODEL_MIME))
				return ri;
		}
		// No knowledge model lies on the path, so the map's own info is returned.
		return (ResourceInfo) path.elementAt(0);
	}
}
