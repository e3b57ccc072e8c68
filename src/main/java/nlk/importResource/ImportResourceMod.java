package nlk.importResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;

import edu.uwf.exception.GenericXcp;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.AddDialog;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Brings resources into a server folder to link them to concepts. It answers AddResourcesEvt
 * with the AddDialog (the chosen files are copied into the folder of the map, or linked where
 * they are as aliases) and AddURLEvt with the URLDialog (the web address is stored as a .url
 * resource). Its statics turn chooser entries into ResourceIdentities for the dialogs.
 */
public class ImportResourceMod implements Module {
	public static final MIMEType URL_TYPE = new MIMEType("text", "x-url");
	/**
	 * Aliases are recognised by major type alone in createIdentity.
	 */
	public static final MIMEType ALIAS_TYPE = new MIMEType("x-nlk-alias", "x-storable");

	/** The resource groups a link can go in, by the icon names of the groups. */
	public static final String[] RESOURCE_GROUP_TYPES = { "rg_Cmaps", "rg_Images", "rg_Text", "rg_Web", "rg_Audio", "rg_Video", "rg_Other" };

	/**
	 * Set in initialize. Until then getResourceGroupName uses its own bundle, and urlOf and
	 * message do nothing.
	 */
	protected static ImportResourceMod _thisModule;
	protected Core _core;
	protected I18N _i18N;

	/** A file of the file system found inside a folder chosen, with its path below that folder. */
	static class RelFileSystemEntry extends FileSystemEntry {
		private static final long serialVersionUID = 1L;
		String _relPath;

		RelFileSystemEntry(File f, String relPath) {
			super(f, false);
			_relPath = relPath;
		}
	}

	/** A resource found inside a folder of a server, with its path below the folder chosen. */
	static class RelViewEntry extends ViewEntry {
		private static final long serialVersionUID = 1L;
		String _relPath;

		RelViewEntry(ResourceInfo ri, String relPath) {
			super(ri);
			_relPath = relPath;
		}
	}

	public void initialize(Core core) throws Exception {
		_core = core;
		_thisModule = this;
		_i18N = new I18N("nlk.importResource.encodings.ImportResourceMod");
	}

	public String getName() {
		return "Import Resource Module";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Adds files, server resources and web addresses to folders and links them to concepts.";
	}

