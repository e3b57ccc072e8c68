/*
 * Shows discussion threads for the core and gives their windows a Thread menu. initialize must run
 * first, since addMenus, addEvtHandlers and the handlers all use the _core and _i18n it sets.
 * initCompleted registers this module as the viewer for the thread MIME type. When the core hands
 * over a ResourceReader, showDiscussionThread builds a DTWnd, a DiscussionThread for the current
 * user and the saved read-messages list. The menu items and the ChangeUpdateTimeEvt both reach
 * handler methods that the core finds by name. The setting keys below are shared with DTPanel,
 * which saves the read list under READ_MESSAGES_KEY.
 */
package nlk.dtclient;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * The discussion-thread client: shows a thread (a resource of type Utils.DT_MIMETYPE, opened
 * from the Views window or from a soup's claim) in a window of type "DTWnd", gives that window
 * its Thread menu (Update, New Message, Reply, Properties, Close) and tells open threads when
 * the update period changes (ChangeUpdateTimeEvt, in minutes).
 */
public class DTClientMod implements Module, ResourceViewer {
	/**
	 * Settings keys. The values stored under them are DTPreferences, UserIdPassword and
	 * ReadMessagesList. Readers check the type with instanceof and fall back when a value is
	 * absent or of another kind.
	 */
	public static final String PREFERENCES_KEY = "nlk.dtclient.preferences";
	public static final String USER_ID_PASSWORD_KEY = "nlk.dtclient.UserIdPassword";
	public static final String READ_MESSAGES_KEY = "nlk.dtclient.ReadMessagesList";

	/**
	 * Menu specs. addMenus pairs ITEMS[i] with labels[i], addEvtHandlers registers each one, and
	 * handleThreadMenuItem compares against the same strings, so all three places must agree.
	 */
	private static final String[] ITEMS = { "Thread/Update", "Thread/New", "Thread/Reply", "Thread/Properties", "Thread/Close" };

	private Core _core;
	private I18N _i18n;

	/**
	 * Sets the core and the message bundle that every later call in this module depends on.
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
		_i18n = new I18N("nlk.dtclient.encodings.DTClientWnd");
	}

	/** The module loaded in core, or null. */
	public static DTClientMod getDTClientMod(Core core) {
		return (DTClientMod) core.getModule(DTClientMod.class.getName());
	}

	public String getName() {
		return "Discussion Thread Client";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Shows discussion threads and posts their messages.";
	}

	public String getAuthorAddress() {
		return "module-devs@lists.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		String type = DTWnd.getStaticWndType();
		_core.addWndMenu(this, type, "Thread", new MenuParams("Thread", 300, 'T'));
		// Labels follow the order of ITEMS. Four come from the bundle; the Properties label is a
		// literal.
		String[] labels = { _i18n.getString("updateMessages"), _i18n.getString("newMessage") + "...", _i18n.getString("replyMessage") + "...", "Properties...", _i18n.getString("closeDT") };
		// Items get the values 10 * (i + 1), so Update gets 10 and Close gets 50.
		for (int i = 0; i < ITEMS.length; i++)
			_core.addWndMenuItem(this, type, ITEMS[i], new MenuItemParams(labels[i], 10 * (i + 1)));
	}

	public void addEvtHandlers() throws Exception {
		// The string "handleThreadMenuItem" must match the method name below, because the core
		// finds the handler by that name.
		for (int i = 0; i < ITEMS.length; i++)
			_core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), ITEMS[i], new MenuItemChosenEvt(), this, "handleThreadMenuItem", 17);
		_core.registerForWndMenuItemEnableVoting(this, DTWnd.getStaticWndType(), "Thread/Reply", false);
		// As with the menu items, "handleChangeUpdateTimeEvt" must stay in step with the method
		// name.
		_core.registerForModuleEvt(this, new ChangeUpdateTimeEvt(), this, "handleChangeUpdateTimeEvt", 17);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
		// Posting this event lets resources of the thread MIME type be opened through
		// getWindowWithDisplayedResource(ResourceReader, ...).
		RegisterResourceViewerEvt evt = new RegisterResourceViewerEvt(this);
		evt.mt = new MIMEType(Utils.DT_MIMETYPE);
		evt.resViewer = this;
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			// A failed registration is only printed, so startup goes on, but threads then cannot
			// be opened as resources.
			xcp.printStackTrace();
		}
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	// ------------------------------------------------------------------ the handlers

	public void handleThreadMenuItem(MenuItemChosenEvt evt) throws Exception {
		// Events from any other kind of window container are ignored.
		if (!(evt.menuContainer instanceof DTWnd))
			return;
		DTWnd wnd = (DTWnd) evt.menuContainer;
		// menuSpec is matched against the same literals as ITEMS, so a new item also needs a
		// branch here. An unknown spec does nothing.
		if (evt.menuSpec.equals("Thread/Update"))
			wnd.hndlUpdate(evt);
		else if (evt.menuSpec.equals("Thread/New"))
			wnd.hndlNew(evt);
		else if (evt.menuSpec.equals("Thread/Reply"))
			wnd.hndlReply(evt);
		else if (evt.menuSpec.equals("Thread/Properties"))
			wnd.hndlProperties(evt);
		else if (evt.menuSpec.equals("Thread/Close"))
			_core.destroyWnd(wnd);
	}

	/** Keeps the new update period in the preferences and tells every open thread. */
	public void handleChangeUpdateTimeEvt(ChangeUpdateTimeEvt evt) throws Exception {
		// The new period is saved in the preferences before any open window is told about it. A
		// failure to save throws out of the handler, and then no window is notified.
		CMapSettings settings = (CMapSettings) _core.getAppSettings();
		settings.put(PREFERENCES_KEY, new DTPreferences(evt._newUpdateTime));
		settings.save();
		// Each DTWnd open at this moment is told; windows opened later are not.
		for (Enumeration e = _core.getAllWndInstances(DTWnd.getStaticWndType()); e.hasMoreElements();)
			((DTWnd) e.nextElement()).hndlChangeUpdateTimeEvt(evt);
	}

	// ------------------------------------------------------------------ showing threads

	/** Opens the thread dtResId of the server in a new DTWnd and shows it. */
	public DTWnd showDiscussionThread(ObjectId serverId, ObjectId dtResId, ResourceInfo ri, ProgressReporter pr) throws Exception {
		DTWnd wnd = (DTWnd) _core.createWnd(DTWnd.getStaticWndType(), false);
		// If any step after window creation throws, the half-built window is destroyed and the
		// exception rethrown, so no empty window is left open.
		try {
			wnd.setModule(this);
			wnd.init(false);
			wnd.setResourceInfo(ri);
			CMapSettings settings = (CMapSettings) _core.getAppSettings();
			// The read list is shared through the settings. A missing value, or one of another
			// type, gives a fresh empty list.
			Object read = settings.get(READ_MESSAGES_KEY);
			wnd.showDT(new DiscussionThread(serverId, dtResId, ri.getResourceName(), getUser()), ri, read instanceof ReadMessagesList ? (ReadMessagesList) read : new ReadMessagesList(), pr);
			return wnd;
		} catch (Exception xcp) {
			_core.destroyWnd(wnd);
			throw xcp;
		}
	}

	/** Who the user is in discussion threads: the account of the setting, with the name of the profile. */
	public DTUserAuthenticator getUser() {
		CMapSettings settings = (CMapSettings) _core.getAppSettings();
		UserInfo ui = UserInfo.getUserInfo(settings);
		Object o = settings.get(USER_ID_PASSWORD_KEY);
		UserIdPassword up = o instanceof UserIdPassword ? (UserIdPassword) o : null;
		// The display name falls back to the system "user.name" when there is no profile or its
		// name is null or empty.
		String name = ui == null || ui.getName() == null || ui.getName().length() == 0 ? System.getProperty("user.name") : ui.getName();
		// Id and password are null when the setting is missing or is not a UserIdPassword.
		return new DTUserAuthenticator(up == null ? null : up.getUserId(), up == null ? null : up.getPassword(), name, ui == null ? null : ui.getEmail());
	}

	// ------------------------------------------------------------------ the resource viewer

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) throws GenericXcp {
		ResourceInfo ri = rr.getResourceInfo();
		try {
			// The thread is located by the cached server id and the resource id of the resource
			// info.
			return showDiscussionThread(ri.getCachedServerId(), ri.getResourceId(), ri, pr);
		} catch (GenericXcp xcp) {
			// A GenericXcp passes through unchanged; any other exception is converted, because the
			// method may only throw GenericXcp.
			throw xcp;
		} catch (Exception xcp) {
			throw GenericXcp.convertToGeneric(xcp);
		}
	}

	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		// Only the ResourceReader form opens a window; this and the other viewer forms return
		// null.
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}
}
