/*
 * Exports every concept map of the folder selected in the Views window as a web page set.
 * exportFolder asks for the selected node, lets the user pick a directory and keeps only map
 * resources from the folder's contents. exportMaps then reads and exports each map under a
 * progress dialog and counts the pages written, which the final message reports. The progress
 * dialog lives in the module's cpr field only during one run; logoCopied is reset at the start of
 * each run. update should have been called first so that the dialogs have a parent window; without
 * it they get none.
 */
package nlk.htmlexport;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;

import core.base.Core;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;
import nlk.util.JFileChooserPlus;

/**
 * Exports every map of a folder of the Views window as a web page: the user picks a folder on
 * disk, and each map gets its page, its JPEG and the files of its resources there (links
 * between the maps lead from page to page), with one copy of the logo.
 */
public class HTMLExportMgr {
	/** Set once the logo is in the folder being exported to. */
	public boolean logoCopied = false;

	protected Core _core;
	protected HTMLExportMod _mod;
	protected I18N _i18n;
	protected CoreWnd _folderBrowserWnd;
	/**
	 * Static, so every manager shares it: the chooser reopens in the last directory approved, and
	 * it is null before the first export.
	 */
	protected static String _lastDirectory = null;

	public HTMLExportMgr(Core core, HTMLExportMod mod) {
		_core = core;
		_mod = mod;
		_i18n = new I18N("nlk.htmlexport.encodings.HTMLExportMod");
	}

	/** Remembers the Views window whose folder was selected. */
	public void update(ViewNodeSelectedEvt evt) {
		_folderBrowserWnd = evt._folderBrowserWnd;
	}

	public void exportFolder(MenuItemChosenEvt evt) throws Exception {
		// Posts GetSelectedViewNodeEvt and blocks until its single reply arrives, then reads that
		// reply.
		EventSynchronizer es = new EventSynchronizer(_core, _mod);
		es.addEventToPost(new GetSelectedViewNodeEvt(_mod));
		es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		GetSelectedViewNodeRepEvt node = (GetSelectedViewNodeRepEvt) es.getReplyEvent();
		// With no reply there is no node to export, so nothing is shown.
		if (node == null)
			return;
		// a selected folder is the node itself (_resourceId); _folderId is the folder holding it
		if (node._isFolder)
			node._folderId = node._resourceId;
		if (node._folderId == null)
			return;

		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser fc = new WebPageExportChooser(_mod);
		fc.setDialogTitle(_i18n.getString("Export_Folder_Dialog_Title"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		if (_lastDirectory != null)
			fc.setCurrentDirectory(new File(_lastDirectory));
		// Null when update was never called; the chooser and the message then have no parent.
		CoreWnd parent = _folderBrowserWnd;
		if (JFileChooserPlus.showSaveDialog_onSwingThread(fc, parent == null ? null : parent.getContentPane()) != JFileChooser.APPROVE_OPTION)
			return;
		File dir = fc.getSelectedFile();
		dir.mkdirs();
		// Remembered only after the user approves a directory, so a cancelled dialog keeps the
		// previous one.
		_lastDirectory = dir.getPath();

		Vector maps = new Vector();
		Vector toc = new FolderFetcher(_core, _mod).getFolderTOC(node._serverId, node._folderId, "guest", "guest", null);
		// A null table of contents leaves the map list empty, and the message then reports 0
		// pages.
		for (int i = 0; toc != null && i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			// Only resources typed x-cmap/x-storable, compared without case, are exported; folders
			// and other files are skipped.
			if (ri.getResourceMIMETypeRef() != null && "x-cmap/x-storable".equalsIgnoreCase(ri.getResourceMIMETypeRef().toString()))
				maps.addElement(ri);
		}
		int done = exportMaps(node, maps, dir);
		CoreOptionPane.showMessageDialog(parent == null ? null : parent.getContentPane(), _i18n.getString("Export_Folder_Done", new String[] { String.valueOf(done), dir.getPath() }));
	}

	/** Exports the maps; returns how many pages were written. */
	protected int exportMaps(GetSelectedViewNodeRepEvt node, Vector maps, File dir) {
		int done = 0;
		// Reset for each run so that the logo is copied again into the new directory.
		logoCopied = false;
		_mod.cpr = new CoreProgressDialog(_i18n.getString("Export_Folder_Menu_Item"), _i18n.getString("Msg_Progress_Dialog"), "", 1,
				_folderBrowserWnd, true);
		try {
			_mod.cpr.showDialog(0, true);
			// Abort is checked before each map, so cancelling lets the current map finish and
			// stops before the next one.
			for (int i = 0; i < maps.size() && !_mod.cpr.checkAbort(); i++) {
				ResourceInfo ri = (ResourceInfo) maps.elementAt(i);
				_mod.cpr.updateLowerMessage((i + 1) + "/" + maps.size() + ": " + ri.getResourceName());
				try {
					ConceptMap cmap = readMap(node, ri);
					if (cmap != null && exportMap(cmap, dir))
						done++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Runs even if the loop throws, so the dialog closes and cpr is left null for the next
			// run.
			_mod.cpr.dispose();
			_mod.cpr = null;
		}
		return done;
	}

	protected ConceptMap readMap(GetSelectedViewNodeRepEvt node, ResourceInfo ri) throws Exception {
		// The resource's cached ids take priority. A map whose info has no cached ids is read from
		// the selected node's server and folder.
		ObjectId serverId = ri.getCachedServerId() != null ? ri.getCachedServerId() : node._serverId;
		ObjectId folderId = ri.getCachedProjectId() != null ? ri.getCachedProjectId() : node._folderId;
		EventSynchronizer es = new EventSynchronizer(_core, _mod);
		es.addEventToPost(new GetResourceReaderEvt(_mod, serverId, folderId, ri.getResourceId(), "guest", "guest", null));
		es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) es.getReplyEvent();
		// A missing reply and a reply carrying an exception both throw, and exportMaps logs and
		// skips that map.
		if (rep == null || rep._exception != null)
			throw rep == null ? new Exception("no reader for " + ri.getResourceName()) : rep._exception;
		ResourceReader reader = rep._resourceReader;
		ConceptMap cmap = (ConceptMap) reader.readResource();
		// A map read without resource info takes the table's info, so HTMLJob names the page after
		// it instead of "Untitled".
		if (cmap.getResourceInfoRef() == null)
			cmap.setResourceInfoRef(ri);
		cmap.getResourceInfoRef().cacheServerId(serverId);
		cmap.getResourceInfoRef().cacheProjectId(folderId);
		return cmap;
	}

	/** Writes one map's page, JPEG and resource files into dir, as the single map export does. */
	protected boolean exportMap(ConceptMap cmap, File dir) throws Exception {
		GraphicalConceptMap gcm = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		// A map with no selected graphical representation writes nothing and is not counted.
		if (gcm == null)
			return false;
		CMapComponent cmc = new CMapComponent(gcm);
		// The component is not shown in a window, so it is given its preferred size before it is
		// drawn.
		cmc.setSize(cmc.getPreferredSize());
		HTMLJob job = new HTMLJob(cmc);
		// Replaces HTMLJob's default of the user's home directory, so the files land in dir.
		job.defaultExportDirectory = dir.getPath();
		_mod.writeJPEG(job, cmc);
		_mod.getImageMap(job, cmc);
		_mod.getHtmlMetaTags(job);
		_mod.writeHTML(job);
		if (!logoCopied)
			_mod.copyLogo(job);
		// The page counts as written only if fileName plus ".html" exists after writeHTML.
		return new File(job.fileName + ".html").exists();
	}
}