	public String getAuthorAddress() {
		return "maintainer@cmap.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
		// The handlers are named by string, so renaming those methods means changing these strings
		// too.
		_core.registerForModuleEvt(this, new AddResourcesEvt(), this, "hndlAddResourcesEvt", 17);
		_core.registerForModuleEvt(this, new AddURLEvt(), this, "hndlAddURLEvt", 17);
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

	// ------------------------------------------------------------------ statics for the dialogs

	/** The id of My Cmaps, or null while no My Cmaps folder is set. */
	public static ObjectId getLocalServerId() {
		return ServerList.getServerList().getLocalServerIdOrNull();
	}

	/** The resource group a resource of that type goes in. */
	public static String getResourceGroupType(MIMEType mt) {
		// A null type goes to rg_Other. text/html and text/x-url are tested before the text
		// catch-all so they land in rg_Web. For example, "IMAGE/png" gives rg_Images.
		String major = mt == null ? "" : mt.getMajorType().toLowerCase();
		String s = mt == null ? "" : mt.toString().toLowerCase();
		if (major.equals("x-cmap"))
			return "rg_Cmaps";
		if (major.equals("image"))
			return "rg_Images";
		if (s.equals("text/html") || s.equals("text/x-url"))
			return "rg_Web";
		if (major.equals("text"))
			return "rg_Text";
		if (major.equals("audio"))
			return "rg_Audio";
		if (major.equals("video"))
			return "rg_Video";
		return "rg_Other";
	}

	/** The readable name of a resource group. */
	public static String getResourceGroupName(String rgStr) {
		I18N i18n = _thisModule != null ? _thisModule._i18N : new I18N("nlk.importResource.encodings.ImportResourceMod");
		// An unknown key gives the key itself; a null key gives "null".
		return rgStr != null && i18n.containsKey(rgStr) ? i18n.getString(rgStr) : String.valueOf(rgStr);
	}

	/**
	 * Adds the folder dir and everything below it to entries; relPath is the path of dir's
	 * parent below the folder chosen ("" for the folder chosen itself).
	 */
	public static void getFileSystemEntries(File dir, Vector entries, String relPath) {
		// dir itself comes first, then its sorted contents. Hidden and dot files are skipped. When
		// listFiles gives null, only dir's own entry is added. For example, choosing "pics" with
		// relPath "" adds pics with "" and pics/a.png with "/pics" (on a "/" separator).
		entries.addElement(new RelFileSystemEntry(dir, relPath));
		File[] list = dir.listFiles();
		if (list == null)
			return;
		java.util.Arrays.sort(list);
		String below = relPath + File.separator + dir.getName();
		for (int i = 0; i < list.length; i++) {
			if (list[i].isHidden() || list[i].getName().startsWith("."))
				continue;
			if (list[i].isDirectory())
				getFileSystemEntries(list[i], entries, below);
			else
				entries.addElement(new RelFileSystemEntry(list[i], below));
		}
	}

	/** As getFileSystemEntries, for a folder of a server, read through the folder fetcher. */
	public static void getViewEntries(ResourceInfo folder, Vector entries, String relPath, FolderFetcher ff) throws ResioXcp {
		// Unlike the file system version, there is no sorting or hidden filter. Folders are told
		// apart with PrivServer.isFolder.
		entries.addElement(new RelViewEntry(folder, relPath));
		Vector toc = ff.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null);
		// File.separator is used for server paths too; folderFor splits on the same separator.
		String below = relPath + File.separator + folder.getResourceName();
		for (int i = 0; toc != null && i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			if (PrivServer.isFolder(ri))
				getViewEntries(ri, entries, below, ff);
			else
				entries.addElement(new RelViewEntry(ri, below));
		}
	}

