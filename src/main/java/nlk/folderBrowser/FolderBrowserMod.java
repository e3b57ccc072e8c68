/*
 * Connects the Views windows to the core and to the resource manager. It registers this module's
 * menu and popup items and the module events it answers, remembers whether the store is ready and
 * which window was used last, and fills every window with My Cmaps and the places. Requests to
 * other modules go through ask, which blocks until one reply comes, so opening and dragging run on
 * threads of their own. Replies that report a change in the store make every window list the
 * touched folders again. Errors are printed and then shown to the user in a dialog on the Swing
 * thread.
 */
package nlk.folderBrowser;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import core.base.Core;
import core.base.CoreCnt;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndCreatedEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The folder browser: fills the Views windows with My Cmaps and the places once the resource
 * manager is ready, tells the other modules what is selected there, answers which node is
 * selected and shows the folder of a resource, opens resources, creates folders and removes
 * resources and folders (File > New Folder, File > Open, Edit > Remove, and the window's popup),
 * and copies or moves the entries dragged onto a folder of a Views window.
 */
public class FolderBrowserMod implements Module {
	/**
	 * The window registrations in addEvtHandlers and windows() both find the Views windows by this
	 * type string, which is the same text that FolderBrowserWnd.getStaticWndType returns.
	 */
	public static final String WND_TYPE = "FolderBrowserWnd";
	public static final String POPUP_TYPE = "FolderBrowserWndPopup";

	/**
	 * Set by the constructor, so the instance built most recently is the one returned. The window
	 * reaches the module only through getFolderBrowserMod.
	 */
	private static FolderBrowserMod _thisModule;

	private Core _core;
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	private FolderFetcher _fetcher;
	/**
	 * Stays false until the first ResMngrReadyEvt or RootDirectoryChangedEvt arrives. Until then,
	 * newly created windows are left empty.
	 */
	private boolean _ready;
	/**
	 * Updated on window activation and on each selection change. It may still point to a closed
	 * window, which is why activeWnd checks it against the open windows.
	 */
	private FolderBrowserWnd _activeWnd;

	public FolderBrowserMod() {
		_thisModule = this;
	}

	public static FolderBrowserMod getFolderBrowserMod() {
		return _thisModule;
	}

	public void initialize(Core core) throws Exception {
		_core = core;
		// Until this runs, _fetcher is null, and load, getFolderTOC and
		// handleGetSelectedViewNodeEvt all depend on it.
		_fetcher = new FolderFetcher(core, this);
	}

	public String getName() {
		return "Folder Browser";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Shows My Cmaps and the places in the Views window.";
	}

	public String getAuthorAddress() {
		return "module-devs@lists.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
		_core.registerPopupType(POPUP_TYPE);
	}

	/**
	 * Reads three bundle entries per item. For example, "File_Open_MenuItem" reads
	 * File_Open_MenuItem_Text, File_Open_MenuItem_Order (parsed as an int, so a non-numeric value
	 * throws NumberFormatException) and File_Open_MenuItem_Mnemonic (turned into a key code).
	 */
	private MenuItemParams item(String key) {
		return new MenuItemParams(_i18N.getString(key + "_Text"), Integer.parseInt(_i18N.getString(key + "_Order")), SysUtils.getKeyCode(_i18N.getString(key + "_Mnemonic")));
	}

	public void addMenus() throws Exception {
		// handleMenuItem acts on the text after the last '/', so the window item "File/Open" and
		// the popup item "Open" lead to the same command.
		_core.addWndMenuItem(this, WND_TYPE, "File/Open", item("File_Open_MenuItem"));
		_core.addWndMenuItem(this, WND_TYPE, "File/NewFolder", item("File_NewFolder_MenuItem"));
		_core.addWndMenuItem(this, WND_TYPE, "Edit/Remove", item("Edit_Remove_MenuItem"));
		_core.addPopupMenuItem(this, POPUP_TYPE, "Open", item("Popup_Open_MenuItem"));
		_core.addPopupMenuItem(this, POPUP_TYPE, "NewFolder", item("Popup_NewFolder_MenuItem"));
		_core.addPopupMenuItem(this, POPUP_TYPE, "Remove", item("Popup_Remove_MenuItem"));
	}

	public void addEvtHandlers() throws Exception {
		String[] wndItems = { "File/Open", "File/NewFolder", "Edit/Remove" };
		// The three window items and the three popup items are all sent to the same handleMenuItem
		// method.
		for (int i = 0; i < wndItems.length; i++)
			_core.registerForWndMenuItemEvt(this, WND_TYPE, wndItems[i], new MenuItemChosenEvt(), this, "handleMenuItem", 17);
		String[] popupItems = { "Open", "NewFolder", "Remove" };
		for (int i = 0; i < popupItems.length; i++)
			_core.registerForPopupMenuItemEvt(this, POPUP_TYPE, popupItems[i], new MenuItemChosenEvt(), this, "handleMenuItem", 17);
		_core.registerForPopupEvt(this, POPUP_TYPE, new PopupOpeningEvt(), this, "handlePopupOpening", 17);
		_core.registerForWndEvt(this, WND_TYPE, new WndCreatedEvt(), this, "handleWndCreated", 17);
		_core.registerForWndEvt(this, WND_TYPE, new WndActivatedEvt(), this, "handleWndActivated", 17);
		_core.registerForModuleEvt(this, new ResMngrReadyEvt(), this, "handleResMngrReady", 17);
		// A change of root directory goes to the same handler as readiness, so every window
		// reloads its places.
		_core.registerForModuleEvt(this, new RootDirectoryChangedEvt(), this, "handleResMngrReady", 17);
		_core.registerForModuleEvt(this, new GetSelectedViewNodeEvt(), this, "handleGetSelectedViewNodeEvt", 17);
		_core.registerForModuleEvt(this, new ShowContainingFolderEvt(), this, "handleShowContainingFolderEvt", 17);
		// These are replies that other modules send after changing the store. The module listens
		// to them only to refresh the windows.
		ModuleEvt[] changes = { new SaveResourceRepEvt(), new CreateFolderRepEvt(), new RemoveResourceRepEvt(), new CopyResourceRepEvt(), new MoveResourceRepEvt() };
		for (int i = 0; i < changes.length; i++)
			_core.registerForModuleEvt(this, changes[i], this, "handleStoreChanged", 30);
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

	// ------------------------------------------------------------------ the windows

	private Vector windows() {
		// Copies the core's enumeration into a Vector so that callers can test membership and
		// index into it.
		Vector v = new Vector();
		for (Enumeration e = _core.getAllWndInstances(WND_TYPE); e.hasMoreElements();)
			v.add(e.nextElement());
		return v;
	}

	/** The Views window used last, or the first one. */
	private FolderBrowserWnd activeWnd() {
		Vector v = windows();
		// Returns the remembered window only if it is still open. Otherwise it returns the first
		// open window, or null when none are open.
		if (_activeWnd != null && v.contains(_activeWnd))
			return _activeWnd;
		return v.isEmpty() ? null : (FolderBrowserWnd) v.elementAt(0);
	}

	public void handleWndCreated(WndCreatedEvt evt) {
		// A window created before the store is ready stays empty here; handleResMngrReady fills it
		// later.
		if (_ready)
			load((FolderBrowserWnd) evt._coreWnd);
	}

	public void handleWndActivated(WndActivatedEvt evt) {
		_activeWnd = (FolderBrowserWnd) evt._coreWnd;
	}

	/** The store is ready (or its folder changed): every Views window shows it again. */
	public void handleResMngrReady(ModuleEvt evt) {
		// The flag is set before loading, so windows created from now on are loaded by
		// handleWndCreated.
		_ready = true;
		Vector v = windows();
		for (int i = 0; i < v.size(); i++)
			load((FolderBrowserWnd) v.elementAt(i));
	}

	private void load(final FolderBrowserWnd wnd) {
		final Vector places = new Vector();
		try {
			// My Cmaps is added first, so setPlaces expands and selects it as the first top node.
			places.add(_fetcher.getLocalInfo());
			// Blocks until the single GetPlacesRepEvt reply arrives.
			EventSynchronizer es = new EventSynchronizer(_core, this, new GetPlacesEvt(this), new GetPlacesRepEvt(), -1, 1);
			es.go(0L, 17);
			GetPlacesRepEvt rep = (GetPlacesRepEvt) es.getReplyEvent();
			if (rep._placeInfos != null)
				places.addAll(rep._placeInfos);
		} catch (Exception xcp) {
			// On failure the window still gets whatever was gathered. If the local info fails, the
			// list is empty; if only the places request fails, the list holds just My Cmaps.
			xcp.printStackTrace();
		}
		// The tree is changed only on the Swing event thread, through invokeLater.
		SwingUtilities.invokeLater(() -> wnd.setPlaces(places));
	}

	/** A change in the store: the folders it touched are listed again. */
	public void handleStoreChanged(ModuleEvt evt) {
		// Picks the folder to refresh. Save and create give the folder that holds the new
		// resource. Remove gives its folder only when it succeeded. Copy and move leave the id
		// null, which makes every window list every loaded folder again. Any other case returns,
		// including a failed remove or a save with no info.
		ObjectId folderId = null;
		if (evt instanceof SaveResourceRepEvt && ((SaveResourceRepEvt) evt)._resourceInfo != null)
			folderId = ((SaveResourceRepEvt) evt)._resourceInfo.getCachedProjectId();
		else if (evt instanceof CreateFolderRepEvt && ((CreateFolderRepEvt) evt)._resourceInfo != null)
			folderId = ((CreateFolderRepEvt) evt)._resourceInfo.getCachedProjectId();
		else if (evt instanceof RemoveResourceRepEvt && ((RemoveResourceRepEvt) evt)._exception == null)
			folderId = ((RemoveResourceRepEvt) evt)._folderId;
		else if (!(evt instanceof CopyResourceRepEvt || evt instanceof MoveResourceRepEvt))
			return;
		final ObjectId fid = folderId;
		// The window list is taken on the calling thread; the refresh itself runs later on the
		// Swing thread.
		final Vector v = windows();
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < v.size(); i++)
				((FolderBrowserWnd) v.elementAt(i)).refreshFolder(fid);
		});
	}

	/** The contents of a folder, or null (the user is told why). */
	Vector getFolderTOC(FolderBrowserWnd wnd, ResourceInfo folder) {
		try {
			// Lists the folder using its cached server id and its own resource id. On failure it
			// returns null, and loadChildren then keeps the children it already had.
			return _fetcher.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null);
		} catch (Exception xcp) {
			error(wnd, "Error_Listing", folder.getResourceName(), xcp);
			return null;
		}
	}

	// ------------------------------------------------------------------ selection

	/** Tells the other modules what is selected now in the window; a moved selection deselects the old node first. */
	void selectionChanged(FolderBrowserWnd wnd, boolean moved) {
		// Remembering the window here lets menu commands without a window, and
		// GetSelectedViewNodeEvt, answer for the window the user last clicked in.
		_activeWnd = wnd;
		ResourceInfo ri = wnd.getSelectedInfo();
		ModuleEvt evt;
		// Always built. It is fired alone when nothing is selected, or fired before the selection
		// event when the selection moved from an earlier node.
		ViewNodeDeselectedEvt de = new ViewNodeDeselectedEvt(this);
		de._folderBrowserWnd = wnd;
		if (ri == null) {
			evt = de;
		} else {
			ViewNodeSelectedEvt se = new ViewNodeSelectedEvt(this);
			se._folderBrowserWnd = wnd;
			se._isFolder = PrivServer.isFolder(ri);
			se._isLocal = FolderBrowserWnd.isLocal(wnd.getSelectedPlace());
			se._isRootFolder = wnd.isPlaceSelected();
			se._serverInfo = wnd.getSelectedPlace() instanceof PlaceInfo ? ((PlaceInfo) wnd.getSelectedPlace()).getServerInfo() : null;
			evt = se;
		}
		// Enable rules: Open needs a selected non-folder, New Folder needs any selection, and
		// Remove needs a selection that is not a place (a path of length 2). For example,
		// selecting My Cmaps itself enables New Folder but disables Remove.
		boolean any = ri != null, removable = any && !wnd.isPlaceSelected();
		try {
			wnd.setMenuItemEnableVote(this, "File/Open", any && !PrivServer.isFolder(ri));
			wnd.setMenuItemEnableVote(this, "File/NewFolder", any);
			wnd.setMenuItemEnableVote(this, "Edit/Remove", removable);
		} catch (RuntimeException xcp) {
			// A failure while voting is only printed, so the selection events below are still
			// fired.
			xcp.printStackTrace();
		}
		// The window passes moved as true when the tree had an earlier lead selection.
		if (ri != null && moved)
			_core.fireCoreEvent(de);
		_core.fireCoreEvent(evt);
	}

	public void handlePopupOpening(PopupOpeningEvt evt) {
		CoreWnd wnd = evt._corePopup.getComponentsWindow();
		if (!(wnd instanceof FolderBrowserWnd))
			return;
		// Copies each window item's current vote onto the matching popup item, so the popup
		// enables the same commands as the menus. Popups of other window types are ignored above.
		String[][] votes = { { "Open", "File/Open" }, { "NewFolder", "File/NewFolder" }, { "Remove", "Edit/Remove" } };
		for (int i = 0; i < votes.length; i++)
			evt._corePopup.setMenuItemEnableVote(this, votes[i][0], wnd.getMenuItemEnableVote(this, votes[i][1]));
	}

	/** Replies with the node selected in the Views window; My Cmaps itself when there is none. */
	public void handleGetSelectedViewNodeEvt(GetSelectedViewNodeEvt evt) {
		GetSelectedViewNodeRepEvt rep = new GetSelectedViewNodeRepEvt(this);
		FolderBrowserWnd wnd = activeWnd();
		// Falls back to the My Cmaps info when there is no window or no selection. If that lookup
		// also fails, the reply is sent with its fields unset.
		ResourceInfo ri = wnd == null ? null : wnd.getSelectedInfo();
		if (ri == null) {
			try {
				ri = _fetcher.getLocalInfo();
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
		if (ri != null) {
			rep._serverId = ri.getCachedServerId();
			// _folderId is the folder holding the node, while _resourceId is the node's own id.
			rep._folderId = ri.getCachedProjectId();
			rep._resourceId = ri.getResourceId();
			rep._isFolder = PrivServer.isFolder(ri);
			rep._resourceInfo = ri;
		}
		evt.reply(rep);
	}

	/** Shows, in a Views window, the folder holding a resource, with the resource selected. */
	public void handleShowContainingFolderEvt(ShowContainingFolderEvt evt) {
		ShowContainingFolderRepEvt rep = new ShowContainingFolderRepEvt(this);
		try {
			GetResourceInfoPathToResourceRepEvt path = (GetResourceInfoPathToResourceRepEvt) ask(
				new GetResourceInfoPathToResourceEvt(this, evt._serverId, evt._folderId, evt._resourceId, "guest", "guest"), new GetResourceInfoPathToResourceRepEvt());
			if (path._exception != null)
				throw path._exception;
			FolderBrowserWnd wnd = activeWnd();
			if (wnd == null)
				wnd = (FolderBrowserWnd) _core.createWnd(WND_TYPE, true);
			final FolderBrowserWnd w = wnd;
			// A one-element array lets the lambda hand its result back to this method.
			final boolean[] shown = new boolean[1];
			Runnable show = () -> {
				shown[0] = w.showPath(path._folderPath);
				w.setVisible(true);
				w.toFront();
			};
			// SwingUtilities.invokeAndWait throws when called on the event thread, so the work
			// runs directly there. Elsewhere invokeAndWait waits, so shown[0] is set before it is
			// checked.
			if (SwingUtilities.isEventDispatchThread())
				show.run();
			else
				SwingUtilities.invokeAndWait(show);
			if (!shown[0])
				rep._xcp = new IllegalStateException("The place of " + evt._resourceId + " is not shown");
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		// A reply is always sent; on success its _xcp is left null.
		evt.reply(rep);
	}

	// ------------------------------------------------------------------ the commands

	public void handleMenuItem(MenuItemEvt evt) {
		CoreCnt cnt = evt.menuContainer;
		// Resolves the window: a window container itself, a popup's owning window, or otherwise
		// the active window. Anything that is not a Views window, or a window with nothing
		// selected, is ignored.
		CoreWnd w = cnt instanceof CoreWnd ? (CoreWnd) cnt : activeWnd();
		if (cnt instanceof core.base.CorePopup)
			w = ((core.base.CorePopup) cnt).getComponentsWindow();
		if (!(w instanceof FolderBrowserWnd))
			return;
		FolderBrowserWnd wnd = (FolderBrowserWnd) w;
		ResourceInfo ri = wnd.getSelectedInfo();
		if (ri == null)
			return;
		// Takes the text after the last '/'. For example, "File/NewFolder" gives "NewFolder", and
		// the popup spec "Remove" has no '/', so lastIndexOf returns -1, the substring starts at 0
		// and gives "Remove".
		String item = evt.menuSpec.substring(evt.menuSpec.lastIndexOf('/') + 1);
		// The same rules as the enable votes are checked again here: Open only for a non-folder,
		// Remove only when no place is selected.
		if (item.equals("Open") && !PrivServer.isFolder(ri))
			open(wnd, ri);
		else if (item.equals("NewFolder"))
			createFolder(wnd, ri);
		else if (item.equals("Remove") && !wnd.isPlaceSelected())
			remove(wnd, ri);
	}

	/** Opens a resource in the window its viewer gives, off the Swing thread. */
	void open(final FolderBrowserWnd wnd, final ResourceInfo ri) {
		// Runs on its own thread because each request below blocks until its reply arrives.
		new Thread("FolderBrowser open") {
			public void run() {
				try {
					GetResourceReaderRepEvt rr = (GetResourceReaderRepEvt) ask(
						new GetResourceReaderEvt(_thisModule, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", null), new GetResourceReaderRepEvt());
					if (rr._exception != null)
						throw rr._exception;
					ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(_thisModule);
					show.resReader = rr._resourceReader;
					EventSynchronizer es = new EventSynchronizer(_core, _thisModule, show, new ResourceWndShownEvt(), 60000, 1);
					es.go(0L, 17);
					// The viewer answers with ResourceWndShownEvt. A failure there, or from
					// getting the reader, ends in one error dialog naming the resource.
					ResourceWndShownEvt shown = (ResourceWndShownEvt) es.getReplyEvent();
					if (shown._xcp != null)
						throw shown._xcp;
				} catch (Exception xcp) {
					error(wnd, "Error_Opening", ri.getResourceName(), xcp);
				}
			}
		}.start();
	}

	/** Asks for a name and makes a folder in the selected folder (or in the folder of the selected resource). */
	void createFolder(FolderBrowserWnd wnd, ResourceInfo selected) {
		String name = JOptionPane.showInputDialog(wnd.getFrame(), _i18N.getString("NewFolder_Message"), _i18N.getString("NewFolder_Title"), JOptionPane.QUESTION_MESSAGE);
		// The dialog returns null on Cancel; a blank name is also ignored. The name is trimmed
		// before it is checked for invalid characters.
		if (name == null || name.trim().length() == 0)
			return;
		name = name.trim();
		if (!EditLinkDialog.isResourceNameValid(name)) {
			message(wnd, _i18N.getString("Error_Title"), _i18N.getString("Error_InvalidName", new String[] { EditLinkDialog.getInvalidCharacterStringForDisplay() }));
			return;
		}
		CreateFolderEvt cf = new CreateFolderEvt(this);
		cf._serverId = selected.getCachedServerId();
		// A selected folder receives the new folder itself. For a selected resource, the new
		// folder goes into the folder that holds it.
		cf._folderId = PrivServer.isFolder(selected) ? selected.getResourceId() : selected.getCachedProjectId();
		cf._folderName = name;
		cf._projectDescription = "";
		cf._keywords = new Vector();
		UserInfo ui = UserInfo.getUserInfo((CMapSettings) _core.getAppSettings());
		// The owner is the user's name from the application settings, or empty when there is no
		// user info; the creator is set to the same value.
		cf._owner = ui == null ? "" : ui.getName();
		cf._creator = cf._owner;
		cf._account = "guest";
		cf._password = "guest";
		CreateFolderRepEvt rep = (CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt());
		if (rep._exception != null)
			error(wnd, rep._exception.getCode() == ResioXcp.NAME_EXISTS ? "Error_FolderExists" : "Error_Creating", name, rep._exception);
	}

	/** Asks, then removes the selected resource or folder (with all it holds). */
	void remove(FolderBrowserWnd wnd, ResourceInfo ri) {
		String[] options = { _i18N.getString("Remove_Yes"), _i18N.getString("Remove_No") };
		int answer = JOptionPane.showOptionDialog(wnd.getFrame(), _i18N.getString("Remove_Message", new String[] { ri.getResourceName() }),
			_i18N.getString("Remove_Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
		// Only the first option, Remove_Yes, returns 0. Remove_No gives 1 and closing the dialog
		// gives -1, and both return without removing.
		if (answer != 0)
			return;
		RemoveResourceEvt rm = new RemoveResourceEvt(this);
		rm._serverId = ri.getCachedServerId();
		// The folder holding the resource travels back in the reply's _folderId, which
		// handleStoreChanged uses to refresh that folder.
		rm._folderId = ri.getCachedProjectId();
		rm._resourceId = ri.getResourceId();
		rm._account = "guest";
		rm._password = "guest";
		RemoveResourceRepEvt rep = (RemoveResourceRepEvt) ask(rm, new RemoveResourceRepEvt());
		if (rep._exception != null)
			error(wnd, "Error_Removing", ri.getResourceName(), rep._exception);
	}

	/**
	 * Moves (or copies) the dragged entries into a folder, asking before one of the same name
	 * there is replaced. Across places a move is a copy, then a removal of the source.
	 */
	void transfer(FolderBrowserWnd wnd, Vector entries, ResourceInfo folder, boolean move) {
		// Each entry is handled on its own, so one refusal or error does not stop the entries
		// after it.
		for (int i = 0; i < entries.size(); i++) {
			ResourceInfo ri = ((ViewEntry) entries.elementAt(i)).getResourceInfo();
			boolean samePlace = ri.getCachedServerId().equals(folder.getCachedServerId());
			// Folders are not transferred between places; a message is shown and the entry is
			// skipped. Resources may cross places, which means a copy, followed by a removal when
			// moving.
			if (!samePlace && PrivServer.isFolder(ri)) {
				message(wnd, _i18N.getString("Error_Title"), _i18N.getString("Error_FolderAcross", new String[] { ri.getResourceName() }));
				continue;
			}
			GenericXcp xcp = transfer(ri, folder, move, false);
			// The first try never overwrites. On NAME_EXISTS the user is asked: declining skips
			// the entry, and accepting retries with overwrite set.
			if (xcp != null && xcp.getCode() == ResioXcp.NAME_EXISTS) {
				if (!replace(wnd, ri.getResourceName()))
					continue;
				xcp = transfer(ri, folder, move, true);
			}
			if (xcp != null)
				error(wnd, move ? "Error_Moving" : "Error_Copying", ri.getResourceName(), xcp);
		}
	}

	/** One copy or move of a resource or folder into a folder: the error, or null. */
	GenericXcp transfer(ResourceInfo ri, ResourceInfo folder, boolean move, boolean overwrite) {
		ObjectId dstServerId = folder.getCachedServerId();
		// Dropping a resource onto the folder that already holds it (same server, and the folder
		// id equals the resource's project id) does nothing and reports no error.
		if (dstServerId.equals(ri.getCachedServerId()) && folder.getResourceId().equals(ri.getCachedProjectId()))
			return null;
		// Only a move within the same place uses MoveResourceEvt; every other case is a copy.
		if (move && dstServerId.equals(ri.getCachedServerId())) {
			MoveResourceEvt mv = new MoveResourceEvt(this);
			mv._srcServerId = ri.getCachedServerId();
			mv._srcFolderId = ri.getCachedProjectId();
			mv._srcResourceId = ri.getResourceId();
			mv._srcAccount = mv._dstAccount = "guest";
			mv._srcPassword = mv._dstPassword = "guest";
			mv._dstFolderId = folder.getResourceId();
			mv._overwrite = overwrite;
			return ((MoveResourceRepEvt) ask(mv, new MoveResourceRepEvt()))._exception;
		}
		CopyResourceEvt cp = new CopyResourceEvt(this);
		cp._srcServerId = ri.getCachedServerId();
		cp._srcFolderId = ri.getCachedProjectId();
		cp._srcResourceId = ri.getResourceId();
		cp._srcAccount = cp._dstAccount = "guest";
		cp._srcPassword = cp._dstPassword = "guest";
		cp._dstServerId = dstServerId;
		cp._dstFolderId = folder.getResourceId();
		try {
			// The copy's info is a clone of the source with a fresh resource id. A clone failure
			// is rethrown as an unchecked exception.
			cp._dstResourceInfo = (ResourceInfo) ri.clone();
		} catch (CloneNotSupportedException xcp) {
			throw new IllegalStateException(xcp);
		}
		cp._dstResourceInfo.setNewResourceId(new ObjectId());
		cp._overwrite = overwrite;
		cp._logicalMove = move;
		CopyResourceRepEvt rep = (CopyResourceRepEvt) ask(cp, new CopyResourceRepEvt());
		// Returns here when the copy failed or when only a copy was asked. The source is removed
		// only after a successful copy, and the removal's error, if any, is returned.
		if (rep._exception != null || !move)
			return rep._exception;
		RemoveResourceEvt rm = new RemoveResourceEvt(this);
		rm._serverId = ri.getCachedServerId();
		rm._folderId = ri.getCachedProjectId();
		rm._resourceId = ri.getResourceId();
		rm._account = "guest";
		rm._password = "guest";
		return ((RemoveResourceRepEvt) ask(rm, new RemoveResourceRepEvt()))._exception;
	}

	/** Whether the user lets the resource of that name in the folder be replaced. */
	private boolean replace(FolderBrowserWnd wnd, String name) {
		String[] options = { _i18N.getString("Replace_Yes"), _i18N.getString("Replace_No") };
		// Returns true only for the first option. With no window, the dialog has no parent frame.
		return JOptionPane.showOptionDialog(wnd == null ? null : wnd.getFrame(), _i18N.getString("Replace_Message", new String[] { name }),
			_i18N.getString("Replace_Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]) == 0;
	}

	private ModuleEvt ask(ModuleEvt evt, ModuleEvt replyProto) {
		// Blocks the calling thread until the single reply arrives and returns it; callers cast it
		// to the reply type they passed in.
		EventSynchronizer es = new EventSynchronizer(_core, this, evt, replyProto, -1, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	private void error(FolderBrowserWnd wnd, String key, String name, Exception xcp) {
		xcp.printStackTrace();
		// The reason shown is the GenericXcp's own message when it has one, otherwise toString().
		// It is filled into the message as {name, why}.
		String why = xcp instanceof GenericXcp && ((GenericXcp) xcp).getErrMsg() != null ? ((GenericXcp) xcp).getErrMsg() : xcp.toString();
		message(wnd, _i18N.getString("Error_Title"), _i18N.getString(key, new String[] { name, why }));
	}

	private void message(final FolderBrowserWnd wnd, final String title, final String msg) {
		// The dialog is deferred to the Swing thread because error is also called from worker
		// threads such as open and transfer.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(wnd == null ? null : wnd.getFrame(), msg, title, JOptionPane.ERROR_MESSAGE));
	}
}
