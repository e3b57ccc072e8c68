/*
 * Starts a Core with the place, profile and resource manager modules and the LinkValidatorMod over
 * temporary My Cmaps folders, plus a local HTTP server that answers 200 on /ok and 404 on every
 * other path. Helpers send module events through Utilities.ask to create folders, save files and
 * maps, move and remove resources, asserting each reply carries no exception. Each test builds its
 * own top folder under the shared root and validate() only collects maps below that folder. Broken
 * links come back as Object arrays of code, message and ResourceLinkBuilder, read through
 * brokenLink() and code(). The core and HTTP server are started once for the class and stopped
 * after all tests.
 */
package nlk.linkvalidator;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import core.base.Core;
import core.event.ModuleEvt;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfileMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The link validator over My Cmaps, with the store of the program: the links it reports broken
 * and why, a map with good links only, and the relinking of a moved resource found by name.
 * Also a link without a name, and the replacements' chooser with a hit it cannot read.
 */
public class LinkValidatorModTest {
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static Core _core;
	private static LinkValidatorMod _mod;
	private static ObjectId _sid;
	private static HttpServer _http;
	private static int _port;
	private static LinkValidatorHelper _helper = new LinkValidatorHelper();

	@BeforeClass
	public static void start() throws Exception {
		// Working directory and My Cmaps root both live in the class's temporary folder.
		CMapSettings settings = new CMapSettings(_tmp.newFolder("wd"));
		settings.put(ServerList.ROOT_DIRECTORY_KEY, _tmp.newFolder("mycmaps").getPath());
		// The server id gets the current nanoTime in hex, so each run uses a fresh id.
		settings.put(ServerList.SERVER_ID_KEY, "linkcheck:" + Long.toHexString(System.nanoTime()));
		_core = new Core(settings);
		_mod = new LinkValidatorMod();
		Vector modules = new Vector();
		modules.add(new PlaceManagerMod());
		modules.add(new ProfileMod());
		modules.add(new ResourceManagerMod());
		modules.add(_mod);
		_core.startModules(modules);
		// root() sends an event through the core, so it can only be asked once the modules have
		// started.
		_sid = root().getCachedServerId();
		// Port 0 lets the system pick a free port, read back after start and used to build the
		// test URLs.
		_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_http.createContext("/", exchange -> {
			boolean ok = exchange.getRequestURI().getPath().equals("/ok");
			// A length of -1 sends the status with no body, which is all the validator needs to
			// tell a good page from a missing one.
			exchange.sendResponseHeaders(ok ? 200 : 404, -1);
			exchange.close();
		});
		_http.start();
		_port = _http.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		_http.stop(0);
		_core.terminate();
	}

