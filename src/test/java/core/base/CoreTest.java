/*
 * Tests the module core: startup and shutdown phases across modules, how module events reach
 * handlers, interceptors and reply waits, how window and popup menu items are added and voted on,
 * and how translation strings are looked up. JUnit makes a new test object for each test, so each
 * test gets its own Core and two logging modules, a and b, which share one log Vector. Most
 * assertions compare the log's string form with the expected order of calls, which makes call
 * order part of what is tested.
 */
package core.base;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

public class CoreTest {
	/**
	 * Request and SpecialRequest form a small hierarchy, so a test can check that a handler
	 * registered for Request also gets SpecialRequest.
	 */
	static class Request extends ModuleEvt {
	}

	static class SpecialRequest extends Request {
	}

	/**
	 * The reply type that hndlAndAnswer sends back.
	 */
	static class Answer extends ModuleEvt {
	}

	/** A module that logs its phases and the events its handlers get. */
	public static class LogMod implements Module {
		String _id;
		Vector _log;
		/**
		 * What okToTerminate returns; a test sets it to false to make b refuse shutdown.
		 */
		boolean _ok = true;
		Core _core;

		LogMod(String id, Vector log) {
			_id = id;
			_log = log;
		}

		public void initialize(Core core) { _core = core; _log.add(_id + ".initialize"); }
		public String getName() { return _id; }
		public String getVersion() { return "1"; }
		public String getDescription() { return _id; }
		public String getAuthorAddress() { return ""; }
		public void registerDSTypes() { _log.add(_id + ".registerDSTypes"); }
		public void registerPopupTypes() { _log.add(_id + ".registerPopupTypes"); }
		public void addMenus() { _log.add(_id + ".addMenus"); }
		public void addEvtHandlers() { _log.add(_id + ".addEvtHandlers"); }
		public void addDSInstances() { _log.add(_id + ".addDSInstances"); }
		public void getFromCore() { _log.add(_id + ".getFromCore"); }
		public void initCompleted() { _log.add(_id + ".initCompleted"); }
		public boolean okToTerminate() { _log.add(_id + ".okToTerminate"); return _ok; }
		public void preliminaryCleanup() { _log.add(_id + ".preliminaryCleanup"); }
		public void finalCleanup() { _log.add(_id + ".finalCleanup"); }

		public void hndlRequest(Request evt) { _log.add(_id + ":" + evt.getClass().getSimpleName()); }
		/**
		 * Logs first and then replies, so the log shows b's entry before any reply handler's.
		 */
		public void hndlAndAnswer(Request evt) { _log.add(_id + ":answer"); evt.reply(new Answer()); }
		public void hndlFail(Request evt) { throw new IllegalStateException("fails"); }
		/**
		 * Votes Cut off for this module only; the popup test expects a's vote to stay on.
		 */
		public void hndlOpening(PopupOpeningEvt evt) { evt._corePopup.setMenuItemEnableVote(this, "Cut", false); }
	}

	private Vector _log = new Vector();
	private Core _core = new Core(null);
	private LogMod _a = new LogMod("a", _log), _b = new LogMod("b", _log);

	@Test
	public void eachPhaseRunsOverAllModulesBeforeTheNext() {
		Vector mods = new Vector();
		mods.add(_a);
		mods.add(_b);
		_core.startModules(mods);
		// Every module finishes one phase before any module starts the next, for example
		// a.initialize, b.initialize, then a.registerDSTypes.
		assertEquals("[a.initialize, b.initialize, a.registerDSTypes, b.registerDSTypes, a.registerPopupTypes, b.registerPopupTypes, "
			+ "a.addMenus, b.addMenus, a.addEvtHandlers, b.addEvtHandlers, a.addDSInstances, b.addDSInstances, "
			+ "a.getFromCore, b.getFromCore, a.initCompleted, b.initCompleted]", _log.toString());
		// Both modules are LogMod, and the lookup by class name gives a, the first of the two.
		assertSame(_a, _core.getModule(LogMod.class.getName()));
		assertNull(_core.getModule("nlk.cmap.CMapRenderMod"));
	}

