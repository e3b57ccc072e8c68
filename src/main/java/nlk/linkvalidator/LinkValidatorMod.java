package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMIndex;
import nlk.util.FolderFetcher;

/**
 * The link validator: Tools > Validate Links in the Views window checks every resource link of
 * the maps in the selected folder and its subfolders (or of the selected map; My Cmaps when
 * nothing is selected). LinkValidator threads check that each target is still where the link
 * says, a URL checker that each web address can be reached, and the broken links found are
 * shown in a LinkValidatorWnd to be fixed or removed. It also keeps the index of My Cmaps that
 * finds moved resources by name up to date with the store.
 */
public class LinkValidatorMod implements Module
{
	public static final String WND_TYPE = "FolderBrowserWnd";
	public static final String MENU_PATH = "Tools/ValidateLinks";
	/**
	 * This code goes with every unreachable web address put to be fixed.
	 */
	public static final int URL_ERROR = 1000;
	/**
	 * Three validator threads run alongside one URL checker thread.
	 */
	private static final int NR_VALIDATORS = 3;

	private Core _core;
	private I18N _i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorMod");
	private ObjectId _localServerId;

	public void initialize(Core core) throws Exception
	{
		_core = core;
		CMIndex.init(core, this);
	}

	public String getName()
	{
		return "Link Validator";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "Finds the resource links of maps whose targets moved, were deleted or cannot be reached, and fixes them.";
	}

	public String getAuthorAddress()
	{
		return "linkvalidator-dev@mail.example";
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		// addWndMenu throws when the Tools menu already exists; the item below then goes into the
		// existing menu.
		try
		{
			_core.addWndMenu(this, WND_TYPE, "Tools", new MenuParams(_i18n.getString("Tools_Menu_Text"),
				Integer.parseInt(_i18n.getString("Tools_Menu_Order")), SysUtils.getKeyCode(_i18n.getString("Tools_Menu_Mnemonic"))));
		}
		catch (Exception ex)
		{
			// another module made the Tools menu already
		}
		_core.addWndMenuItem(this, WND_TYPE, MENU_PATH, new MenuItemParams(_i18n.getString("ValidateLinks_MenuItem_Text"),
			Integer.parseInt(_i18n.getString("ValidateLinks_MenuItem_Order")), SysUtils.getKeyCode(_i18n.getString("ValidateLinks_MenuItem_Mnemonic"))));
	}

