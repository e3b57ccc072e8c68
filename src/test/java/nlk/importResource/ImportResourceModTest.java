/*
 * Imports files into a real My Cmaps store on a temporary folder. The place manager, profile,
 * resource manager and import modules start once for the whole class, and every test stores into
 * the same local server and root folder. So the tests share one store, and each writes source
 * files with names the other tests don't use. Each test turns a file into an identity with
 * createIdentity and stores it with storeIdentities. It then checks the resulting resource info
 * and the bytes that land under the root.
 */
package nlk.importResource;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfileMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

/** Bringing chosen files into My Cmaps, as the program does after the AddDialog, on a real store. */
public class ImportResourceModTest {
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();
	/**
	 * One module instance is registered with the core and used by every test.
	 */
	static ImportResourceMod _mod = new ImportResourceMod();
	static File _root, _files;
	static ObjectId _sid, _fid;
	static FolderFetcher _ff;

	@BeforeClass
	public static void start() throws Exception {
		CMapSettings settings = new CMapSettings(_tmp.newFolder("wd"));
		_root = _tmp.newFolder("mycmaps");
		// Pointing ROOT_DIRECTORY_KEY at _root makes stored resources land there, so the tests can
		// read them back as plain files under _root.
		settings.put(ServerList.ROOT_DIRECTORY_KEY, _root.getPath());
		Core core = new Core(settings);
		Vector mods = new Vector();
		mods.add(new PlaceManagerMod());
		mods.add(new ProfileMod());
		mods.add(new ResourceManagerMod());
		mods.add(_mod);
		core.startModules(mods);
		// _sid is the local server and _fid the id of the root folder from the folder fetcher's
		// local info, and each test stores into this pair.
		_sid = ServerList.getServerList().getLocalServerId();
		_ff = new FolderFetcher(core, _mod);
		_fid = _ff.getLocalInfo().getResourceId();
		_files = _tmp.newFolder("files");
	}

	static File file(String path, String text) throws Exception {
		File f = new File(_files, path);
		// Parent folders are created first so that paths such as "again/pic.gif" can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	ResourceIdentity identity(File f) {
		// These identities get an empty relative path, so storing them puts them directly in the
		// root folder.
		return ImportResourceMod.createIdentity(new FileSystemEntry(f, false), "", _ff, true, _sid, null);
	}

	@Test
	public void aChosenFileIsCopiedIntoTheFolderOfTheMap() throws Exception {
		ResourceIdentity id = identity(file("notes.txt", "hello"));
		// The label is the file name without its extension, and a .txt file falls in the rg_Text
		// group.
		assertEquals("notes", id._label);
		assertEquals("rg_Text", id._rgStr);
		Vector ids = new Vector();
		ids.add(id);
		// Storing fills each identity's _resourceInfo with the server and folder ids and copies
		// the file's bytes into the store under its own name.
		_mod.storeIdentities(ids, _sid, _fid, "", null);
		assertEquals(1, ids.size());
		assertEquals(_sid, id._resourceInfo.getCachedServerId());
		assertEquals(_fid, id._resourceInfo.getCachedProjectId());
		assertEquals("hello", new String(Files.readAllBytes(new File(_root, "notes.txt").toPath()), "UTF-8"));
		assertEquals(new MIMEType("text", "plain"), id._resourceInfo.getResourceMIMETypeRef());
	}

	@Test
	public void aNameTakenInTheFolderGetsANumber() throws Exception {
		Vector ids = new Vector();
		ids.add(identity(file("pic.gif", "one")));
		// Both files are named pic.gif but come from different source folders. Stored into one
		// folder, the second becomes "pic (2)", and its bytes, "two", are written to "pic
		// (2).gif".
		ids.add(identity(file("again/pic.gif", "two")));
		_mod.storeIdentities(ids, _sid, _fid, "", null);
		assertEquals("pic", ((ResourceIdentity) ids.elementAt(0))._resourceInfo.getResourceName());
		assertEquals("pic (2)", ((ResourceIdentity) ids.elementAt(1))._resourceInfo.getResourceName());
		assertEquals("two", new String(Files.readAllBytes(new File(_root, "pic (2).gif").toPath())));
	}

