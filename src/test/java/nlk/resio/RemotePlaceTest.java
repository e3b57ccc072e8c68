/*
 * Starts the place manager, profile, resource manager and server manager modules against the
 * server from PlaceFixture, then exercises that server through request events. Each request is
 * posted with ask, which returns its reply; place, save and login wrap the common requests. Tests
 * run in name order and share static state: b logs in and saves the map whose id c and d use, c
 * fetches that map's web part over HTTP, d copies and moves it, and e checks the file that holds
 * the remembered account. The part writer registered in start produces the web part that b and c
 * look for.
 */
package nlk.resio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.*;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfileMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.serverManager.ServerManagerMod;
import nlk.util.ServerList;

/** A place on the stand-in server through the resource manager: Views' places, accounts, save and open, copy and move, the web part. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemotePlaceTest {
	/**
	 * One temporary root for the whole class; the fixture and the core's settings both live under
	 * it.
	 */
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static PlaceFixture _place;
	private static Core _core;
	private static Module _mod;
	private static ObjectId _sid;
	/**
	 * Id of the map saved in test b; tests c and d rely on b having run first, which the
	 * name-ascending method order ensures.
	 */
	private static ObjectId _mapId;

	@BeforeClass
	public static void start() throws Exception {
		_place = new PlaceFixture(_tmp.getRoot());
		_core = new Core(_place._settings);
		_mod = new PlaceManagerMod();
		Vector modules = new Vector();
		modules.add(_mod);
		modules.add(new ProfileMod());
		modules.add(new ResourceManagerMod());
		modules.add(new ServerManagerMod());
		_core.startModules(modules);
		// Registers a writer for the map MIME type that adds an "htmltext" part of type text/html
		// holding the map's name in a paragraph. For the map named Rain that is "<p>Rain</p>", the
		// exact body test c expects from the servlet.
		_core.postModuleEvt(new PartWriterRegistrationEvt(_mod, "x-cmap/x-storable", "test", new PartWriter() {
			public Vector getData(Object resource, Hashtable params) {
				Vector v = new Vector();
				v.add(new PartWriterData("htmltext", "text/html", "<p>" + ((ConceptMap) resource).getResourceInfoRef().getResourceName() + "</p>"));
				return v;
			}
		}, 5));
		// Every request below addresses the fixture's server by this id.
		_sid = _place._server.getServerId();
	}

	@AfterClass
	public static void stop() {
		// The core is terminated before the server is stopped, so the modules are shut down before
		// their server goes away.
		_core.terminate();
		_place._server.stop();
	}

	/**
	 * Posts evt from the place manager module and returns the reply the synchronizer collected;
	 * the caller passes an empty reply event of the expected type and casts the result back to it.
	 */
	private static ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) {
		EventSynchronizer es = new EventSynchronizer(_core, _mod, evt, reply, 20000, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	private static PlaceInfo place() {
		// The fixture's settings define a single place, so any other count fails here and not in a
		// later lookup.
		Vector places = ((GetPlacesRepEvt) ask(new GetPlacesEvt(_mod), new GetPlacesRepEvt()))._placeInfos;
		assertEquals(1, places.size());
		return (PlaceInfo) places.elementAt(0);
	}

	/**
	 * Saves an empty concept map into the root of the place under the given name; the map carries
	 * a reference to the same ResourceInfo it is saved with.
	 */
	private static SaveResourceRepEvt save(String name) {
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(ri);
		// Always sends the guest account, so whether the save succeeds depends on what the server
		// already knows from an earlier login.
		return (SaveResourceRepEvt) ask(new SaveResourceEvt(_mod, _sid, place().getResourceId(), ri, "guest", "guest", cm, null, false), new SaveResourceRepEvt());
	}

	private static AuthenticateUserRepEvt login(String account, String password) {
		AuthenticateUserEvt a = new AuthenticateUserEvt(_mod);
		a._serverId = _sid;
		a._account = account;
		a._password = password;
		return (AuthenticateUserRepEvt) ask(a, new AuthenticateUserRepEvt());
	}

	@Test
	public void a_viewsListThePlaceOfTheSetting() {
		PlaceInfo p = place();
		assertEquals("Test Place", p.getResourceName());
		assertEquals(_sid, p.getCachedServerId());
		assertEquals(_sid.toString(), p.getServerInfo().getServerId());
	}

	@Test
	public void b_guestAndWrongPasswordAreRefusedTheRightOneSavesAndOpens() throws Exception {
		// Before any login the guest save is refused with code 57, the same code as the bad logins
		// below.
		assertEquals(57, save("Rain")._exception.getCode());
		assertEquals(57, login("alice", "wrong")._exception.getCode());
		// The right password with an account other than the accepted one is refused as well.
		assertEquals(57, login("carol", "wonderland")._exception.getCode());
		assertEquals("alice", login("alice", "wonderland")._principal.getName());
		// The same guest save is accepted once the login above has succeeded.
		SaveResourceRepEvt saved = save("Rain");
		assertNull(saved._exception);
		_mapId = saved._resourceInfo.getResourceId();
		// Saving a second map named Rain into the same folder fails with a different code, 37.
		assertEquals(37, save("Rain")._exception.getCode());
		// Requested with no folder id; the map id alone locates it.
		GetResourceReaderRepEvt rr = (GetResourceReaderRepEvt) ask(new GetResourceReaderEvt(_mod, _sid, null, _mapId, "guest", "guest", null), new GetResourceReaderRepEvt());
		assertNull(rr._exception);
		// The reader serves the map from a file: URL, and its secondary readers include the part
		// made by the writer registered in start.
		assertEquals("file", rr._resourceReader.getURLToResource().getProtocol());
		assertEquals("Rain", ((ConceptMap) rr._resourceReader.readResource()).getResourceInfoRef().getResourceName());
		assertTrue(rr._resourceReader.getSecondaryResourceReaders().containsKey("htmltext"));
	}

	@Test
	public void c_theWebPartIsServedAtTheAddressOfTheWebExport() throws Exception {
		ServerInfo si = ServerList.getServerList().getServerInfo(_sid);
		// The address is the server's URL plus the servlet path, the id of the map from test b and
		// the part name; for that map it must return the writer's HTML.
		String url = si.getServerURL() + "/servlet/SBReadResourceServlet?rid=" + _mapId + "&partName=htmltext";
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("<p>Rain</p>", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void d_mapsAreCopiedAndMovedOnThePlaceAndToMyCmaps() throws Exception {
		CreateFolderEvt cf = new CreateFolderEvt(_mod);
		cf._serverId = _sid;
		// The new folder is created in the root of the place.
		cf._folderId = place().getResourceId();
		cf._folderName = "Weather";
		cf._account = "guest";
		cf._password = "guest";
		CreateFolderRepEvt folder = (CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt());
		assertNull(folder._exception);
		ObjectId fid = folder._resourceInfo.getResourceId();

		CopyResourceEvt copy = new CopyResourceEvt(_mod);
		// A copy within the same server, into the new folder, under a different name so it does
		// not clash with the original.
		copy._srcServerId = copy._dstServerId = _sid;
		copy._srcResourceId = _mapId;
		copy._dstFolderId = fid;
		copy._dstResourceInfo = new ResourceInfo("Rain copy", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		copy._srcAccount = copy._dstAccount = copy._srcPassword = copy._dstPassword = "guest";
		CopyResourceRepEvt copied = (CopyResourceRepEvt) ask(copy, new CopyResourceRepEvt());
		assertNull(copied._exception);

		// The move sets only the source server, not the destination one; the original map lands in
		// the same folder as its copy.
		MoveResourceEvt move = new MoveResourceEvt(_mod);
		move._srcServerId = _sid;
		move._srcResourceId = _mapId;
		move._dstFolderId = fid;
		move._srcAccount = move._dstAccount = move._srcPassword = move._dstPassword = "guest";
		assertNull(((MoveResourceRepEvt) ask(move, new MoveResourceRepEvt()))._exception);
		GetFolderTOCEvt toc = new GetFolderTOCEvt(_mod);
		toc._serverId = _sid;
		toc._folderId = fid;
		toc._account = toc._password = "guest";
		Vector names = new Vector();
		for (Object o : ((GetFolderTOCRepEvt) ask(toc, new GetFolderTOCRepEvt()))._folderTOC)
			names.add(((ResourceInfo) o).getResourceName());
		// Exactly the copy and the moved original are listed, which also shows the move did not
		// leave a second Rain behind.
		assertEquals(2, names.size());
		assertTrue(names.contains("Rain") && names.contains("Rain copy"));

		ObjectId local = ServerList.getServerList().getLocalServerId();
		CopyResourceEvt down = new CopyResourceEvt(_mod);
		down._srcServerId = _sid;
		// The source folder is the new one, because the map was moved there above.
		down._srcFolderId = fid;
		down._srcResourceId = _mapId;
		down._dstServerId = local;
		// The destination folder is the root resource returned by the local-info request.
		down._dstFolderId = ((GetLocalInfoRepEvt) ask(new GetLocalInfoEvt(_mod), new GetLocalInfoRepEvt()))._localInfo.getResourceId();
		down._dstResourceInfo = new ResourceInfo("Rain", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		down._srcAccount = down._dstAccount = down._srcPassword = down._dstPassword = "guest";
		CopyResourceRepEvt there = (CopyResourceRepEvt) ask(down, new CopyResourceRepEvt());
		assertNull(there._exception);
		// The copy on the local server reports that server's id as its cached server id.
		assertEquals(local, there._resourceInfo.getCachedServerId());
	}

	@Test
	public void e_theRememberedAccountIsReadableByItsOwnerOnly() throws Exception {
		assertEquals("alice", login("alice", "wonderland")._principal.getName());
		File f = new File(_place._settings.getWorkingDirectory(), "principals.xml");
		// Logging in writes principals.xml in the working directory, which must be readable and
		// writable by its owner alone; reading POSIX permissions needs a file system that supports
		// them.
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
	}
}