	@Test
	public void terminateStopsWhenAModuleRefuses() {
		Vector mods = new Vector();
		mods.add(_a);
		mods.add(_b);
		_core.startModules(mods);
		_log.clear();
		_b._ok = false;
		final boolean[] ended = { false };
		_core.setOnTerminated(() -> ended[0] = true);
		// b refuses, so terminate returns false after asking both modules, runs no cleanup and
		// skips the onTerminated callback.
		assertFalse(_core.terminate());
		assertEquals("[a.okToTerminate, b.okToTerminate]", _log.toString());
		assertFalse(ended[0]);
		_b._ok = true;
		_log.clear();
		assertTrue(_core.terminate());
		// Once every module agrees, all of them run preliminaryCleanup before any runs
		// finalCleanup, and only then does the callback run.
		assertEquals("[a.okToTerminate, b.okToTerminate, a.preliminaryCleanup, b.preliminaryCleanup, a.finalCleanup, b.finalCleanup]", _log.toString());
		assertTrue(ended[0]);
	}

	@Test
	public void handlersGetSubclassesInCallOrder() {
		_core.registerForModuleEvt(_a, new Request(), _a, "hndlRequest", 9);
		_core.registerForModuleEvt(_b, new SpecialRequest(), _b, "hndlRequest", 5);
		_core.postModuleEvt(new Request());
		_core.postModuleEvt(new SpecialRequest());
		// A SpecialRequest reaches b, registered for it, and a, registered for its superclass
		// Request; b's entry comes first.
		assertEquals("[a:Request, b:SpecialRequest, a:SpecialRequest]", _log.toString());
		_log.clear();
		// Posting to a single module skips b's handler, even though b is registered for this type.
		_core.postModuleEvtToModule(_a, new SpecialRequest());
		assertEquals("[a:SpecialRequest]", _log.toString());
	}

	@Test
	public void failingHandlerDoesNotStopTheOthers() {
		_core.registerForModuleEvt(_a, new Request(), _a, "hndlFail", 1);
		_core.registerForModuleEvt(_b, new Request(), _b, "hndlRequest", 2);
		try {
			_core.postModuleEvt(new Request());
			fail();
		} catch (EvtHandlersFailedXcp xcp) {
			// a's handler throws, yet b's still runs; the failure is raised afterwards as
			// EvtHandlersFailedXcp.
			assertEquals("[b:Request]", _log.toString());
		}
	}

	@Test
	public void interceptorGetsTheEventInsteadOfTheHandlers() {
		_core.registerForModuleEvt(_a, new Request(), _a, "hndlRequest", 1);
		_core.registerInterceptorForModuleEvt(_b, new Request(), _b, "hndlRequest", 1);
		_core.postModuleEvt(new Request());
		// With an interceptor on Request, only b gets the event; the bypass call reaches a's
		// handler and not the interceptor.
		assertEquals("[b:Request]", _log.toString());
		_core.postModuleEvtBypassInterceptors(new Request());
		assertEquals("[b:Request, a:Request]", _log.toString());
	}

	@Test
	public void replyReachesSynchronizerAndHandlers() {
		_core.registerForModuleEvt(_b, new Request(), _b, "hndlAndAnswer", 1);
		_core.registerForModuleEvt(_a, new Answer(), _a, "hndlRequest", 1);
		_core.registerForModuleEvt(_a, new Answer(), this, "hndlAnswer", 1);
		EventSynchronizer es = new EventSynchronizer(_core, _a);
		Request req = new Request();
		es.addEventToPost(req);
		es.addExpectedReplyEvent(new Answer());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		ModuleEvt rep = es.getReplyEvent();
		assertSame(req, rep.getOriginatingEvt());
		assertSame(_a, rep.getOriginatingModule());
		// The returned reply keeps the request and module a as its origin, and the log holds b's
		// answer followed by this test's hndlAnswer entry.
		assertEquals("[b:answer, answered]", _log.toString());
	}

	/**
	 * Registered by name at the line with "hndlAnswer", on the test object rather than a module.
	 */
	public void hndlAnswer(Answer evt) {
		_log.add("answered");
	}

	@Test(expected = NoReplyEvtXcp.class)
	public void timeoutGivesNoReply() {
		// No handler answers, so getReplyEvent throws NoReplyEvtXcp once the wait of 50 ends.
		EventSynchronizer es = new EventSynchronizer(_core, _a, new Request(), new Answer(), 50, 1);
		es.go(0L, 17);
		es.getReplyEvent();
	}