	/**
	 * The identity of a chooser entry for the link table: an existing link (LinkEntry), a
	 * resource of a server (ViewEntry) or a file (FileSystemEntry). Null for what cannot be
	 * linked (a place, a file that is gone, a resource that cannot be read); parent is where a
	 * message about it is shown.
	 */
	public static ResourceIdentity createIdentity(FolderEntry fe, String kmPath, FolderFetcher ff, boolean showResourceGroups, ObjectId dstServerId, Object parent) {
		ResourceIdentity id = new ResourceIdentity();
		// Only the Rel entries carry a path; all others get "". For example, kmPath "My
		// Cmaps/maps/" and rel "/pics" give "My Cmaps/maps//pics"; relativePath later strips the
		// kmPath part back off.
		String rel = fe instanceof RelFileSystemEntry ? ((RelFileSystemEntry) fe)._relPath : fe instanceof RelViewEntry ? ((RelViewEntry) fe)._relPath : "";
		id._relPath = (kmPath == null ? "" : kmPath) + rel;
		if (fe instanceof LinkEntry) {
			LinkEntry le = (LinkEntry) fe;
			id._link = le.getResourceLink();
			id._label = id._link.getResourceName();
			// An existing link keeps its group icon; without one, its group comes from its cached
			// type.
			id._rgStr = le.getGroupIconName() != null ? le.getGroupIconName() : getResourceGroupType(id._link.getCachedResourceMIMEType());
			return id;
		}
		if (fe instanceof ViewEntry) {
			ViewEntry ve = (ViewEntry) fe;
			// Places cannot be linked.
			if (ve.isPlace())
				return null;
			ResourceInfo ri = ve.getResourceInfo();
			id._resourceInfo = ri;
			id._label = ri.getResourceName();
			MIMEType mt = ri.getResourceMIMETypeRef();
			// An alias is grouped by its target's type when it records one.
			if (mt != null && mt.getMajorType().equals(ALIAS_TYPE.getMajorType()) && ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY) != null)
				mt = (MIMEType) ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
			id._rgStr = getResourceGroupType(mt);
			// Folders get no URL: they are made, not read.
			if (PrivServer.isFolder(ri))
				return id;
			id._url = urlOf(ri);
			if (id._url == null) {
				message(parent, "cannotReadTitle", "cannotReadText", ri.getResourceName());
				return null;
			}
			// Tests the resource's own type, so an alias to a .url file gets no address read.
			if (URL_TYPE.equals(ri.getResourceMIMETypeRef()))
				id._urlString = readURLFile(id._url);
			return id;
		}
		if (fe instanceof FileSystemEntry) {
			File f = ((FileSystemEntry) fe).getFileRepresentation();
			// A file that is gone since it was chosen is reported and left out.
			if (f == null || !f.exists()) {
				message(parent, "cannotReadTitle", "cannotReadText", f == null ? "" : f.getPath());
				return null;
			}
			boolean dir = f.isDirectory();
			MIMEType mt = dir ? new MIMEType(PrivServer.FOLDER_MIME) : MIMETypeFileInfoMapper.getMIMEType(f);
			String name = dir ? f.getName() : MIMETypeFileInfoMapper.removeFileExtension(f.getName());
			String user = userName();
			// The label drops the extension while the filename keeps it: "notes.txt" gives the
			// name "notes". Folders get size 0.
			ResourceInfo ri = new ResourceInfo(name, f.getName(), "", user, user, mt);
			ri.setResourceSize(dir ? 0 : f.length());
			id._resourceInfo = ri;
			id._label = name;
			id._rgStr = getResourceGroupType(mt);
			try {
				id._url = f.toURI().toURL();
			} catch (IOException xcp) {
				return null;
			}
			if (URL_TYPE.equals(mt))
				id._urlString = readURLFile(id._url);
			return id;
		}
		return null;
	}

	/** The web address in a .url file ("URL=..." line), or its first line. */
	public static String readURLFile(URL url) {
		String text = ImageLoader.returnStringData(url);
		if (text == null)
			return null;
		String first = null;
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.toUpperCase().startsWith("URL="))
				return line.substring(4).trim();
			if (first == null && line.length() > 0 && !line.startsWith("["))
				first = line;
		}
		return first;
	}

	/** Writes a web address as a .url file: the address on its first line, where the web export reads it. */
	public static File writeURLFile(String address, File file) throws IOException {
		// Always UTF-8. An existing file is overwritten.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			w.write(address + "\r\n");
		}
		return file;
	}

	/** The URL a server gives to read a resource, or null. */
	static URL urlOf(ResourceInfo ri) {
		// Null before initialize or when the resource has no cached server.
		if (_thisModule == null || ri.getCachedServerId() == null)
			return null;
		try {
			GetResourceReaderEvt get = new GetResourceReaderEvt(_thisModule, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", null);
			GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) _thisModule.ask(get, new GetResourceReaderRepEvt());
			if (rep._exception != null || rep._resourceReader == null)
				return null;
			// The reader is wanted only for its URL.
			rep._resourceReader.closeResource();
			return rep._resourceReader.getURLToResource();
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
	}

	/**
	 * Gives "" on any failure or missing name, so owners and creators built from it are never
	 * null.
	 */
	static String userName() {
		try {
			UserInfo ui = UserInfo.getUserInfo((CMapSettings) Core.getCore().getAppSettings());
			return ui == null || ui.getName() == null ? "" : ui.getName();
		} catch (Exception xcp) {
			return "";
		}
	}

	static void message(Object parent, String titleKey, String textKey, String arg) {
		if (_thisModule == null)
			return;
		CoreOptionPane.showMessage(parent, _thisModule._i18N.getString(titleKey), _thisModule._i18N.getString(textKey, new String[] { arg }), 0);
	}

	// ------------------------------------------------------------------ the handlers

	/**
	 * Lets the user choose and edit the resources to link, then stores the new ones. Entries
	 * given (a drop, or the links of a node being edited) are listed; the chooser of My Cmaps
	 * and the file system is offered when editing links or when nothing was given.
	 */
	public void hndlAddResourcesEvt(final AddResourcesEvt evt) {
		final AddResourcesRepEvt rep = new AddResourcesRepEvt(this);
		try {
			final FolderFetcher ff = new FolderFetcher(_core, this);
			// A missing server or folder falls back to My Cmaps and its root folder.
			final ObjectId sid = evt._serverId != null ? evt._serverId : getLocalServerId();
			final ObjectId fid = evt._folderId != null ? evt._folderId : ff.getLocalInfo().getResourceId();
			final String kmPath = folderPathStr(sid, fid);
			Vector given = null;
			if (evt._resourceLinks != null && !evt._resourceLinks.isEmpty()) {
				given = new Vector();
				for (int i = 0; i < evt._resourceLinks.size(); i++) {
					FolderEntry fe = (FolderEntry) evt._resourceLinks.elementAt(i);
					// Folders are dropped when resource groups are shown. Otherwise a folder
					// expands into every file and subfolder below it.
					if (fe instanceof FileSystemEntry && fe.isDir() && evt._showResourceGroups)
						continue;
					Vector entries = new Vector();
					if (fe instanceof FileSystemEntry && fe.isDir())
						getFileSystemEntries(((FileSystemEntry) fe).getFileRepresentation(), entries, "");
					else
						entries.add(fe);
					for (int j = 0; j < entries.size(); j++) {
						ResourceIdentity id = createIdentity((FolderEntry) entries.elementAt(j), kmPath, ff, evt._showResourceGroups, sid, evt._parentWnd);
						if (id != null)
							given.add(id);
					}
				}
				// When nothing linkable is left and this is not an edit, an empty reply goes back
				// without a dialog.
				if (given.isEmpty() && !evt._editMode) {
					evt.reply(rep);
					return;
				}
			}
			final Vector identities = given;
			// given is null only when no entries came in.
			final boolean chooser = evt._bExistingLinks || identities == null;
			// One-slot arrays carry the results out of the Runnable.
			final int[] selection = new int[1];
			final Vector[] chosen = new Vector[1];
			onSwing(new Runnable() {
				public void run() {
					AddDialog dlg = new AddDialog(chooser ? ff : null, identities, evt._showResourceGroups, evt._editMode, kmPath, evt._parentWnd, null, sid, evt._bBackgroundCapable);
					if (evt._title != null)
						dlg.setTitle(evt._title);
					selection[0] = dlg.showDlg();
					chosen[0] = dlg.getSelectedResources();
					dlg.dispose();
				}
			});
			// Cancel leaves the reply empty.
			if (selection[0] == AddDialog.BACKGROUND_SELECTED) {
				rep._UseAsBackground = true;
			} else if (selection[0] == AddDialog.ADD_SELECTED) {
				Vector result = chosen[0] == null ? new Vector() : chosen[0];
				storeIdentities(result, sid, fid, kmPath, evt._parentWnd);
				rep._resourceIdentities = result;
			}
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		// The sender is always answered, even after an exception, which is only logged.
		evt.reply(rep);
	}

	/** Asks for a web address and its properties and stores it as a .url resource in the folder. */
	public void hndlAddURLEvt(final AddURLEvt evt) {
		AddURLRepEvt rep = new AddURLRepEvt(this);
		try {
			final URLDialog[] dlg = new URLDialog[1];
			final int[] selection = new int[1];
			onSwing(new Runnable() {
				public void run() {
					dlg[0] = new URLDialog(evt._resourceName, evt._url, evt._description, new Vector(), null, null, null, evt._parentWnd);
					dlg[0].setModal(true);
					dlg[0].centerOnCoreWnd();
					selection[0] = dlg[0].showDlg();
				}
			});
			if (selection[0] == URLDialog.OK_SELECTED) {
				ObjectId sid = evt._serverId != null ? evt._serverId : getLocalServerId();
				ObjectId fid = evt._folderId != null ? evt._folderId : new FolderFetcher(_core, this).getLocalInfo().getResourceId();
				String user = userName();
				// storeURL replaces this filename with one built from the cleaned name.
				ResourceInfo ri = new ResourceInfo(dlg[0].getURLTitle(), dlg[0].getURLTitle() + ".url", dlg[0].getDescription(), user, user, dlg[0].getMIMEType());
				ri.setKeywords(dlg[0].getKeywords());
				// Unlike AddResources, an exception here goes back in the reply.
				rep._resourceInfo = storeURL(dlg[0].getURL(), ri, sid, fid);
			}
		} catch (Exception xcp) {
			xcp.printStackTrace();
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Stores the resources chosen that are not on a server yet: files are copied into the folder
	 * (below it by their relative path), or stored as aliases when they are to be linked where
	 * they are; web addresses become .url resources; folders are made. Each identity then holds
	 * the stored resource's info. One that cannot be stored is told to the user and left out.
	 */
	public void storeIdentities(Vector identities, ObjectId sid, ObjectId fid, String kmPath, CoreWnd wnd) {
		for (int i = 0; i < identities.size(); i++) {
			ResourceIdentity id = (ResourceIdentity) identities.elementAt(i);
			ResourceInfo ri = id._resourceInfo;
			// Skips existing links, identities without info, and resources already on a server.
			// New file and folder infos have no cached server id.
			if (id._link != null || ri == null || ri.getCachedServerId() != null)
				continue;
			try {
				// Folders on the entry's path below the target are made where missing.
				ObjectId folder = folderFor(sid, fid, relativePath(id._relPath, kmPath), true);
				if (PrivServer.isFolder(ri))
					id._resourceInfo = findOrCreateFolder(sid, folder, ri.getResourceName(), true);
				else if (URL_TYPE.equals(ri.getResourceMIMETypeRef()) && id._urlString != null)
					id._resourceInfo = storeURL(id._urlString, ri, sid, folder);
				else if (id._linkToExternalFile)
					id._resourceInfo = storeAlias(id, sid, folder);
				else
					id._resourceInfo = save(sid, folder, ri, null, id._url);
			} catch (Exception xcp) {
				xcp.printStackTrace();
				String why = xcp instanceof GenericXcp && ((GenericXcp) xcp).getErrMsg() != null ? ((GenericXcp) xcp).getErrMsg() : xcp.toString();
				CoreOptionPane.showMessage(wnd, _i18N.getString("cannotStoreTitle"), _i18N.getString("cannotStoreText", new String[] { ri.getResourceName(), why }), 0);
				// i-- so the element that shifts into slot i is not skipped.
				identities.removeElementAt(i--);
			}
		}
	}

	/** The path of a resource below the folder chosen: its table path without the folder's own. */
	static String relativePath(String relPath, String kmPath) {
		if (relPath == null)
			return "";
		// When kmPath is not a prefix, the whole path is used below fid.
		if (kmPath != null && relPath.startsWith(kmPath))
			relPath = relPath.substring(kmPath.length());
		return relPath;
	}

	/** The folder at relPath ("/a/b") below fid, made where missing when create is set. */
	ObjectId folderFor(ObjectId sid, ObjectId fid, String relPath, boolean create) throws Exception {
		// Pattern.quote is needed because a "\" separator is a regex escape. Empty names from a
		// leading or doubled separator are skipped, so "/a/b" walks a, then b.
		String[] names = relPath.split(java.util.regex.Pattern.quote(File.separator));
		for (int i = 0; i < names.length; i++)
			if (names[i].length() > 0)
				fid = findOrCreateFolder(sid, fid, names[i], create).getResourceId();
		return fid;
	}

	ResourceInfo findOrCreateFolder(ObjectId sid, ObjectId fid, String name, boolean create) throws Exception {
		Vector toc = new FolderFetcher(_core, this).getFolderTOC(sid, fid, "guest", "guest", null);
		for (int i = 0; toc != null && i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			// Only folders are matched, by name without regard to case; the first match wins.
			if (PrivServer.isFolder(ri) && name.equalsIgnoreCase(ri.getResourceName()))
				return ri;
		}
		if (!create)
			throw new ResioXcp(ResioXcp.NOT_FOUND, name);
		CreateFolderEvt cf = new CreateFolderEvt(this);
		cf._serverId = sid;
		cf._folderId = fid;
		cf._folderName = name;
		cf._projectDescription = "";
		cf._keywords = new Vector();
		cf._owner = userName();
		cf._creator = cf._owner;
		cf._account = "guest";
		cf._password = "guest";
		CreateFolderRepEvt rep = (CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt());
		if (rep._exception != null)
			throw rep._exception;
		return rep._resourceInfo;
	}

	ResourceInfo storeURL(String address, ResourceInfo ri, ObjectId sid, ObjectId fid) throws Exception {
		// The temp file is deleted whether or not the save succeeds.
		File tmp = File.createTempFile("url", ".url");
		try {
			writeURLFile(address, tmp);
			ri.setFilename(EditLinkDialog.cleanupInvalidResourceName(ri.getResourceName()) + ".url");
			return save(sid, fid, ri, null, tmp.toURI().toURL());
		} finally {
			tmp.delete();
		}
	}

	/** A file to be linked where it is: stored as an alias to its URL, typed as its target. */
	ResourceInfo storeAlias(ResourceIdentity id, ObjectId sid, ObjectId fid) throws Exception {
		ResourceInfo target = id._resourceInfo;
		// The alias has ALIAS_TYPE. The target's type is stored under the key so that
		// createIdentity groups the alias by its target.
		ResourceInfo ri = new ResourceInfo(target.getResourceName(), target.getResourceDescription(), target.getResourceOwner(), target.getResourceCreator(), ALIAS_TYPE);
		ri.setKeywords(target.getKeywords());
		ri.setLocale(target.getLocale());
		ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, target.getResourceMIMETypeRef());
		if (target.getResourceOtherTypeInfo() != null)
			ri.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY, target.getResourceOtherTypeInfo());
		// The alias content holds the file's URL; nothing is uploaded.
		return save(sid, fid, ri, new AliasResource(id._url), null);
	}

	/**
	 * Saves a resource or a file in a folder. A name already taken there by a resource of the
	 * same type is not overwritten: the new one is named "name (2)", "name (3)" ...
	 */
	ResourceInfo save(ObjectId sid, ObjectId fid, ResourceInfo ri, Resource res, URL url) throws Exception {
		String base = ri.getResourceName();
		String file = ri.getFilename();
		// Only NAME_EXISTS is retried. The tries are the name, then " (2)" through " (100)"; the
		// failure at n 101 is thrown. For example, "photo.jpg" becomes "photo (2).jpg", "README"
		// becomes "README (2)", and ".profile" (dot at 0) becomes ".profile (2)".
		for (int n = 2;; n++) {
			SaveResourceEvt save = new SaveResourceEvt(this, sid, fid, ri, "guest", "guest", res, null);
			save._url = url;
			SaveResourceRepEvt rep = (SaveResourceRepEvt) ask(save, new SaveResourceRepEvt());
			if (rep._exception == null)
				return rep._resourceInfo;
			if (!(rep._exception instanceof ResioXcp) || ((ResioXcp) rep._exception).getCode() != ResioXcp.NAME_EXISTS || n > 100)
				throw rep._exception;
			// base and file stay the originals, so the suffixes never stack.
			ri.setResourceName(base + " (" + n + ")");
			if (file != null && file.length() > 0) {
				int dot = file.lastIndexOf('.');
				ri.setFilename(dot > 0 ? file.substring(0, dot) + " (" + n + ")" + file.substring(dot) : file + " (" + n + ")");
			}
		}
	}

	/** The folder's path as shown in the link table ("My Cmaps/maps/"), or "" when unknown. */
	String folderPathStr(ObjectId sid, ObjectId fid) {
		try {
			GetFolderPathToResourceEvt get = new GetFolderPathToResourceEvt(this, sid, null, fid, "guest", "guest", true);
			GetFolderPathToResourceRepEvt rep = (GetFolderPathToResourceRepEvt) ask(get, new GetFolderPathToResourceRepEvt());
			if (rep._exception == null && rep._folderPath != null)
				return FolderFetcher.getFolderPathStr(rep._folderPath, false);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return "";
	}

	ModuleEvt ask(ModuleEvt evt, ModuleEvt replyProto) {
		EventSynchronizer es = new EventSynchronizer(_core, this, evt, replyProto, -1, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	/** Runs r on the Swing thread and waits for it. */
	static void onSwing(Runnable r) throws Exception {
		// On the Swing thread r runs directly, because invokeAndWait throws when called from it.
		// Elsewhere, an exception in r comes back wrapped in InvocationTargetException.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}
}