	/**
	 * Sends the event from the validator module and returns the reply; the reply object passed in
	 * is the reply type expected back.
	 */
	private static ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) {
		return Utilities.ask(_core, _mod, evt, reply);
	}

	private static ResourceInfo root() {
		// The root is My Cmaps itself; its cached server id is the _sid every other helper uses.
		return ((GetLocalInfoRepEvt) ask(new GetLocalInfoEvt(_mod), new GetLocalInfoRepEvt()))._localInfo;
	}

	private static ResourceInfo folder(ResourceInfo parent, String name) {
		CreateFolderEvt cf = new CreateFolderEvt(_mod);
		cf._serverId = _sid;
		cf._folderId = parent.getResourceId();
		cf._folderName = name;
		CreateFolderRepEvt rep = (CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt());
		assertNull(rep._exception);
		return rep._resourceInfo;
	}

	/**
	 * Writes the text to a new temporary file as UTF-8 and saves it from that file's URL into the
	 * folder under the given name and MIME type; the returned info carries the ids links point at.
	 */
	private static ResourceInfo file(ResourceInfo folder, String name, String mime, String text) throws Exception {
		File f = _tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType(mime));
		SaveResourceEvt save = new SaveResourceEvt(_mod, _sid, folder.getResourceId(), ri, "guest", "guest", null, null);
		save._url = f.toURI().toURL();
		SaveResourceRepEvt rep = (SaveResourceRepEvt) ask(save, new SaveResourceRepEvt());
		assertNull(rep._exception);
		return rep._resourceInfo;
	}

	private static void remove(ResourceInfo ri) {
		RemoveResourceEvt rm = new RemoveResourceEvt(_mod);
		rm._serverId = _sid;
		// The cached project id is the folder holding the resource, which the remove event needs
		// next to the resource id.
		rm._folderId = ri.getCachedProjectId();
		rm._resourceId = ri.getResourceId();
		assertNull(((RemoveResourceRepEvt) ask(rm, new RemoveResourceRepEvt()))._exception);
	}

	/** A map in the folder with one concept per target, each linking to it (as text/x-url for web addresses). */
	private static void saveMap(ResourceInfo folder, String name, ResourceInfo[] targets) {
		ConceptMap cmap = new ConceptMap();
		for (int i = 0; i < targets.length; i++) {
			ResourceInfo t = targets[i];
			// The concept is labelled "about" plus the target's name, while the link itself uses
			// the resource name as its label, which is what brokenLink() searches by.
			Concept c = new Concept(cmap, "about " + t.getResourceName());
			cmap.addConceptRef(c);
			ResourceGroup rg = new ResourceGroup();
			c.addResourceGroupRef(rg);
			// Each link carries server, folder and resource ids and the folder path as it is at
			// save time, so a later move or delete leaves the stored path stale.
			rg.addResourceLinkRef(new ResourceLink(new ResourceReference(_sid, t.getCachedProjectId(), t.getResourceId()), t.getResourceName(), "",
				t.getResourceName(), t.getResourceMIMETypeRef(), Utilities.getFolderPath(_mod, _core, _sid, t.getCachedProjectId(), t.getResourceId())));
		}
		ResourceInfo ri = new ResourceInfo(cmap, name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		cmap.setResourceInfoRef(ri);
		assertNull(((SaveResourceRepEvt) ask(new SaveResourceEvt(_mod, _sid, folder.getResourceId(), ri, "guest", "guest", cmap, null), new SaveResourceRepEvt()))._exception);
	}

	private static LinksWorkShop validate(ResourceInfo folder) throws Exception {
		Vector maps = new Vector();
		// findMaps fills maps with the maps found under the folder, and validateMaps then checks
		// all their links into the workshop.
		_mod.findMaps(_sid, folder.getResourceId(), maps, 0);
		LinksWorkShop ws = new LinksWorkShop(3);
		_mod.validateMaps(ws, maps, null);
		return ws;
	}

	private static Object[] brokenLink(Vector broken, String label) {
		// Returns the first broken entry whose link label matches, or null; element 2 of each
		// entry is its ResourceLinkBuilder.
		for (int i = 0; i < broken.size(); i++)
			if (((ResourceLinkBuilder) ((Object[]) broken.elementAt(i))[2]).getResourceLinkLabel().equals(label))
				return (Object[]) broken.elementAt(i);
		return null;
	}

	private static int code(Object[] brokenLink) {
		// Element 0 is the boxed code; a null entry from brokenLink() makes this throw.
		return ((Integer) brokenLink[0]).intValue();
	}

	@Test
	public void brokenLinksAreListedWithTheirReason() throws Exception {
		// After the map is saved, notes is moved from A to B, old is deleted and site points at a
		// path the HTTP server answers with 404, while readme and home stay good, so exactly three
		// links break.
		ResourceInfo top = folder(root(), "trip");
		ResourceInfo a = folder(top, "A"), b = folder(top, "B");
		ResourceInfo moved = file(a, "notes", "text/plain", "notes");
		ResourceInfo deleted = file(a, "old", "text/plain", "old");
		ResourceInfo good = file(top, "readme", "text/plain", "read me");
		ResourceInfo badUrl = file(top, "site", "text/x-url", "URL=http://127.0.0.1:" + _port + "/gone");
		ResourceInfo goodUrl = file(top, "home", "text/x-url", "URL=http://127.0.0.1:" + _port + "/ok");
		saveMap(top, "Trip", new ResourceInfo[] { moved, deleted, good, badUrl, goodUrl });
		MoveResourceEvt mv = new MoveResourceEvt(_mod);
		mv._srcServerId = _sid;
		mv._srcFolderId = a.getResourceId();
		mv._srcResourceId = moved.getResourceId();
		mv._dstFolderId = b.getResourceId();
		assertNull(((MoveResourceRepEvt) ask(mv, new MoveResourceRepEvt()))._exception);
		remove(deleted);

		Vector broken = validate(top).getNonFixedLinks();
		assertEquals(3, broken.size());
		// A moved file and a deleted one are told apart: code 56 for notes, 39 for old.
		assertEquals(56, code(brokenLink(broken, "notes")));
		assertEquals(39, code(brokenLink(broken, "old")));
		// The stored message of the deleted file, passed back with code 39, gives the helper's
		// _unknownResId text.
		assertEquals(_helper._unknownResId, _helper.setErrorMessage((String) brokenLink(broken, "old")[1], 39));
		Object[] site = brokenLink(broken, "site");
		// The broken web address has URL_ERROR and the _invalidWebPage message, and its builder
		// knows it came from the map "Trip".
		assertEquals(LinkValidatorMod.URL_ERROR, code(site));
		assertEquals(_helper._invalidWebPage, site[1]);
		assertEquals("Trip", ((ResourceLinkBuilder) site[2]).getCmapName());
	}

	@Test
	public void aMapWithOnlyGoodLinksReportsNone() throws Exception {
		ResourceInfo top = folder(root(), "fine");
		// One plain file and one web address on /ok, the only path the HTTP server answers with
		// 200.
		saveMap(top, "Fine", new ResourceInfo[] { file(top, "data", "text/plain", "1 2 3"), file(top, "web", "text/x-url", "URL=http://127.0.0.1:" + _port + "/ok") });
		LinksWorkShop ws = validate(top);
		assertTrue(ws.getNonFixedLinks().isEmpty());
	}

	@Test
	public void aMovedResourceIsFoundByNameRelinkedAndSaved() throws Exception {
		ResourceInfo top = folder(root(), "moves");
		ResourceInfo a = folder(top, "A"), b = folder(top, "B");
		ResourceInfo photo = file(a, "harbourphoto", "text/plain", "a harbour");
		saveMap(top, "Harbour", new ResourceInfo[] { photo });
		// moved by hand: the file is put into B anew (so it gets a new id) and is gone from A
		ResourceInfo again = file(b, "harbourphoto", "text/plain", "a harbour");
		remove(photo);

		LinksWorkShop ws = validate(top);
		Object[] broken = (Object[]) ws.getNonFixedLinks().elementAt(0);
		// The old id is gone, so the link breaks with code 39 just as for a deleted file.
		assertEquals(39, code(broken));

		// The index is marked ready and the query side set up before searching the local index by
		// title.
		CMIndex.setReady(true);
		CMQuery.init();
		Vector hits = CMQuery.submitLocal("title:\"harbourphoto\"");
		assertEquals(1, hits.size());
		// The single hit is the copy in B, found by its new id.
		assertEquals(again.getResourceId().toString(), ((ResourceSearchResult) hits.elementAt(0)).getRid());

		ResourceLink rl = ((ResourceLinkBuilder) broken[2]).getResourceLink(_core, _mod);
		// fixLink points the link at the hit; the link's map is then queued, the queue closed, and
		// MapSaver run on this thread so the save is done before the asserts.
		assertTrue(new LinksFixer(ws, _mod, _core).fixLink(rl, hits.elementAt(0)));
		ws.putMapsToSave(rl);
		ws.setEndPuttingMaps();
		new MapSaver(ws, _mod, _core).run();

		assertEquals(again.getResourceId(), rl.getResourceReferenceRef().getResourceId());
		// The cached path now starts at folder B, where the copy lives.
		assertEquals("B", rl.getCachedPathToResource().elementAt(0));
		// A second validation finds nothing broken, so the saved map holds the new link.
		assertTrue(validate(top).getNonFixedLinks().isEmpty());
	}

	@Test
	public void aLinkWithoutAResourceNameIsReportedAsNoName() throws Exception {
		ResourceInfo top = folder(root(), "nameless");
		ResourceInfo t = file(top, "untitled", "text/plain", "no name");
		ConceptMap cmap = new ConceptMap();
		cmap.setResourceInfoRef(new ResourceInfo(cmap, "Nameless", "", "me", "me", new MIMEType("x-cmap/x-storable")));
		cmap.getResourceInfoRef().cacheServerId(_sid);
		// The null name argument is what makes this link nameless; the map is never saved, the
		// validator checks the link directly.
		ResourceLink rl = new ResourceLink(new ResourceReference(_sid, t.getCachedProjectId(), t.getResourceId()), "untitled", "", null,
			t.getResourceMIMETypeRef(), Utilities.getFolderPath(_mod, _core, _sid, t.getCachedProjectId(), t.getResourceId()));
		Object[] broken = new LinkValidator(new LinksWorkShop(1), _mod, _core).isLinkBroken(new ResourceLinkBuilder(rl, cmap, 0));
		// A link without a name is reported with code -1 and the text "No name".
		assertEquals(-1, code(broken));
		assertEquals("No name", broken[1]);
	}

	@Test
	public void aHitWhoseReaderFailsGetsNoRowInTheChooser() throws Exception {
		// Skipped when there is no display, since the chooser opens a dialog.
		Assume.assumeFalse("the chooser is a dialog", GraphicsEnvironment.isHeadless());
		ResourceInfo top = folder(root(), "stale");
		ResourceInfo old = file(top, "stalenotes", "text/plain", "old");
		saveMap(top, "Stale", new ResourceInfo[] { old });
		remove(old);
		Object[] broken = (Object[]) validate(top).getNonFixedLinks().elementAt(0);
		// Two new files share the old name: gone beside the map, kept in a new folder B.
		ResourceInfo gone = file(top, "stalenotes", "text/plain", "gone"), kept = file(folder(top, "B"), "stalenotes", "text/plain", "new");
		// the last hit is removed between the chooser's asking for its folder path and for its reader
		RLinkChooser chooser = new RLinkChooser(null, _mod, _core, ((ResourceLinkBuilder) broken[2]).getResourceLink(_core, _mod), false) {
			// Removing gone as soon as its path is asked makes its reader fail next, while the
			// path itself is still returned.
			public String getPath(ObjectId sid, ObjectId pid, ObjectId rid) {
				String path = super.getPath(sid, pid, rid);
				if (rid.equals(gone.getResourceId()))
					LinkValidatorModTest.remove(gone);
				return path;
			}
		};
		Vector hits = new Vector();
		hits.add(new ResourceSearchResult(_sid, kept.getCachedProjectId(), kept.getResourceId(), "stalenotes", kept.getResourceMIMETypeRef(), ""));
		hits.add(new ResourceSearchResult(_sid, gone.getCachedProjectId(), gone.getResourceId(), "stalenotes", gone.getResourceMIMETypeRef(), ""));
		chooser.addToList(hits, "stalenotes", "text");
		chooser.dispose();
		// Table rows equal the resources held, so the failed hit adds no row to either.
		assertEquals(chooser.getResources().size(), chooser._resourceTable.getRowCount());
		// The only row left is kept, and the last reader the chooser opened is also kept's.
		assertEquals(kept.getResourceId().toString(), ((ResourceSearchResult) chooser.getRInfo(0)).getRid());
		assertEquals(kept.getResourceId(), chooser.getlastRR().getResourceInfo().getResourceId());
	}

	@Test
	public void theIndexServerIsNotConnectedWithoutPlaces() {
		nlk.IndexServer.ISRHClient client = CMIndex.getISClient();
		// With no places set, init leaves the client unconnected and a title query returns an
		// empty result.
		client.init();
		assertFalse(client.connected());
		assertTrue(client.query("title:\"x\"").isEmpty());
	}
}
