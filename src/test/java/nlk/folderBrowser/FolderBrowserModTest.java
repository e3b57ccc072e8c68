/*
 * This test copies and moves a map with FolderBrowserMod.transfer between a local folder, a
 * subfolder and a place. All the requests go through module events to a full module set started on
 * a Core with the fixture's settings. The ask helper posts a request and waits for its reply, and
 * toc, list and dragged build on it to read folder contents and to pick the entries to drag. Each
 * transfer is checked by listing both its source and its target folder.
 */
package nlk.folderBrowser;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfileMod;
import nlk.resio.PlaceFixture;
import nlk.resourceManager.ResourceManagerMod;
import nlk.serverManager.ServerManagerMod;
import nlk.util.resourceChoosers.ViewEntry;

/** Entries dropped on a folder of the Views window are copied and moved within My Cmaps and to a place. */
public class FolderBrowserModTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private PlaceFixture _place;
	private Core _core;
	private Module _mod;
	private FolderBrowserMod _views = new FolderBrowserMod();

	@Before
	public void start() throws Exception {
		_place = new PlaceFixture(_tmp.getRoot());
		_core = new Core(_place._settings);
		// The Views window type is registered before the modules start.
		_core.registerWndType(FolderBrowserMod.WND_TYPE, FolderBrowserWnd.class);
		_mod = new PlaceManagerMod();
		Vector modules = new Vector();
		modules.add(_mod);
		modules.add(new ProfileMod());
		modules.add(new ResourceManagerMod());
		modules.add(new ServerManagerMod());
		// Views is added last, after the place, profile, resource and server managers it relies
		// on.
		modules.add(_views);
		_core.startModules(modules);
	}

	@After
	public void stop() {
		// Both the core and the fixture server are stopped, so the next test can start fresh ones.
		_core.terminate();
		_place._server.stop();
	}

	private ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) {
		// This helper posts evt on behalf of the place manager module and waits up to 20000 ms for
		// a reply of the given type. It returns that reply.
		EventSynchronizer es = new EventSynchronizer(_core, _mod, evt, reply, 20000, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	private Vector toc(ResourceInfo folder) {
		GetFolderTOCEvt toc = new GetFolderTOCEvt(_mod);
		toc._serverId = folder.getCachedServerId();
		toc._folderId = folder.getResourceId();
		// The folder contents are read with guest credentials.
		toc._account = toc._password = "guest";
		return ((GetFolderTOCRepEvt) ask(toc, new GetFolderTOCRepEvt()))._folderTOC;
	}

	private String list(ResourceInfo folder) {
		Vector names = new Vector(), v = toc(folder);
		for (int i = 0; i < v.size(); i++)
			names.add(((ResourceInfo) v.elementAt(i)).getResourceName());
		// This gives the names in listing order, for example "[Weather, Rain]" or "[]" for an
		// empty folder.
		return names.toString();
	}

	/** The entry of that name in the folder, dragged alone. */
	private Vector dragged(ResourceInfo folder, String name) {
		// Each entry with that exact name is wrapped as a ViewEntry. If no name matches, the
		// vector is empty.
		Vector v = toc(folder), entries = new Vector();
		for (int i = 0; i < v.size(); i++)
			if (((ResourceInfo) v.elementAt(i)).getResourceName().equals(name))
				entries.add(new ViewEntry((ResourceInfo) v.elementAt(i)));
		return entries;
	}

	@Test
	public void droppedEntriesAreCopiedAndMovedBetweenFoldersAndPlaces() {
		ResourceInfo mine = ((GetLocalInfoRepEvt) ask(new GetLocalInfoEvt(_mod), new GetLocalInfoRepEvt()))._localInfo;
		// The first place known to the place manager is the target for the place transfers.
		ResourceInfo place = (ResourceInfo) ((GetPlacesRepEvt) ask(new GetPlacesEvt(_mod), new GetPlacesRepEvt()))._placeInfos.elementAt(0);
		AuthenticateUserEvt login = new AuthenticateUserEvt(_mod);
		login._serverId = place.getCachedServerId();
		login._account = "alice";
		login._password = "wonderland";
		// A null exception means the login succeeded, and this happens before anything is moved to
		// the place.
		assertNull(((AuthenticateUserRepEvt) ask(login, new AuthenticateUserRepEvt()))._exception);
		ResourceInfo ri = new ResourceInfo("Rain", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(ri);
		// The map Rain is saved into My Cmaps, and a null exception confirms the save.
		assertNull(((SaveResourceRepEvt) ask(new SaveResourceEvt(_mod, mine.getCachedServerId(), mine.getResourceId(), ri, "guest", "guest", cm, null, false), new SaveResourceRepEvt()))._exception);
		CreateFolderEvt cf = new CreateFolderEvt(_mod);
		cf._serverId = mine.getCachedServerId();
		cf._folderId = mine.getResourceId();
		cf._folderName = "Weather";
		ResourceInfo weather = ((CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt()))._resourceInfo;

		// Here the new folder is listed before the map.
		assertEquals("[Weather, Rain]", list(mine));

		// With false as the last argument, the entry is copied, so Rain stays in My Cmaps.
		_views.transfer(null, dragged(mine, "Rain"), weather, false);
		assertEquals("[Rain]", list(weather));
		assertEquals("[Weather, Rain]", list(mine));

		// With true, the entry is moved from the local subfolder to the place, so Weather is left
		// empty.
		_views.transfer(null, dragged(weather, "Rain"), place, true);
		assertEquals("[]", list(weather));
		assertEquals("[Rain]", list(place));

		// Moving within My Cmaps takes the remaining Rain out of the top folder.
		_views.transfer(null, dragged(mine, "Rain"), weather, true);
		assertEquals("[Weather]", list(mine));
		assertEquals("[Rain]", list(weather));

		// Copying from the place back to My Cmaps leaves the place's Rain in place.
		_views.transfer(null, dragged(place, "Rain"), mine, false);
		assertEquals("[Weather, Rain]", list(mine));
		assertEquals("[Rain]", list(place));
	}
}