	@Test(expected = NoReplyEvtXcp.class)
	public void failedHandlerEndsTheWaitWithNoReply() {
		// b's handler throws instead of replying, and the wait ends with NoReplyEvtXcp rather than
		// a reply.
		_core.registerForModuleEvt(_b, new Request(), _b, "hndlFail", 1);
		EventSynchronizer es = new EventSynchronizer(_core, _a, new Request(), new Answer(), -1, 1);
		es.go(0L, 17);
		es.getReplyEvent();
	}

	@Test
	public void menuParentMustExistAndPathsAreAddedOnce() {
		try {
			// Adding an item before its parent menu exists throws InvalidMenuItemXcp.
			_core.addWndMenuItem(_a, "W", "File/Open", new MenuItemParams("Open", 1));
			fail("no parent");
		} catch (InvalidMenuItemXcp xcp) {
		}
		_core.addWndMenu(_a, "W", "File", new MenuParams("File", 1, 0));
		_core.addWndMenuItem(_a, "W", "File/Export Folder as Web Page...", new MenuItemParams("Export", 1));
		try {
			// Adding the same menu path again throws, even from another module.
			_core.addWndMenu(_b, "W", "File", new MenuParams("File", 1, 0));
			fail("added twice");
		} catch (InvalidMenuItemXcp xcp) {
		}
	}

	@Test
	public void popupOpeningHandlersVoteOnItems() {
		_core.registerPopupType("P");
		// Registering the same popup type twice raises no error.
		_core.registerPopupType("P");
		_core.addPopupMenuItem(_a, "P", "Cut", new MenuItemParams("Cut", 1));
		_core.registerForPopupMenuItemEnableVoting(_a, "P", "Cut", true);
		_core.registerForPopupMenuItemEnableVoting(_b, "P", "Cut", true);
		_core.registerForPopupMenuItemEvt(_a, "P", "Cut", new MenuItemChosenEvt(), _a, "hndlRequest", 1);
		CorePopup plain = _core.createPopup(null, null, "P", null, 0, 0);
		// With no opening handler yet, a's vote on Cut is the one given at registration.
		assertTrue(plain.getMenuItemEnableVote(_a, "Cut"));
		_core.registerForPopupEvt(_b, "P", new PopupOpeningEvt(), _b, "hndlOpening", 1);
		CorePopup popup = _core.createPopup(null, null, "P", null, 0, 0);
		// b's opening handler, added after the first popup was made, votes Cut off for b when this
		// popup is created.
		assertFalse(popup.getMenuItemEnableVote(_b, "Cut"));
		assertTrue(popup.getMenuItemEnableVote(_a, "Cut"));
		try {
			// Voting on an item that was never added to the popup throws.
			popup.setMenuItemEnableVote(_a, "Paste", true);
			fail("no such item");
		} catch (InvalidMenuItemXcp xcp) {
		}
	}

	@Test
	public void aPopupCheckItemKeepsForItsHandlerTheStateSetWhenItOpened() throws Exception {
		_core.registerPopupType("P");
		_core.addPopupMenuItem(_a, "P", "Lasso", new MenuCheckBoxParams("Lasso", 1, 0, false));
		CorePopup popup = _core.createPopup(null, null, "P", null, 0, 0);
		// Reads the private _popup field by reflection so the first item can be clicked.
		java.lang.reflect.Field menu = CorePopup.class.getDeclaredField("_popup");
		menu.setAccessible(true);
		((javax.swing.JMenuItem) ((javax.swing.JPopupMenu) menu.get(popup)).getComponent(0)).doClick();
		// After the click, the state reported for the handler is still false, the state it had
		// when the popup opened.
		assertFalse(popup.getMenuItemState(_a, "Lasso"));
	}

	@Test
	public void missingKeyIsReportedInTheString() {
		I18N i18n = new I18N("nlk.basic.encodings.BasicMod");
		assertEquals("File", i18n.getString("File_Menu_Text"));
		// A missing key comes back as a marker string that names the key, not as null or an
		// exception.
		assertEquals("MISSING I18N KEY=No_Such_Key", i18n.getString("No_Such_Key"));
		// formatString fills {0} and {1} with the array's entries by position.
		assertEquals("a x b y", i18n.formatString("a {0} b {1}", new String[] { "x", "y" }));
	}
}
