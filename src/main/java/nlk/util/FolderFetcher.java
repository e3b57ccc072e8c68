/*
 * Each public query builds a resource-manager request event for the module and hands it to ask
 * with an empty reply event of the matching type. It then casts the reply, passes the reply's
 * exception field to check, and returns its payload. ask runs the exchange through an
 * EventSynchronizer on the shared core and module. Any RuntimeException from that exchange, and
 * any exception carried in a reply, reaches the caller as a ResioXcp. getFolderPathStr is static
 * and sends no events.
 */
package nlk.util;

import java.util.Vector;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;

/**
 * Fetches folders and resource infos for a module through the resource manager's events,
 * waiting for each reply.
 */
public class FolderFetcher {
	private Core _core;
	private Module _module;

	public FolderFetcher(Core core, Module module) {
		_core = core;
		_module = module;
	}

	/** The root folder of My Cmaps. */
	public ResourceInfo getLocalInfo() throws ResioXcp {
		GetLocalInfoRepEvt rep = (GetLocalInfoRepEvt) ask(new GetLocalInfoEvt(_module), new GetLocalInfoRepEvt());
		check(rep._exception);
		return rep._localInfo;
	}

	/** The places reached (PlaceInfos). */
	public Vector getPlaces() throws ResioXcp {
		GetPlacesRepEvt rep = (GetPlacesRepEvt) ask(new GetPlacesEvt(_module), new GetPlacesRepEvt());
		check(rep._exception);
		// A reply with no place list gives an empty Vector, so this never returns null; the other
		// queries return their payload as is.
		return rep._placeInfos == null ? new Vector() : rep._placeInfos;
	}

	/** The resources and folders of a folder. */
	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, String account, String password, ProgressReporter pr) throws ResioXcp {
		GetFolderTOCEvt evt = new GetFolderTOCEvt(_module);
		evt._serverId = serverId;
		evt._folderId = folderId;
		evt._account = account;
		evt._password = password;
		evt._progressReporter = pr;
		GetFolderTOCRepEvt rep = (GetFolderTOCRepEvt) ask(evt, new GetFolderTOCRepEvt());
		check(rep._exception);
		return rep._folderTOC;
	}

	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ProgressReporter pr) throws ResioXcp {
		GetResourceInfoEvt evt = new GetResourceInfoEvt(_module);
		evt._serverId = serverId;
		evt._folderId = folderId;
		evt._resourceId = resourceId;
		evt._account = account;
		evt._password = password;
		evt._progressReporter = pr;
		GetResourceInfoRepEvt rep = (GetResourceInfoRepEvt) ask(evt, new GetResourceInfoRepEvt());
		check(rep._exception);
		return rep._resourceInfo;
	}

	/**
	 * The path of folder names (innermost first, the place last) as "place/folder/.../folder",
	 * ending with a slash when trailingSlash is set.
	 */
	public static String getFolderPathStr(Vector path, boolean trailingSlash) {
		StringBuffer sb = new StringBuffer();
		// Walks from the last element to the first so the place comes first: [b, a, place] gives
		// "place/a/b", or "place/a/b/" with trailingSlash; an empty path gives "".
		for (int i = path.size() - 1; i >= 0; i--) {
			sb.append(path.elementAt(i));
			if (i > 0 || trailingSlash)
				sb.append('/');
		}
		return sb.toString();
	}

	private ModuleEvt ask(ModuleEvt evt, ModuleEvt replyProto) throws ResioXcp {
		try {
			// Only RuntimeExceptions are caught here; the reply's own exception field is examined
			// separately by check in each caller.
			EventSynchronizer es = new EventSynchronizer(_core, _module, evt, replyProto, -1, 1);
			es.go(0L, 17);
			return es.getReplyEvent();
		} catch (RuntimeException xcp) {
			throw ResioXcp.convertToResio(xcp);
		}
	}

	/**
	 * A null exception means the request succeeded, so nothing is thrown.
	 */
	private static void check(GenericXcp xcp) throws ResioXcp {
		if (xcp != null)
			throw ResioXcp.convertToResio(xcp);
	}
}
