/*
 * Builds a Lucene index of four resource infos with CMIndex.build and searches it by title through
 * CMQuery, checking which resources are found and the fields each result carries.
 */
package nlk.indexer;

import static org.junit.Assert.*;

import java.util.Vector;

import org.apache.lucene.search.IndexSearcher;
import org.junit.Test;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** Finding resources by name in an index of resources. */
public class CMQueryTest {
	private static ResourceInfo info(String name, String mime, ObjectId sid) {
		// The description is derived from the name, but the queries below match on title only.
		ResourceInfo ri = new ResourceInfo(name, "about " + name, "", "", new MIMEType(mime));
		ri.cacheServerId(sid);
		ri.cacheProjectId(new ObjectId());
		return ri;
	}

	@Test
	public void resourcesAreFoundByTheWordsOfTheirName() throws Exception {
		ObjectId sid = new ObjectId("host:8080");
		Vector infos = new Vector();
		infos.add(info("Harbour Photo", "image/jpeg", sid));
		infos.add(info("harbour", "text/plain", sid));
		infos.add(info("notes", "text/plain", sid));
		// This resource has no cached server id, and the title query for it finds nothing.
		infos.add(info("unfiled", "text/plain", null));
		IndexSearcher searcher = new IndexSearcher(CMIndex.build(infos));

		Vector hits = CMQuery.search(searcher, CMQuery.parse("title:\"harbour photo\""));
		assertEquals(1, hits.size());
		ResourceSearchResult r = (ResourceSearchResult) hits.elementAt(0);
		assertEquals("Harbour Photo", r.getName());
		assertEquals("image/jpeg", r.getMIMEType().toString());
		// The server id "host:8080" comes back in the result as "host-8080".
		assertEquals("host-8080", r.getSid());
		assertEquals(((ResourceInfo) infos.elementAt(0)).getResourceId().toString(), r.getRid());

		assertEquals(2, CMQuery.search(searcher, CMQuery.parse("title:\"harbour\"")).size());
		assertEquals(0, CMQuery.search(searcher, CMQuery.parse("title:\"unfiled\"")).size());
		// A title query whose closing quote is missing still finds both harbour resources.
		assertEquals(2, CMQuery.search(searcher, CMQuery.parse("title:\"harbour")).size());
	}
}
