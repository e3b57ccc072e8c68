/*
 * Runs the place manager, profile and resource manager modules in one Core for the whole class and
 * drives them only through module events, each sent by ask, which waits for the reply. A storable
 * map is saved with a registered part writer that adds a notes part, then read back, overwritten
 * and located by path. A folder is created, listed and removed, and the My Cmaps root is moved to
 * a new folder and back. The Core, the sending module and the local server id are static, so the
 * tests share one root folder and see each other's resources.
 */
package nlk.resourceManager;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.placeManager.ChangeRootDirectoryEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfileMod;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/** The resource manager, with the place manager and the profile, answering the program's events on My Cmaps. */
public class ResourceManagerModTest {
	/**
	 * One temporary folder serves the whole class and holds wd, first, second and the plain file.
	 */
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static Core _core;
	private static Module _mod;
	private static File _wd;
	private static ObjectId _sid;

	@BeforeClass
	public static void start() throws Exception {
		// The working folder holds the settings that the root-change test reads back with a fresh
		// CMapSettings.
		_wd = _tmp.newFolder("wd");
		CMapSettings settings = new CMapSettings(_wd);
		// The first My Cmaps root is "first"; the root-change test moves it to "second" and then
		// back again.
		settings.put(ServerList.ROOT_DIRECTORY_KEY, _tmp.newFolder("first").getPath());
		_core = new Core(settings);
		// The place manager is kept in _mod because ask sends every event from it.
		_mod = new PlaceManagerMod();
		Vector modules = new Vector();
		modules.add(_mod);
		modules.add(new ProfileMod());
		modules.add(new ResourceManagerMod());
		_core.startModules(modules);
		// The part writer is registered for the MIME type that saveMap uses. For a map named Water
		// it returns one part, "notes", with the text "notes of Water", which the first test reads
		// back.
		_core.postModuleEvt(new PartWriterRegistrationEvt(_mod, "x-cmap/x-storable", "test", new PartWriter() {
			public Vector getData(Object resource, Hashtable params) {
				Vector v = new Vector();
				v.add(new PartWriterData("notes", "text/plain", "notes of " + ((ConceptMap) resource).getResourceInfoRef().getResourceName()));
				return v;
			}
		}, 5));
		// The local server id is read after the modules have started, and every request in these
		// tests is addressed to it.
		_sid = ServerList.getServerList().getLocalServerId();
	}

	@AfterClass
	public static void stop() {
		_core.terminate();
	}

