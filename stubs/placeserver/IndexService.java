/*
 * Walks the folder tree depth-first from the store's root, skipping any folder the user may not
 * read. It matches each non-folder resource's lower-cased name against the lower-cased query: it
 * must equal the quoted title, or else contain every whitespace-separated word.
 */
package placeserver;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServiceEvt;
import nlk.IndexServer.IndexServiceRepEvt;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.resio.PrivServer;

/**
 * The stand-in server's index service, as ISRHClient asks it: "ping", and "query" for
 * title:"name" (or plain words), answered with the readable resources whose name is that name
 * (or holds those words), as ResourceSearchResults.
 */
class IndexService {
	static ServiceRequestRepEvt handle(PlaceServer server, String user, ServiceRequestEvt request) throws Exception {
		IndexServiceEvt evt = (IndexServiceEvt) request;
		IndexServiceRepEvt rep = new IndexServiceRepEvt();
		if (ISRHClient.PING.equals(evt._serviceFunction))
			return rep;
		if (!ISRHClient.QUERY.equals(evt._serviceFunction))
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "The index service has no function " + evt._serviceFunction);
		String q = evt._query == null ? "" : evt._query.trim();
		Matcher title = Pattern.compile("title:\"([^\"]*)\"").matcher(q);
		boolean exact = title.find();
		String wanted = (exact ? title.group(1) : q).trim().toLowerCase();
		rep._results = new Vector();
		search(server, user, null, wanted, exact, rep._results);
		return rep;
	}

	private static void search(PlaceServer server, String user, ResourceInfo folder, String wanted, boolean exact, Vector results) throws ResioXcp {
		PrivServer store = server.getStore();
		if (!server.allowed(user, folder == null ? null : folder.getResourceId(), PlaceServer.READ))
			return;
		Vector toc = store.getFolderTOC(folder == null ? null : folder.getResourceId(), null, null);
		for (int i = 0; i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			if (PrivServer.isFolder(ri)) {
				search(server, user, ri, wanted, exact, results);
				continue;
			}
			String name = String.valueOf(ri.getResourceName()).toLowerCase();
			if (exact ? name.equals(wanted) : containsAll(name, wanted))
				results.add(new ResourceSearchResult(server.getServerId(), ri.getCachedProjectId(), ri.getResourceId(), ri.getResourceName(), ri.getResourceMIMETypeRef(), ri.getResourceDescription()));
		}
	}

	private static boolean containsAll(String name, String words) {
		for (String w : words.split("\\s+"))
			if (w.length() > 0 && name.indexOf(w) < 0)
				return false;
		return true;
	}
}
