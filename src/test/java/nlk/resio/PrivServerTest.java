/*
 * Runs a RawClient over a fresh temporary My Cmaps folder for each test and checks the local store
 * through it: maps with extra parts, replacing and deleting parts, name clashes, missing
 * resources, finding resources by id alone, filtered folder listings, locks, renaming on save and
 * a folder info file that cannot be read. setUp builds settings, client, local server id and root
 * info before every test, so no test sees another's files. saveMap writes a map and at most one
 * text part under one write token, and doneWritingResource must close that token to give back the
 * stored info.
 */
package nlk.resio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/** My Cmaps through the RawClient: folders, maps with parts, names, ids, locks. */
public class PrivServerTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private RawClient _rc;
	private ObjectId _sid;
	private ResourceInfo _root;
	private File _rootDir;

	@Before
	public void setUp() throws Exception {
		CMapSettings settings = new CMapSettings(_tmp.newFolder("wd"));
		// _rootDir is kept so tests can plant files on disk and check files beside what the client
		// reports.
		_rootDir = _tmp.newFolder("My Cmaps");
		settings.put(ServerList.ROOT_DIRECTORY_KEY, _rootDir.getPath());
		_rc = new RawClient(settings);
		// The local server id from the ServerList is the one all calls here go to.
		_sid = ServerList.getServerList().getLocalServerId();
		_root = _rc.getRootResourceInfo(_sid, "guest", "guest", null, null);
	}

	private static ResourceInfo mapInfo(String name) {
		// Every map saved here has the storable cmap MIME type and the description "what is it?".
		return new ResourceInfo(name, "what is it?", "me", "me", new MIMEType("x-cmap/x-storable"));
	}

	private ResourceInfo saveMap(ObjectId folderId, String name, String extraPart) throws Exception {
		ResourceInfo ri = mapInfo(name);
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(ri);
		// The "cmap" part carries the map; an extra part, when asked for, holds the text "part"
		// plus its name, written under the same token.
		WriteToken token = _rc.beginWritingResource(_sid, folderId, ri, true, "guest", "guest", null, null);
		new ClientWriter(token, _sid, "cmap", "x-cmap/x-storable", ri).writeResource(cm);
		if (extraPart != null)
			new ClientWriter(token, _sid, extraPart, "text/plain", ri).writeResource("part " + extraPart);
		return _rc.doneWritingResource(_sid, token, new Hashtable(), null);
	}

	private ResourceInfo newFolder(ObjectId parentId, String name) throws Exception {
		return _rc.createFolder(_sid, parentId, new ResourceInfo(name, "", "me", "me", new MIMEType(PrivServer.FOLDER_MIME)), null, "guest", "guest", null, null, null);
	}

	private static String text(ResourceReader rr) throws Exception {
		// Reads the whole resource into a buffer of its stated length, closes it, and decodes only
		// the bytes actually read as UTF-8.
		byte[] buf = new byte[(int) rr.getResourceLength()];
		int n = rr.readResourceBytes(buf, 0, buf.length);
		rr.closeResource();
		return new String(buf, 0, n, "UTF-8");
	}

	@Test
	public void mapWithPartsSurvivesTheRoundTrip() throws Exception {
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", "notes");
		// A map named Plants is stored on disk as Plants.cmap in the root folder, and the parts
		// table maps part names to their MIME types.
		assertTrue(new File(_rootDir, "Plants.cmap").isFile());
		assertEquals("x-cmap/x-storable", _rc.getResourceParts(_sid, saved.getResourceId()).get("cmap"));

		ResourceReader rr = _rc.getResourceReader(_sid, _root.getResourceId(), saved.getResourceId(), null, "guest", "guest", null, null);
		assertEquals("Plants", rr.getResourceInfo().getResourceName());
		assertEquals(saved.getTimeResourceModifiedRef(), rr.getResourceInfo().getTimeResourceModifiedRef());
		assertTrue(rr.readResource() instanceof ConceptMap);
		// Extra parts come back both as secondary readers keyed by part name and through a reader
		// asked for the part by name, here with no folder id given.
		assertEquals("part notes", text((ResourceReader) rr.getSecondaryResourceReaders().get("notes")));
		assertEquals("part notes", text(_rc.getResourceReader(_sid, null, saved.getResourceId(), "notes", "guest", "guest", null, null)));
	}

	@Test
	public void replacingKeepsThePartsNotWrittenAgainUnlessDeleted() throws Exception {
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", "notes");
		ResourceInfo ri = mapInfo("Plants");
		WriteToken token = _rc.beginReplacingResource(_sid, _root.getResourceId(), ri, false, saved.getResourceId(), "guest", "guest", null, null);
		new ClientWriter(token, _sid, "extra", "text/plain", ri).writeResource("x");
		_rc.doneReplacingResource(_sid, token, new Hashtable(), null);
		Hashtable parts = _rc.getResourceParts(_sid, saved.getResourceId());
		// Three parts: the new "extra" plus "cmap" and "notes", kept although this replace did not
		// write them again.
		assertEquals(3, parts.size());

		token = _rc.beginReplacingResource(_sid, _root.getResourceId(), ri, false, saved.getResourceId(), "guest", "guest", null, null);
		Hashtable delete = new Hashtable();
		delete.put("notes", "notes");
		// The table passed when finishing a replace names the parts to delete; "notes" goes while
		// "cmap" stays, and the folder still lists one resource.
		_rc.doneReplacingResource(_sid, token, delete, null);
		parts = _rc.getResourceParts(_sid, saved.getResourceId());
		assertFalse(parts.containsKey("notes"));
		assertTrue(parts.containsKey("cmap"));
		assertEquals(1, _rc.getFolderTOC(_sid, _root.getResourceId(), null, null, "guest", "guest", null, null).size());
	}

	@Test
	public void anExistingNameGivesCode37WithItsId() throws Exception {
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", null);
		try {
			// "plants" clashes with "Plants", so the name check ignores case, and the exception's
			// information is the id of the resource already there.
			_rc.beginWritingResource(_sid, _root.getResourceId(), mapInfo("plants"), true, "guest", "guest", null, null);
			fail("name taken");
		} catch (ResioXcp xcp) {
			assertEquals(37, xcp.getCode());
			assertEquals(saved.getResourceId().toString(), xcp.getInformation());
		}
		// same name, other type: no clash
		_rc.beginWritingResource(_sid, _root.getResourceId(), new ResourceInfo("Plants", "", "", "", new MIMEType("text/plain")), true, "guest", "guest", null, null);
		newFolder(_root.getResourceId(), "Trees");
		try {
			newFolder(_root.getResourceId(), "Trees");
			fail("folder name taken");
		} catch (ResioXcp xcp) {
			assertEquals(37, xcp.getCode());
		}
	}

	@Test
	public void aMissingResourceGivesCode39() throws Exception {
		// A new ObjectId names no stored resource, and a deleted map gives the same code 39.
		ObjectId nobody = new ObjectId();
		try {
			_rc.getResourceReader(_sid, _root.getResourceId(), nobody, null, "guest", "guest", null, null);
			fail("no such resource");
		} catch (ResioXcp xcp) {
			assertEquals(39, xcp.getCode());
		}
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", null);
		_rc.deleteResourceFromFolder(_sid, _root.getResourceId(), saved.getResourceId(), "guest", "guest", null, null, null);
		try {
			_rc.getResourceInfo(_sid, null, saved.getResourceId(), "guest", "guest", null, null);
			fail("removed");
		} catch (ResioXcp xcp) {
			assertEquals(39, xcp.getCode());
		}
		try {
			// A server id other than the local one gives code 25 instead.
			_rc.getFolderTOC(new ObjectId(), null, null, null, "guest", "guest", null, null);
			fail("remote servers are not reached");
		} catch (ResioXcp xcp) {
			assertEquals(25, xcp.getCode());
		}
	}

	@Test
	public void aResourceIsFoundByItsIdAlone() throws Exception {
		ResourceInfo trees = newFolder(_root.getResourceId(), "Trees");
		ResourceInfo oaks = newFolder(trees.getResourceId(), "Oaks");
		ResourceInfo saved = saveMap(oaks.getResourceId(), "Acorns", null);
		// a new server on the same folder knows no ids yet
		PrivServer fresh = new PrivServer();
		fresh.setRootDirectory(_rootDir, _sid);
		Vector path = fresh.getResourceInfoPathToResource(saved.getResourceId());
		// The path runs from the resource up: Acorns, Oaks, Trees; the root is not an entry, and
		// the resource's own entry knows Oaks as its folder.
		assertEquals(3, path.size());
		assertEquals("Acorns", ((ResourceInfo) path.elementAt(0)).getResourceName());
		assertEquals(oaks.getResourceId(), ((ResourceInfo) path.elementAt(0)).getCachedProjectId());
		assertEquals("Oaks", ((ResourceInfo) path.elementAt(1)).getResourceName());
		assertEquals("Trees", ((ResourceInfo) path.elementAt(2)).getResourceName());
		assertEquals(oaks.getResourceId(), fresh.getResourceInfo(saved.getResourceId()).getCachedProjectId());

		_rc.moveResource(_sid, oaks.getResourceId(), saved.getResourceId(), "guest", "guest", _root.getResourceId(), "guest", "guest", false, null, null, null);
		// After the move into the root the path holds the resource alone.
		assertEquals(1, _rc.getResourceInfoPathToResource(_sid, null, saved.getResourceId(), "guest", "guest", null).size());
	}

	@Test
	public void folderListingFollowsInclusionAndExclusionLists() throws Exception {
		newFolder(_root.getResourceId(), "Trees");
		saveMap(_root.getResourceId(), "Plants", null);
		Files.write(new File(_rootDir, "readme.txt").toPath(), "hello".getBytes());
		Files.write(new File(_rootDir, "old.cxl").toPath(), "<map/>".getBytes());

		Vector all = _rc.getFolderTOC(_sid, _root.getResourceId(), null, null, "guest", "guest", null, null);
		// Four entries: the folder Trees, the map Plants and the two files written straight to
		// disk; the folder is listed first.
		assertEquals(4, all.size());
		assertEquals("Trees", ((ResourceInfo) all.elementAt(0)).getResourceName());
		assertEquals(_root.getResourceId(), ((ResourceInfo) all.elementAt(1)).getCachedProjectId());

		Vector maps = new Vector();
		maps.add("x-cmap/x-storable");
		// A null folder id lists the root here; listing only the map type still gives three of the
		// four entries.
		assertEquals(3, _rc.getFolderTOC(_sid, null, maps, null, "guest", "guest", null, null).size());
		Vector text = new Vector();
		text.add("text/*");
		Vector noFolders = new Vector();
		noFolders.add(PrivServer.FOLDER_MIME);
		Vector listed = _rc.getFolderTOC(_sid, null, text, noFolders, "guest", "guest", null, null);
		assertEquals(1, listed.size());
		assertEquals("readme", ((ResourceInfo) listed.elementAt(0)).getResourceName());
		Vector fields = new Vector();
		fields.add("_resourceName");
		// A field name such as "_resourceName" in place of a MIME type filters nothing out: all
		// four are listed.
		assertEquals(4, _rc.getFolderTOC(_sid, null, fields, null, "guest", "guest", null, null).size());
	}

	@Test
	public void aSecondLockOnAResourceIsRefusedUntilReleased() throws Exception {
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", null);
		LockToken lock = _rc.getResourceLock(_sid, null, saved.getResourceId(), 60000, null, "guest", "guest", "WRITE_LOCK", null, null);
		// The first write lock is not restricted and carries the locked resource's info.
		assertFalse(lock.isRestricted());
		assertEquals("Plants", lock.getLockInfo().getResourceInfo().getResourceName());
		try {
			_rc.getResourceLock(_sid, null, saved.getResourceId(), 60000, null, "guest", "guest", "WRITE_LOCK", null, null);
			fail("locked");
		} catch (ResourceAlreadyLockedXcp xcp) {
			// A second write lock on the same resource throws ResourceAlreadyLockedXcp with code
			// 47 until the first is released.
			assertEquals(47, xcp.getCode());
		}
		_rc.releaseResourceLock(_sid, lock, null);
		assertNotNull(_rc.getResourceLock(_sid, null, saved.getResourceId(), 60000, null, "guest", "guest", "WRITE_LOCK", null, null));
	}

	@Test
	public void aMapSavedAgainReplacesItselfEvenUnderANewName() throws Exception {
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", null);
		for (String name : new String[] { "Plants", "Flora" }) {
			saved.setResourceName(name);
			// Writing the saved info again, with its id, replaces the stored map instead of adding
			// one, first under the same name and then under "Flora".
			WriteToken token = _rc.beginWritingResource(_sid, _root.getResourceId(), saved, true, "guest", "guest", null, null);
			new ClientWriter(token, _sid, "cmap", "x-cmap/x-storable", saved).writeResource(new ConceptMap());
			_rc.doneWritingResource(_sid, token, new Hashtable(), null);
		}
		Vector listed = _rc.getFolderTOC(_sid, null, null, null, "guest", "guest", null, null);
		assertEquals(1, listed.size());
		assertEquals("Flora", ((ResourceInfo) listed.elementAt(0)).getResourceName());
		assertEquals(saved.getResourceId(), ((ResourceInfo) listed.elementAt(0)).getResourceId());
		// The rename removes the old Plants.cmap file, so one entry remains, named Flora with the
		// first id.
		assertFalse(new File(_rootDir, "Plants.cmap").exists());
	}

	@Test
	public void aMapReadBackCarriesTheStoresInfo() throws Exception {
		ResourceInfo saved = saveMap(_root.getResourceId(), "Plants", null);
		// A cxl file put straight on disk is listed next to the saved map and read back as a map
		// too.
		Files.write(new File(_rootDir, "Trees.cxl").toPath(), ("<cmap xmlns=\"http://cmap.ihmc.us/xml/cmap/\"><map><concept-list>"
			+ "<concept id=\"c1\" label=\"Trees\"/></concept-list></map></cmap>").getBytes("UTF-8"));
		Vector listed = _rc.getFolderTOC(_sid, null, null, null, "guest", "guest", null, null);
		for (int i = 0; i < listed.size(); i++) {
			ResourceInfo stored = (ResourceInfo) listed.elementAt(i);
			// Each map read back must carry the store's id, the local server id, the root as its
			// folder and the store's modified time.
			ConceptMap cm = (ConceptMap) _rc.getResourceReader(_sid, null, stored.getResourceId(), null, "guest", "guest", null, null).readResource();
			ResourceInfo ri = cm.getResourceInfoRef();
			assertEquals(stored.getResourceId(), ri.getResourceId());
			assertEquals(_sid, ri.getCachedServerId());
			assertEquals(_root.getResourceId(), ri.getCachedProjectId());
			assertEquals(stored.getTimeResourceModifiedRef(), ri.getTimeResourceModifiedRef());
		}
		assertEquals(2, listed.size());
	}

	@Test
	public void aFolderInfoThatCannotBeReadIsNotRewrittenByAListing() throws Exception {
		saveMap(_root.getResourceId(), "Plants", null);
		File info = new File(_rootDir, PrivServer.INFO_FILE);
		byte[] garbage = "not an info table".getBytes();
		// The info file of the root is overwritten with text that is not an info table.
		Files.write(info.toPath(), garbage);
		try {
			_rc.getFolderTOC(_sid, _root.getResourceId(), null, null, "guest", "guest", null, null);
			fail("unreadable info");
		} catch (ResioXcp xcp) {
			assertEquals(44, xcp.getCode());
		}
		// The failed listing left the unreadable info file byte for byte as it was.
		assertArrayEquals(garbage, Files.readAllBytes(info.toPath()));
	}
}