	/**
	 * ask posts evt from _mod and returns the reply that EventSynchronizer collects for the type
	 * of reply; callers cast it to that reply class.
	 */
	private static ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) {
		EventSynchronizer es = new EventSynchronizer(_core, _mod, evt, reply, 5000, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	private static ResourceInfo root() {
		// root asks for the local info each time, so after a root change it returns the new
		// folder.
		return ((GetLocalInfoRepEvt) ask(new GetLocalInfoEvt(_mod), new GetLocalInfoRepEvt()))._localInfo;
	}

	private static SaveResourceRepEvt saveMap(String name, boolean overwrite) {
		// Each map is saved with the MIME type of the registered part writer, so the writer's
		// notes part is expected with it.
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(ri);
		ResourceInfo r = root();
		// The map goes straight into the current root with guest/guest; overwrite decides whether
		// an existing map with the same name may be replaced.
		return (SaveResourceRepEvt) ask(new SaveResourceEvt(_mod, _sid, r.getResourceId(), ri, "guest", "guest", cm, null, overwrite), new SaveResourceRepEvt());
	}

	@Test
	public void aSavedMapOpensAgainWithItsParts() throws Exception {
		SaveResourceRepEvt saved = saveMap("Water", false);
		assertNull(saved._exception);
		ObjectId rid = saved._resourceInfo.getResourceId();
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) ask(new GetResourceReaderEvt(_mod, _sid, root().getResourceId(), rid, "guest", "guest", null), new GetResourceReaderRepEvt());
		assertNull(rep._exception);
		assertEquals("Water", ((ConceptMap) rep._resourceReader.readResource()).getResourceInfoRef().getResourceName());
		// Secondary readers are keyed by part name, here the "notes" produced by the part writer
		// registered in start.
		ResourceReader notes = (ResourceReader) rep._resourceReader.getSecondaryResourceReaders().get("notes");
		// The buffer takes its size from the part length, 14 bytes for "notes of Water" in UTF-8,
		// so one read fetches the whole part.
		byte[] buf = new byte[(int) notes.getResourceLength()];
		notes.readResourceBytes(buf, 0, buf.length);
		assertEquals("notes of Water", new String(buf, "UTF-8"));

		// Saving Water again without overwrite must fail with code 37. With overwrite it must
		// succeed and keep the same resource id, rid.
		assertEquals(37, saveMap("Water", false)._exception.getCode());
		SaveResourceRepEvt again = saveMap("Water", true);
		assertNull(again._exception);
		assertEquals(rid, again._resourceInfo.getResourceId());

		// The path is requested with no folder id, only the resource id.
		GetResourceInfoPathToResourceRepEvt path = (GetResourceInfoPathToResourceRepEvt) ask(new GetResourceInfoPathToResourceEvt(_mod, _sid, null, rid, "guest", "guest"), new GetResourceInfoPathToResourceRepEvt());
		// Two folders are expected, and the second one, the folder that holds the map, is My
		// Cmaps.
		assertEquals(2, path._folderPath.size());
		assertEquals("My Cmaps", ((ResourceInfo) path._folderPath.elementAt(1)).getResourceName());

		// A newly made ObjectId names no saved resource, so the reader request is expected to fail
		// with code 39.
		rep = (GetResourceReaderRepEvt) ask(new GetResourceReaderEvt(_mod, _sid, null, new ObjectId(), "guest", "guest", null), new GetResourceReaderRepEvt());
		assertEquals(39, rep._exception.getCode());
	}

	@Test
	public void aFolderIsCreatedListedAndRemoved() {
		ResourceInfo r = root();
		// These three request events are filled through public fields rather than through
		// constructor arguments.
		CreateFolderEvt cf = new CreateFolderEvt(_mod);
		cf._serverId = _sid;
		cf._folderId = r.getResourceId();
		cf._folderName = "Rivers";
		CreateFolderRepEvt made = (CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt());
		assertNull(made._exception);
		assertEquals("x-nlk-project/x-binary", made._resourceInfo.getResourceMIMETypeRef().toString());

		GetFolderTOCEvt toc = new GetFolderTOCEvt(_mod);
		toc._serverId = _sid;
		toc._folderId = r.getResourceId();
		Vector listed = ((GetFolderTOCRepEvt) ask(toc, new GetFolderTOCRepEvt()))._folderTOC;
		assertEquals("Rivers", ((ResourceInfo) listed.elementAt(0)).getResourceName());

		RemoveResourceEvt rm = new RemoveResourceEvt(_mod);
		rm._serverId = _sid;
		rm._folderId = r.getResourceId();
		rm._resourceId = made._resourceInfo.getResourceId();
		assertNull(((RemoveResourceRepEvt) ask(rm, new RemoveResourceRepEvt()))._exception);
		// The same table-of-contents event is sent again after the removal.
		listed = ((GetFolderTOCRepEvt) ask(toc, new GetFolderTOCRepEvt()))._folderTOC;
		// Other entries, such as a map saved by another test, may remain; only Rivers must be
		// gone.
		for (int i = 0; i < listed.size(); i++)
			assertFalse("Rivers".equals(((ResourceInfo) listed.elementAt(i)).getResourceName()));
	}

	@Test
	public void aNewMyCmapsFolderIsUsedAndRemembered() throws Exception {
		File second = new File(_tmp.getRoot(), "second");
		// The folder "second" does not exist yet, and the change is expected to create it and
		// store its path in the settings.
		ChangeRootDirectoryRepEvt rep = (ChangeRootDirectoryRepEvt) ask(new ChangeRootDirectoryEvt(_mod, second.getPath()), new ChangeRootDirectoryRepEvt());
		assertNull(rep._exception);
		assertTrue(second.isDirectory());
		// A new CMapSettings over the same working folder reads the stored value, which shows the
		// change reached the settings file.
		assertEquals(second.getPath(), new CMapSettings(_wd).get(ServerList.ROOT_DIRECTORY_KEY));
		// The new root starts empty, so its table of contents has no entries.
		assertEquals(0, ((GetFolderTOCRepEvt) ask(tocOf(root()), new GetFolderTOCRepEvt()))._folderTOC.size());

		try {
			// The static method is called directly with a plain file. It must throw IOException
			// and leave the stored root at "second".
			PlaceManagerMod.changeRootDirectory((CMapSettings) _core.getAppSettings(), _tmp.newFile("plain").getPath());
			fail("a file is no folder");
		} catch (java.io.IOException xcp) {
			assertEquals(second.getPath(), new CMapSettings(_wd).get(ServerList.ROOT_DIRECTORY_KEY));
		}
		// The root is set back to "first" so that any test run after this one saves into it.
		ask(new ChangeRootDirectoryEvt(_mod, new File(_tmp.getRoot(), "first").getPath()), new ChangeRootDirectoryRepEvt());
	}

	private static GetFolderTOCEvt tocOf(ResourceInfo folder) {
		GetFolderTOCEvt toc = new GetFolderTOCEvt(_mod);
		toc._serverId = _sid;
		toc._folderId = folder.getResourceId();
		return toc;
	}
}