	@Test
	public void aFileLinkedWhereItIsBecomesAnAliasTypedAsItsTarget() throws Exception {
		File f = file("far/movie.mpg", "frames");
		ResourceIdentity id = identity(f);
		// When _linkToExternalFile is set, the file is not copied but recorded as an alias
		// resource. The target's type, video/mpeg for .mpg, is kept under
		// ALIAS_TARGET_MIMETYPE_KEY.
		id._linkToExternalFile = true;
		Vector ids = new Vector();
		ids.add(id);
		_mod.storeIdentities(ids, _sid, _fid, "", null);
		assertEquals(ImportResourceMod.ALIAS_TYPE, id._resourceInfo.getResourceMIMETypeRef());
		assertEquals(new MIMEType("video", "mpeg"), id._resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
		// Reading the alias through the resource manager, with guest as user name and password,
		// returns an AliasResource whose target is the original file's URL.
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) _mod.ask(new GetResourceReaderEvt(_mod, _sid, _fid, id._resourceInfo.getResourceId(), "guest", "guest", null), new GetResourceReaderRepEvt());
		assertEquals(f.toURI().toURL(), ((AliasResource) rep._resourceReader.readResource()).getTargetURL());
	}

	@Test
	public void aWebAddressIsStoredAsAUrlResource() throws Exception {
		// writeURLFile writes the address into a .url file, and createIdentity reads it back into
		// _urlString and puts the resource in the rg_Web group.
		ResourceIdentity id = identity(ImportResourceMod.writeURLFile("http://old.example", new File(_files, "site.url")));
		assertEquals("http://old.example", id._urlString);
		assertEquals("rg_Web", id._rgStr);
		// Changing _urlString before storing makes the stored .url file hold the new address,
		// which readURLFile then returns.
		id._urlString = "http://new.example/page";
		Vector ids = new Vector();
		ids.add(id);
		_mod.storeIdentities(ids, _sid, _fid, "", null);
		assertEquals("http://new.example/page", ImportResourceMod.readURLFile(new File(_root, "site.url").toURI().toURL()));
	}

	@Test
	public void aFolderIsImportedWithItsFilesBelowIt() throws Exception {
		file("tree/a.txt", "a");
		file("tree/sub/b.txt", "b");
		Vector entries = new Vector();
		// The walk over tree gives four entries, the folders tree and sub and the files a.txt and
		// b.txt. The last one's relative path joins the given prefix and the folder names with
		// File.separator.
		ImportResourceMod.getFileSystemEntries(new File(_files, "tree"), entries, "");
		Vector ids = new Vector();
		for (int i = 0; i < entries.size(); i++)
			ids.add(ImportResourceMod.createIdentity((FileSystemEntry) entries.elementAt(i), "My Cmaps", _ff, false, _sid, null));
		assertEquals(4, ids.size());
		assertEquals("My Cmaps" + File.separator + "tree" + File.separator + "sub", ((ResourceIdentity) ids.lastElement())._relPath);
		_mod.storeIdentities(ids, _sid, _fid, "My Cmaps", null);
		assertTrue(new File(_root, "tree/a.txt").isFile());
		assertTrue(new File(_root, "tree/sub/b.txt").isFile());
		Vector again = new Vector();
		// Listing the stored tree again from the first identity's resource info gives the same
		// four entries, and the first of them is a folder.
		ImportResourceMod.getViewEntries(((ResourceIdentity) ids.firstElement())._resourceInfo, again, "", _ff);
		assertEquals(4, again.size());
		assertTrue(((ViewEntry) again.firstElement()).isDir());
	}
}