	public void addEvtHandlers() throws Exception
	{
		_core.registerForWndMenuItemEvt(this, WND_TYPE, MENU_PATH, new MenuItemChosenEvt(), this, "handleValidateLinksMenuItem", 17);
		// Each of these store changes makes the index of My Cmaps out of date.
		ModuleEvt[] changes = { new SaveResourceRepEvt(), new CreateFolderRepEvt(), new RemoveResourceRepEvt(), new CopyResourceRepEvt(),
			new MoveResourceRepEvt(), new RootDirectoryChangedEvt() };
		for (int i = 0; i < changes.length; i++)
			_core.registerForModuleEvt(this, changes[i], this, "handleStoreChanged", 40);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	public void initCompleted()
	{
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	/** The store changed: the index of My Cmaps is rebuilt before its next search. */
	public void handleStoreChanged(ModuleEvt evt)
	{
		// This only marks the index out of date and returns; the rebuild happens on the next
		// setReady(true).
		CMIndex.setReady(false);
	}

	// ------------------------------------------------------------------ Tools > Validate Links

	/** Checks the links under the node selected in the Views window and shows the broken ones. */
	public void handleValidateLinksMenuItem(MenuItemChosenEvt evt)
	{
		// With no CoreWnd as the menu container, messages get a null parent.
		CoreWnd parent = evt.menuContainer instanceof CoreWnd ? (CoreWnd) evt.menuContainer : null;
		GetSelectedViewNodeRepEvt sel = (GetSelectedViewNodeRepEvt) Utilities.ask(_core, this, new GetSelectedViewNodeEvt(this), new GetSelectedViewNodeRepEvt());
		if (sel == null || sel._resourceInfo == null)
		{
			CoreOptionPane.showMessage(parent, _i18n.getString("wndTitle"), _i18n.getString("noPlace"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		final CoreProgressDialog dlg = new CoreProgressDialog(_i18n.getString("progressTitle"), _i18n.getString("progressChecking"), "", 1, parent, true, 0, 0, _i18n.getString("stop"));
		// One-element arrays let the Stop listener set values that this method reads.
		final LinksWorkShop[] running = new LinksWorkShop[1];
		final boolean[] stopped = new boolean[1];
		dlg.addCancelActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopped[0] = true;
				if (running[0] != null)
					running[0].cancelAll();
			}
		});
		dlg.showDialog(1, true);
		LinksWorkShop ws;
		try
		{
			Vector maps = new Vector();
			// A selected folder gives its whole subtree, and a selected map gives only itself. Any
			// other resource gives the maps of the folder it is in.
			if (sel._isFolder)
				findMaps(sel._serverId, sel._resourceId, maps, 0);
			else if (isMap(sel._resourceInfo))
				maps.addElement(sel._resourceInfo);
			else
				findMaps(sel._serverId, sel._folderId, maps, 0);
			ws = new LinksWorkShop(NR_VALIDATORS);
			running[0] = ws;
			// Stop may be pressed before the workshop exists; this flag carries that press over to
			// the workshop.
			if (stopped[0])
				ws.cancelAll();
			validateMaps(ws, maps, dlg);
		}
		catch (ResioXcp ex)
		{
			// The progress dialog is closed before the error is shown, so it does not stay on
			// screen.
			dlg.dispose();
			CoreOptionPane.showMessage(parent, _i18n.getString("wndTitle"), ex.getMessage(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		dlg.dispose();
		// A cancelled run shows nothing, not even the broken links found so far.
		if (ws.isCaneled())
			return;
		if (ws.getNonFixedLinks().isEmpty())
		{
			CoreOptionPane.showMessage(parent, _i18n.getString("wndTitle"), _i18n.getString("noBrokenLinks"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		showWindow(ws);
	}

	private void showWindow(final LinksWorkShop ws)
	{
		final LinkValidatorMod mod = this;
		// The window is made on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					LinkValidatorWnd wnd = (LinkValidatorWnd) _core.createWnd(LinkValidatorWnd.getStaticWndType(), false);
					ImageIcon icon = new LinkValidatorHelper().getLVIcon();
					if (icon != null)
						wnd.setIcon(icon.getImage());
					wnd.setParams(ws, mod, _core);
					wnd.setVisible(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	/** Adds the maps of the folder and of its subfolders to maps, folder by folder. */
	public void findMaps(ObjectId serverId, ObjectId folderId, Vector maps, int depth) throws ResioXcp
	{
		// This limit is the same as CMIndex's: deeper folders are skipped silently.
		if (depth > 64)
			return;
		Vector toc = new FolderFetcher(_core, this).getFolderTOC(serverId, folderId, "guest", "guest", null);
		for (int i = 0; toc != null && i < toc.size(); i++)
		{
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			// An entry without its own server id takes the folder's id, so readMap can find it.
			if (ri.getCachedServerId() == null)
				ri.cacheServerId(serverId);
			if (CMIndex.isFolder(ri))
				findMaps(serverId, ri.getResourceId(), maps, depth + 1);
			else if (isMap(ri))
				maps.addElement(ri);
		}
	}

	static boolean isMap(ResourceInfo ri)
	{
		return ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-cmap");
	}

	/**
	 * Checks every saved resource link of the maps (ResourceInfos with their cached ids) with the
	 * workshop's validator threads and the URL checker, and returns once all are checked or the
	 * run is cancelled; the broken links are then in ws.getNonFixedLinks().
	 */
	public void validateMaps(LinksWorkShop ws, Vector maps, ProgressReporter progress)
	{
		// The local server id is looked up once per run. When My Cmaps cannot be read it is null,
		// and no map or target then counts as local.
		_localServerId = findLocalServerId();
		ws.setProgressReporter(progress);
		Thread[] workers = new Thread[NR_VALIDATORS + 1];
		for (int i = 0; i < NR_VALIDATORS; i++)
			workers[i] = new LinkValidator(ws, this, _core);
		workers[NR_VALIDATORS] = new UrlChecker(ws, this);
		// All workers start before any link is queued, so checking overlaps with reading the maps.
		for (int i = 0; i < workers.length; i++)
			workers[i].start();
		int order = 0;
		// Once the run is cancelled, no further maps are read.
		for (int i = 0; i < maps.size() && !ws.isCaneled(); i++)
		{
			ResourceInfo ri = (ResourceInfo) maps.elementAt(i);
			if (progress != null)
				progress.updateUpperMessage(_i18n.getString("progressMap", new String[] { ri.getResourceName() }));
			ConceptMap cmap = readMap(ri);
			if (cmap == null)
				continue;
			Vector links = getResourceLinks(cmap);
			for (int j = 0; j < links.size(); j++)
				ws.putResourceToValidate(new ResourceLinkBuilder((ResourceLink) links.elementAt(j), cmap, order++));
		}
		// This marks the end of the links. It must come after the last put and before the joins
		// below, which wait for the workers to finish.
		ws.setEndPuttingResourcesToValidate();
		for (int i = 0; i < workers.length; i++)
		{
			try
			{
				workers[i].join();
			}
			catch (InterruptedException ex)
			{
				// An interrupt cancels the run, but the remaining workers are still joined.
				ws.cancelAll();
			}
		}
		// This runs only after every worker has ended, so no fix can be put after it.
		ws.setEndPuttingResourcesToFix();
	}

	/** The saved links of the map, node by node (concepts first). */
	static Vector getResourceLinks(ConceptMap cmap)
	{
		// Concepts come before linking phrases, so their links also come first in the result.
		Vector nodes = new Vector();
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		Vector links = new Vector();
		for (int i = 0; i < nodes.size(); i++)
			for (Enumeration groups = ((Node) nodes.elementAt(i)).getResourceGroupRefs(); groups.hasMoreElements();)
				for (Enumeration e = ((ResourceGroup) groups.nextElement()).getResourceLinkRefs(); e.hasMoreElements();)
					links.addElement(e.nextElement());
		return links;
	}

	/** The map, described by the store's info of it; null when it cannot be read. */
	ConceptMap readMap(ResourceInfo ri)
	{
		GetResourceReaderRepEvt rep = Utilities.getResourceReaderRep(this, _core, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
		if (rep == null || rep._resourceReader == null)
			return null;
		try
		{
			ResourceReader rr = rep._resourceReader;
			Resource res = rr.readResource();
			// A resource that is not a concept map counts as unreadable.
			if (!(res instanceof ConceptMap))
				return null;
			// The map is given the reader's resource info so its ids can be used later.
			res.setResourceInfoRef(rr.getResourceInfo());
			return (ConceptMap) res;
		}
		catch (Exception ex)
		{
			System.out.println("LinkValidatorMod: cannot read the map " + ri.getResourceName() + ": " + ex);
			return null;
		}
	}

	private ObjectId findLocalServerId()
	{
		try
		{
			return new FolderFetcher(_core, this).getLocalInfo().getCachedServerId();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	// ------------------------------------------------------------------ questions of the validator

	/** The map of the link is in My Cmaps. */
	public boolean isLocalMap(ResourceLinkBuilder builder)
	{
		return _localServerId != null && _localServerId.equals(builder.getCmapServerId());
	}

	/** The target of the link is in My Cmaps. */
	public boolean isLocalResource(ResourceLinkBuilder builder)
	{
		return _localServerId != null && _localServerId.equals(builder.getResRefServerId());
	}

	/** The target of the link can be read where the link says it is. */
	public boolean isResourceInServer(ResourceLinkBuilder builder)
	{
		GetResourceReaderRepEvt rep = getResourceReaderRep(builder);
		return rep != null && rep._resourceReader != null;
	}

	/**
	 * The resource manager's answer to a request for a reader of the link's target, asked where
	 * the validator last found it when it noted that.
	 */
	public GetResourceReaderRepEvt getResourceReaderRep(ResourceLinkBuilder builder)
	{
		// The ids where the validator last found the target come first; the ids saved in the link
		// are used only when it noted none.
		ObjectId sid = builder.getGoodServerId() != null ? builder.getGoodServerId() : builder.getResRefServerId();
		ObjectId pid = builder.getGoodProjectId() != null ? builder.getGoodProjectId() : builder.getResRefProjectId();
		return Utilities.getResourceReaderRep(this, _core, sid, pid, builder.getResRefResId());
	}

	/**
	 * Takes the web-address links the validators pass on and reports, with code 1000 and the
	 * reason, each whose address cannot be reached.
	 */
	static class UrlChecker extends Thread
	{
		private LinksWorkShop _linksWorkShop;
		private LinkValidatorMod _mod;

		UrlChecker(LinksWorkShop workShop, LinkValidatorMod mod)
		{
			_linksWorkShop = workShop;
			_mod = mod;
			setName("LinkValidatorUrlChecker");
		}

		public void run()
		{
			ResourceLinkBuilder builder;
			while ((builder = _linksWorkShop.getURLToCheck()) != null)
			{
				// These calls name the concept and link being checked, for the progress display.
				_linksWorkShop.setActualConcept(builder.getConceptLabel());
				_linksWorkShop.setActualRLink(builder.getResourceLinkLabel());
				GetResourceReaderRepEvt rep = _mod.getResourceReaderRep(builder);
				URL url = (rep == null || rep._resourceReader == null) ? null : rep._resourceReader.getURLToResource();
				String problem = UrlValidator.checkURL(url);
				if (problem != null)
					_linksWorkShop.putResourceToFix(LinkValidator.getVectorData(URL_ERROR, problem, builder));
			}
		}
	}
}
