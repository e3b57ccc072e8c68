package nlk.serverManager;

import java.util.Hashtable;
import java.util.Vector;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;

/**
 * Makes the places of the ServerListManager known to the resource manager: before the resource
 * manager answers a GetPlacesEvt (with the places it has the info of), the info of each place
 * not asked for yet is asked for (GetPlaceInfoEvt), so the Views window shows the places.
 */
public class ServerManagerMod implements Module {
	private Core _core;
	/**
	 * Entries are compared by identity. refreshAll makes new ServerInfos, so after a refresh every
	 * place is asked for again.
	 */
	private Hashtable _known = new Hashtable();	// server id -> ServerInfo whose info was got

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public String getName() {
		return "Server Manager";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Makes the places of the settings known to the resource manager.";
	}

	public String getAuthorAddress() {
		return "module-devs@lists.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	/**
	 * Priority 10 runs this before the resource manager's handler.
	 */
	public void addEvtHandlers() throws Exception {
		// before the resource manager's handler (17)
		_core.registerForModuleEvt(this, new GetPlacesEvt(), this, "handleGetPlacesEvt", 10);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	/**
	 * The handler only fills in place info. The resource manager still answers the event.
	 */
	public void handleGetPlacesEvt(GetPlacesEvt evt) {
		Vector places = ServerListManager.getInstance().getPlaces();
		for (int i = 0; i < places.size(); i++) {
			ServerInfo si = (ServerInfo) places.elementAt(i);
			// A place whose info was already got from this same ServerInfo is skipped.
			if (_known.get(si.getServerId()) == si)
				continue;
			try {
				EventSynchronizer es = new EventSynchronizer(_core, this, new GetPlaceInfoEvt(this, si, "guest", "guest", null), new GetPlaceInfoRepEvt(), -1, 1);
				es.go(0L, 17);
				GetPlaceInfoRepEvt rep = (GetPlaceInfoRepEvt) es.getReplyEvent();
				// Only a successful reply is recorded, so a failing place is asked again at the
				// next GetPlacesEvt.
				if (rep != null && rep._exception == null)
					_known.put(si.getServerId(), si);
				else
					System.err.println("ServerManagerMod: no info of the place " + si.getKey() + ": " + (rep == null ? "no reply" : rep._exception.toString()));
			} catch (Exception xcp) {
				// One failing place does not stop the rest.
				xcp.printStackTrace();
			}
		}
	}
}
