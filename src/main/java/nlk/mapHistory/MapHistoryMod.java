package nlk.mapHistory;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.StorableEvents;

/**
 * Records the changes made to each open map as numbered Actions (through
 * MapHistoryStorableEventHandler), starting with a copy of the map when its window is shown, and
 * replays them: Tools > Replay History puts the recorded start map back and makes each recorded
 * change again, one after the other. Its own replayed changes are not recorded.
 */
public class MapHistoryMod implements Module {
	/** Pause between two replayed changes, in milliseconds. */
	public static final int REPLAY_STEP_DELAY = 300;

	protected Core _core;
	protected MapHistoryStorableEventHandler _handler;
	protected Hashtable _histories = new Hashtable();	// CMapComponent -> MapHistory
	protected Vector _replaying = new Vector();	// CMapComponents being replayed
	protected static I18N _i18n = new I18N("nlk.mapHistory.encodings.MapHistoryMod");

	public void initialize(Core core) throws Exception {
		if (core == null)
			throw new NullPointerException("core");
		_core = core;
		_handler = new MapHistoryStorableEventHandler(this, core);
	}

	public String getName() {
		return "MapHistoryMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Records the changes made to a Cmap and replays them";
	}

	public String getAuthorAddress() {
		return "dev-list@mail.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		try {
			_core.addWndMenu(this, "CMapWnd", "Tools", new MenuParams(_i18n.getString("Tools"), 2500, KeyEvent.VK_L));
		} catch (Exception xcp) {
			// another module made the Tools menu already
		}
		_core.addWndMenuItem(this, "CMapWnd", "Tools/ReplayHistory", new MenuItemParams(_i18n.getString("Replay_History"), 900));
	}

	public void addEvtHandlers() throws Exception {
		int callOrder = 19;
		_core.registerForModuleEvt(this, new ResourceWndShownEvt(), this, "hndlWndShownEvt", callOrder);
		_core.registerForModuleEvt(this, new CMapReplaceVisibleMapRepEvt(), this, "hndlReplaceVisibleMapRepEvt", callOrder);
		_core.registerForModuleEvt(this, new CMapChangedEvt(), this, "hndlCMapChangedEvt", callOrder);
		_core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "hndlWndClosedEvt", callOrder);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/ReplayHistory", new MenuItemChosenEvt(), this, "hndlReplayMenuItem", callOrder);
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

	/** The history of the map shown in cmc, or null if none was recorded. */
	public MapHistory getHistory(CMapComponent cmc) {
		return (MapHistory) _histories.get(cmc);
	}

	/** Starts a new history for cmc: action 0 is a copy of its map as it is now. */
	public MapHistory startRecording(CMapComponent cmc) {
		MapHistory h = new MapHistory();
		// Action 0 is always the start map, and replay puts it back first.
		h.addAction(_handler.handleStartRecording(cmc.getGraphicalConceptMapRef().getConceptMapRef()));
		// Replaces any history cmc already had.
		_histories.put(cmc, h);
		return h;
	}

	public void hndlWndShownEvt(ResourceWndShownEvt evt) {
		if (evt.resWnd instanceof CMapWnd) {
			try {
				startRecording(((CMapWnd) evt.resWnd).getCMapComponentInFocus());
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}

	/** Another map shown in the same window: its history starts again (but not after a replay). */
	public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt evt) {
		// Without these checks, the reply to a replacement made by this module or during a replay
		// of cmc would wipe the history being replayed.
		if (evt._cmapComp != null && !fromThisModule(evt) && !_replaying.contains(evt._cmapComp))
			startRecording(evt._cmapComp);
	}

	public void hndlWndClosedEvt(WndClosedEvt evt) {
		if (evt._coreWnd instanceof CMapWnd)
			_histories.remove(((CMapWnd) evt._coreWnd).getCMapComponentInFocus());
	}

	/**
	 * Records a change of a map as the next action of its history. Intermediate steps (with the
	 * ignore action id), changes without a component and this module's own replays are left out.
	 */
	public void hndlCMapChangedEvt(CMapChangedEvt evt) {
		CMapComponent cmc = evt._cmapComp;
		// Replayed changes come from this module; recording them would add them to the history
		// again.
		if (cmc == null || fromThisModule(evt) || _replaying.contains(cmc) || evt._ignoreAction
				|| CMapEvt.ignoreActionId.equals(evt._actionId))
			return;
		try {
			MapHistory h = getHistory(cmc);
			if (h == null)
				h = startRecording(cmc);
			Action a;
			if (evt instanceof CMapVectorOfEntitiesAddedEvt) {
				// Entities added as one vector become a single EntityAddedAction that keeps the
				// event's name, transient flag, action id and undo events.
				CMapVectorOfEntitiesAddedEvt v = (CMapVectorOfEntitiesAddedEvt) evt;
				Vector entities = cmc.CloneAndConvertToIDs(MapHistory.getEntities(v));
				cmc.ConvertIDsToRefs(entities);
				a = new EntityAddedAction("001", v._name, entities, v._bTransient);
				a.setEventId(v._actionId);
				a.setUndoActions(v._undoEvents, _handler);
			} else
				a = StorableEvents.toAction(evt, _handler);
			// When toAction gives null, the change is not recorded.
			if (a != null) {
				h.addAction(a);
				msg("recorded " + a);
			}
		} catch (Exception xcp) {
			// A failed recording is only logged; that change is missing from the history, which
			// goes on.
			msg("could not record " + evt.getClass().getName() + ": " + xcp);
		}
	}

	public void hndlReplayMenuItem(MenuItemChosenEvt evt) {
		if (!(evt.menuContainer instanceof CMapWnd))
			return;
		CMapWnd wnd = (CMapWnd) evt.menuContainer;
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		MapHistory h = getHistory(cmc);
		// A size of 1 is only the start map, so there is nothing to replay.
		if (h == null || h.size() < 2) {
			JOptionPane.showMessageDialog(wnd.getDialogParentFrame(), _i18n.getString("Nothing_To_Replay"),
				_i18n.getString("Replay_Title"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Replay sleeps between steps on the calling thread, blocking it for about delay times the
		// number of changes: 20 changes take about 6 s.
		if (replay(cmc, h, REPLAY_STEP_DELAY) < 0)
			JOptionPane.showMessageDialog(wnd.getDialogParentFrame(), _i18n.getString("Replay_Failed"),
				_i18n.getString("Replay_Title"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Replays a history on cmc: the start map is put back, then each recorded change is posted
	 * again, with delay milliseconds between two. If a change cannot be made again, the map shown
	 * before the replay is put back. Returns the number of changes replayed, or -1 on failure.
	 */
	public int replay(CMapComponent cmc, MapHistory h, int delay) {
		Vector actions = h.getActions();
		ConceptMap shown = cmc.getGraphicalConceptMapRef().getConceptMapRef();
		int n = 0;
		// cmc is marked before anything is posted, so its replayed events are neither recorded nor
		// restart the history. The finally block unmarks it even on failure.
		_replaying.addElement(cmc);
		try {
			// Action 0 becomes a map replacement, and the first change waits until that map is
			// shown.
			replaceMap(cmc, (CMapReplaceVisibleMapEvt) StorableEvents.toEvent((Action) actions.elementAt(0), cmc, _handler));
			for (int i = 1; i < actions.size(); i++) {
				Action a = (Action) actions.elementAt(i);
				CMapEvt e = StorableEvents.toEvent(a, cmc, _handler);
				// A change that cannot be rebuilt stops the replay; the catch below puts the
				// earlier map back.
				if (e == null)
					throw new IllegalStateException("Cannot replay " + a);
				if (e._actionId == null)
					e._actionId = (a.getEventId() != null) ? a.getEventId() : new ObjectId();
				if (delay > 0)
					Thread.sleep(delay);
				// Posted without waiting; only the delay spaces the changes apart.
				_core.postModuleEvt(e);
				// On success n equals actions.size() - 1.
				n++;
				msg("replayed " + a);
			}
		} catch (Exception xcp) {
			msg("replay stopped: " + xcp);
			// -1 even if some changes were already posted.
			n = -1;
			try {
				// The map shown before the replay goes back; if that fails too, it is only
				// printed.
				CMapReplaceVisibleMapEvt back = new CMapReplaceVisibleMapEvt(this);
				back._cmap = shown;
				back._cmapComp = cmc;
				replaceMap(cmc, back);
			} catch (Exception xcp2) {
				xcp2.printStackTrace();
			}
		} finally {
			_replaying.removeElement(cmc);
		}
		return n;
	}

	/** Shows another map in cmc and waits until it is shown. */
	protected void replaceMap(CMapComponent cmc, CMapReplaceVisibleMapEvt evt) throws Exception {
		EventSynchronizer sync = new EventSynchronizer(_core, this, evt, new CMapReplaceVisibleMapRepEvt(), 10000, 1);
		sync.go(0L, 5);
		CMapReplaceVisibleMapRepEvt rep = (CMapReplaceVisibleMapRepEvt) sync.getReplyEvent();
		// A reply carrying an exception makes the replacement fail in the caller.
		if (rep._xcp != null)
			throw rep._xcp;
	}

	/** True if evt, or the event it answers, was posted by this module. */
	protected boolean fromThisModule(core.event.ModuleEvt evt) {
		// A reply counts as this module's when the event it answers was posted here.
		return evt.getOriginatingModule() == this
			|| (evt.getOriginatingEvt() != null && evt.getOriginatingEvt().getOriginatingModule() == this);
	}

	private static void msg(String s) {
		System.out.println("MapHistoryMod: " + s);
	}
}
