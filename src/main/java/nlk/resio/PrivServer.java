package nlk.resio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * My Cmaps, the local store: the folders and resources under a root folder on disk. Each
 * folder is a directory whose file .cmapinfo holds the ResourceInfo of the folder itself (key
 * ".") and of each file in it (key: the file name); files put there by hand get one when first
 * listed. Maps and other storable resources are .cmap ZIP files with a "cmap" part and named
 * parts, each entry's MIME type in its comment; other resources are plain files. A resource
 * is found by its id alone; ids are looked up by walking the folders when not known yet.
 */
public class PrivServer {
	public static final String INFO_FILE = ".cmapinfo";
	public static final String PRINCIPAL_PART = "cmap";
	public static final String FOLDER_MIME = "x-nlk-project/x-binary";
	private static final String SELF = ".";

	private static PrivServer _privServer;
	private static String _workingDirectory;

	private File _root;
	private ObjectId _serverId;
	private Hashtable _locations = new Hashtable();
	private Hashtable _locks = new Hashtable();

	static {
		// a rewritten .cmap must not be read through a cached copy of the old one
		URLConnection.setDefaultUseCaches("jar", false);
	}

	public static synchronized PrivServer getPrivServer() {
		if (_privServer == null)
			_privServer = new PrivServer();
		return _privServer;
	}

	/** The program's working folder (settings, remembered accounts, scratch files). */
	public static String getWorkingDirectory() {
		return _workingDirectory;
	}

	public static void setWorkingDirectory(String dir) {
		_workingDirectory = dir;
	}

	/** Serves the store under root as the server serverId. */
	public synchronized void setRootDirectory(File root, ObjectId serverId) {
		root = root.getAbsoluteFile();
		if (root.equals(_root) && serverId.equals(_serverId))
			return;
		_root = root;
		_serverId = serverId;
		_locations.clear();
		_locks.clear();
	}

	public File getRootDirectory() {
		return _root;
	}

	// ------------------------------------------------------------------ folders

	public synchronized ResourceInfo getRootResourceInfo() throws ResioXcp {
		ResourceInfo ri = folderInfo(root());
		return out(ri, ri.getResourceId());
	}

	/**
	 * The folder's resources and subfolders, folders first, then by name. Entries of the lists
	 * that are MIME types ("major/minor", "major/*") filter: the exclusion list drops those
	 * types, the inclusion list keeps only those types (and the folders, to move through). Other
	 * entries name the fields wanted; the store always returns every field.
	 */
	public synchronized Vector getFolderTOC(ObjectId folderId, Vector inclusionList, Vector exclusionList) throws ResioXcp {
		File dir = folderDir(folderId);
		ObjectId fid = folderInfo(dir).getResourceId();
		Vector files = children(dir);
		Hashtable infos = readInfos(dir);
		Vector folders = new Vector(), others = new Vector();
		for (int i = 0; i < files.size(); i++) {
			File f = (File) files.elementAt(i);
			ResourceInfo ri = f.isDirectory() ? folderInfo(f) : (ResourceInfo) infos.get(f.getName());
			if (ri != null && keep(ri, inclusionList, exclusionList))
				(f.isDirectory() ? folders : others).addElement(out(ri, fid));
		}
		sortByName(folders);
		sortByName(others);
		folders.addAll(others);
		return folders;
	}

	static boolean keep(ResourceInfo ri, Vector inclusionList, Vector exclusionList) {
		String mt = ri.getResourceMIMETypeRef().toString();
		for (int i = 0; exclusionList != null && i < exclusionList.size(); i++)
			if (isMIMEType(exclusionList.elementAt(i)) && matches(exclusionList.elementAt(i).toString(), mt))
				return false;
		if (inclusionList == null || isFolder(ri))
			return true;
		boolean typed = false;
		for (int i = 0; i < inclusionList.size(); i++) {
			if (!isMIMEType(inclusionList.elementAt(i)))
				continue;
			typed = true;
			if (matches(inclusionList.elementAt(i).toString(), mt))
				return true;
		}
		return !typed;
	}

	private static boolean isMIMEType(Object o) {
		return (o instanceof MIMEType) || (o instanceof String && ((String) o).indexOf('/') > 0);
	}

	private static boolean matches(String pattern, String mimeType) {
		if (pattern.endsWith("/*"))
			return new MIMEType(mimeType).getMajorType().equalsIgnoreCase(pattern.substring(0, pattern.length() - 2));
		return pattern.equalsIgnoreCase(mimeType);
	}

	public static boolean isFolder(ResourceInfo ri) {
		return ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-nlk-project");
	}

	/** Makes the folder ri in folderId; code 37 (with the folder's id) when one has its name. */
	public synchronized ResourceInfo createFolder(ObjectId folderId, ResourceInfo ri) throws ResioXcp {
		File dir = folderDir(folderId);
		ResourceInfo same = findByName(dir, ri.getResourceName(), ri.getResourceMIMETypeRef());
		if (same != null)
			throw new ResioXcp(ResioXcp.NAME_EXISTS, same.getResourceId().toString());
		File sub = unique(dir, safeName(ri.getResourceName()));
		if (!sub.mkdir())
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot make the folder " + sub);
		ResourceInfo stored = copy(ri);
		stored.setFilename(sub.getName());
		stored.setTimeResourceAddedRef(new Date());
		stored.setTimeResourceModifiedRef(new Date());
		Hashtable infos = new Hashtable();
		infos.put(SELF, stored);
		writeInfos(sub, infos);
		_locations.put(stored.getResourceId(), sub);
		return out(stored, folderInfo(dir).getResourceId());
	}

	// ------------------------------------------------------------------ resources

	public synchronized ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp {
		File f = locate(resourceId);
		return out(storedInfo(f), parentId(f));
	}

	/** Changes the description of a resource (name, description, keywords, people ...). */
	public synchronized void setResourceInfo(ObjectId resourceId, ResourceInfo ri) throws ResioXcp {
		File f = locate(resourceId);
		ResourceInfo stored = storedInfo(f);
		if (!f.equals(_root) && !stored.getResourceName().equals(ri.getResourceName())) {
			ResourceInfo same = findByName(f.getParentFile(), ri.getResourceName(), stored.getResourceMIMETypeRef());
			if (same != null && !same.getResourceId().equals(resourceId))
				throw new ResioXcp(ResioXcp.NAME_EXISTS, same.getResourceId().toString());
		}
		stored.setResourceName(ri.getResourceName());
		stored.setResourceDescription(ri.getResourceDescription());
		stored.setKeywords(ri.getKeywords());
		stored.setLocale(ri.getLocale());
		stored.setResourceOtherTypeInfo(ri.getResourceOtherTypeInfo());
		stored.setResourceAuthorInfo(ri.getResourceAuthor(), ri.getResourceAuthorEmail(), ri.getResourceAuthorOrganization());
		stored.setResourceCreatorInfo(ri.getResourceCreator(), ri.getResourceCreatorEmail(), ri.getResourceCreatorOrganization());
		stored.setResourceOwnerInfo(ri.getResourceOwner(), ri.getResourceOwnerEmail(), ri.getResourceOwnerOrganization());
		for (Enumeration e = ri.getKeys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			stored.put(key, ri.get(key));
		}
		stored.setTimeResourceModifiedRef(new Date());
		storeInfo(f, stored);
	}

	/** The resource, then the folders that hold it, up to (not including) the root. */
	public synchronized Vector getResourceInfoPathToResource(ObjectId resourceId) throws ResioXcp {
		Vector path = new Vector();
		for (File f = locate(resourceId); !f.equals(_root); f = f.getParentFile())
			path.addElement(out(storedInfo(f), parentId(f)));
		return path;
	}

	public synchronized void deleteResource(ObjectId resourceId) throws ResioXcp {
		File f = locate(resourceId);
		if (f.equals(_root))
			throw new ResioXcp(ResioXcp.NOT_A_FOLDER, "My Cmaps itself cannot be removed");
		File dir = f.getParentFile();
		if (f.isDirectory()) {
			deleteTree(f);
		} else {
			f.delete();
			Hashtable infos = readInfos(dir);
			infos.remove(f.getName());
			writeInfos(dir, infos);
		}
		_locations.clear();
		_locks.remove(resourceId);
		if (f.exists())
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot remove " + f);
	}

	/** The parts of a resource, name to MIME type. */
	public synchronized Hashtable getResourceParts(ObjectId resourceId) throws ResioXcp {
		File f = locate(resourceId);
		if (f.isDirectory())
			throw new ResioXcp(ResioXcp.NOT_FOUND, "A folder has no parts");
		Hashtable parts = getPartNamesAndMIMETypes(f.getPath());
		if (parts.isEmpty())
			parts.put(PRINCIPAL_PART, storedInfo(f).getResourceMIMETypeRef().toString());
		return parts;
	}

	/** The parts of the .cmap ZIP file at path, name to MIME type; empty when it is no ZIP. */
	public Hashtable getPartNamesAndMIMETypes(String path) {
		Hashtable parts = new Hashtable();
		try (ZipFile zip = new ZipFile(path)) {
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				String mt = ze.getComment();
				if (mt == null || mt.length() == 0)
					mt = ze.getName().equals(PRINCIPAL_PART) ? sniffMapType(zip, ze) : "application/octet-stream";
				parts.put(ze.getName(), mt);
			}
		} catch (IOException xcp) {
			// not a ZIP: a plain file or a legacy serialized map
		}
		return parts;
	}

	private static String sniffMapType(ZipFile zip, ZipEntry ze) throws IOException {
		try (InputStream in = zip.getInputStream(ze)) {
			return in.read() == '<' ? "x-cmap/x-cxl" : "x-cmap/x-storable";
		}
	}

	/**
	 * A reader of the principal part (part null, "" or "cmap") or of a named part. The
	 * principal reader of a multipart resource carries readers of its other parts.
	 */
	public synchronized ResourceReader getResourceReader(ObjectId resourceId, String part) throws ResioXcp {
		File f = locate(resourceId);
		if (f.isDirectory())
			throw new ResioXcp(ResioXcp.NOT_FOUND, "A folder cannot be read: " + resourceId);
		ResourceInfo ri = out(storedInfo(f), parentId(f));
		Hashtable parts = getPartNamesAndMIMETypes(f.getPath());
		if (part == null || part.length() == 0 || (part.equals(PRINCIPAL_PART) && parts.isEmpty())) {
			ResourceReader rr = new ResourceReader(ri, fileURL(f), f.length());
			Hashtable secondary = new Hashtable();
			try (ZipFile zip = parts.isEmpty() ? null : new ZipFile(f)) {
				for (Enumeration e = parts.keys(); e.hasMoreElements();) {
					String name = (String) e.nextElement();
					if (!name.equals(PRINCIPAL_PART))
						secondary.put(name, new ResourceReader(ri, partURL(f, name), zip.getEntry(name).getSize()));
				}
			} catch (IOException xcp) {
				throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot read " + f + ": " + xcp, xcp);
			}
			rr.setSecondaryResourceReaders(secondary);
			return rr;
		}
		if (!parts.containsKey(part))
			throw new ResioXcp(ResioXcp.NOT_FOUND, "No part " + part + " in " + ri.getResourceName());
		try (ZipFile zip = new ZipFile(f)) {
			return new ResourceReader(ri, partURL(f, part), zip.getEntry(part).getSize());
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot read " + f + ": " + xcp, xcp);
		}
	}

	// ------------------------------------------------------------------ writing

	/**
	 * Starts writing a resource into a folder; code 37 (with its id) when another resource has
	 * its name and type. Writing again a resource that is in the folder (its id: a map saved
	 * again, maybe under a new name) replaces it.
	 */
	public synchronized WriteToken beginWritingResource(ObjectId folderId, ResourceInfo ri, boolean savePrincipalPart) throws ResioXcp {
		File dir = folderDir(folderId);
		ResourceInfo same = findByName(dir, ri.getResourceName(), ri.getResourceMIMETypeRef());
		if (same != null && !same.getResourceId().equals(ri.getResourceId()))
			throw new ResioXcp(ResioXcp.NAME_EXISTS, same.getResourceId().toString());
		return new WriteToken(_serverId, dir, ri, fileOf(dir, ri.getResourceId()), savePrincipalPart);
	}

	/** The file in dir that holds the resource resourceId, or null. */
	private static File fileOf(File dir, ObjectId resourceId) throws ResioXcp {
		Hashtable infos = readInfos(dir);
		for (Enumeration e = infos.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (!name.equals(SELF) && ((ResourceInfo) infos.get(name)).getResourceId().equals(resourceId))
				return new File(dir, name);
		}
		return null;
	}

	/** Starts replacing the resource resourceId; the parts not written again are kept. */
	public synchronized WriteToken beginReplacingResource(ObjectId folderId, ResourceInfo ri, boolean savePrincipalPart, ObjectId resourceId) throws ResioXcp {
		File dir = folderDir(folderId);
		File old = locate(resourceId);
		if (old.isDirectory())
			throw new ResioXcp(ResioXcp.NOT_A_FOLDER, "A folder cannot be replaced by a resource");
		ri.setNewResourceId(resourceId);
		return new WriteToken(_serverId, dir, ri, old, savePrincipalPart);
	}

	/** Stores what was written, without the parts named in partsToDelete, and returns its info. */
	public synchronized ResourceInfo doneWritingResource(WriteToken token, Hashtable partsToDelete) throws ResioXcp {
		ResourceInfo ri = copy(token._resourceInfo);
		File dir = token._folder;
		File old = token._replaced;
		Hashtable data = new Hashtable(), mimes = new Hashtable();
		if (old != null && old.exists())
			readParts(old, data, mimes, storedInfo(old));
		for (Enumeration e = partsToDelete == null ? null : partsToDelete.keys(); e != null && e.hasMoreElements();) {
			Object part = e.nextElement();
			data.remove(part);
			mimes.remove(part);
		}
		for (Enumeration e = token._data.keys(); e.hasMoreElements();) {
			String part = (String) e.nextElement();
			if (part.equals(PRINCIPAL_PART) && !token._savePrincipalPart)
				continue;
			data.put(part, token._data.get(part));
			mimes.put(part, token._mimeTypes.get(part));
		}
		boolean container = isContainer(ri.getResourceMIMETypeRef());
		String name = container ? safeName(ri.getResourceName()) + ".cmap" : fileNameFor(ri);
		File target = (old != null && old.getParentFile().equals(dir) && old.getName().equalsIgnoreCase(name)) ? old : unique(dir, name);
		File tmp = new File(dir, INFO_FILE + ".part");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
			if (container)
				writeZip(out, data, mimes);
			else if (data.get(PRINCIPAL_PART) != null)
				out.write((byte[]) data.get(PRINCIPAL_PART));
		} catch (IOException xcp) {
			tmp.delete();
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot write " + target + ": " + xcp, xcp);
		}
		move(tmp, target);
		if (old != null) {
			ResourceInfo was = storedInfo(old);
			if (was != null)
				ri.setTimeResourceAddedRef(was.getTimeResourceAddedRef());
			if (!old.equals(target)) {
				old.delete();
				Hashtable infos = readInfos(old.getParentFile());
				infos.remove(old.getName());
				writeInfos(old.getParentFile(), infos);
			}
		} else {
			ri.setTimeResourceAddedRef(new Date());
		}
		ri.setFilename(target.getName());
		ri.setResourceSize(target.length());
		ri.setTimeResourceModifiedRef(new Date());
		storeInfo(target, ri);
		return out(ri, folderInfo(dir).getResourceId());
	}

	private static void writeZip(OutputStream out, Hashtable data, Hashtable mimes) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		Vector names = new Vector(data.keySet());
		names.remove(PRINCIPAL_PART);
		java.util.Collections.sort(names);
		if (data.containsKey(PRINCIPAL_PART))
			names.insertElementAt(PRINCIPAL_PART, 0);
		for (int i = 0; i < names.size(); i++) {
			String part = (String) names.elementAt(i);
			ZipEntry ze = new ZipEntry(part);
			ze.setComment((String) mimes.get(part));
			zip.putNextEntry(ze);
			zip.write((byte[]) data.get(part));
			zip.closeEntry();
		}
		zip.finish();
	}

	/** The parts of a stored file: the ZIP entries, or the whole file as the principal part. */
	private void readParts(File f, Hashtable data, Hashtable mimes, ResourceInfo ri) throws ResioXcp {
		Hashtable parts = getPartNamesAndMIMETypes(f.getPath());
		try {
			if (parts.isEmpty()) {
				data.put(PRINCIPAL_PART, Files.readAllBytes(f.toPath()));
				mimes.put(PRINCIPAL_PART, ri == null ? "application/octet-stream" : ri.getResourceMIMETypeRef().toString());
				return;
			}
			try (ZipFile zip = new ZipFile(f)) {
				for (Enumeration e = parts.keys(); e.hasMoreElements();) {
					String part = (String) e.nextElement();
					try (InputStream in = zip.getInputStream(zip.getEntry(part))) {
						data.put(part, ClientWriter.readAll(in));
					}
					mimes.put(part, parts.get(part));
				}
			}
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot read " + f + ": " + xcp, xcp);
		}
	}

	/** Maps and other storable resources are kept as .cmap ZIP files of parts. */
	public static boolean isContainer(MIMEType mt) {
		return mt != null && (mt.getMajorType().equalsIgnoreCase("x-cmap") || mt.getMinorType().toLowerCase().endsWith("x-storable"));
	}

	// ------------------------------------------------------------------ copy and move

	/**
	 * Copies a resource (or a folder with all it holds) into a folder under the name of dstInfo
	 * (the source's when null); the copy gets new ids. A resource of that name and type is
	 * replaced when overwrite is set, else code 37.
	 */
	public synchronized ResourceInfo copyResource(ObjectId resourceId, ObjectId dstFolderId, ResourceInfo dstInfo, boolean overwrite) throws ResioXcp {
		File src = locate(resourceId);
		File dir = folderDir(dstFolderId);
		ResourceInfo ri = copy(dstInfo != null ? dstInfo : storedInfo(src));
		if (ri.getResourceMIMETypeRef() == null)
			ri.setResourceMIMETypeRef(storedInfo(src).getResourceMIMETypeRef());
		if (ri.getResourceId().equals(resourceId))
			ri.setNewResourceId(new ObjectId());
		if (src.isDirectory() && isInside(dir, src))
			throw new ResioXcp(ResioXcp.NOT_A_FOLDER, "A folder cannot be copied into itself");
		clearWay(dir, ri, overwrite, resourceId);
		File target = unique(dir, src.isDirectory() ? safeName(ri.getResourceName()) : src.getName());
		try {
			copyTree(src, target);
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot copy " + src + ": " + xcp, xcp);
		}
		if (src.isDirectory())
			renewIds(target);
		ri.setFilename(target.getName());
		ri.setTimeResourceAddedRef(new Date());
		storeInfo(target, ri);
		_locations.clear();
		return out(ri, folderInfo(dir).getResourceId());
	}

	/** Moves a resource (or a folder) into another folder; its id stays. */
	public synchronized ResourceInfo moveResource(ObjectId resourceId, ObjectId dstFolderId, boolean overwrite) throws ResioXcp {
		File src = locate(resourceId);
		File dir = folderDir(dstFolderId);
		if (src.equals(_root) || (src.isDirectory() && isInside(dir, src)))
			throw new ResioXcp(ResioXcp.NOT_A_FOLDER, "A folder cannot be moved into itself");
		ResourceInfo ri = storedInfo(src);
		if (src.getParentFile().equals(dir))
			return out(ri, folderInfo(dir).getResourceId());
		clearWay(dir, ri, overwrite, resourceId);
		File from = src.getParentFile();
		File target = unique(dir, src.getName());
		move(src, target);
		if (!target.isDirectory()) {
			Hashtable infos = readInfos(from);
			infos.remove(src.getName());
			writeInfos(from, infos);
		}
		ri.setFilename(target.getName());
		storeInfo(target, ri);
		_locations.clear();
		return out(ri, folderInfo(dir).getResourceId());
	}

	/** Removes a resource of ri's name and type from dir when overwrite is set, else code 37. */
	private void clearWay(File dir, ResourceInfo ri, boolean overwrite, ObjectId keep) throws ResioXcp {
		ResourceInfo same = findByName(dir, ri.getResourceName(), ri.getResourceMIMETypeRef());
		if (same == null)
			return;
		if (!overwrite || same.getResourceId().equals(keep))
			throw new ResioXcp(ResioXcp.NAME_EXISTS, same.getResourceId().toString());
		deleteResource(same.getResourceId());
	}

	// ------------------------------------------------------------------ locks

	/** Locks a resource for holder; a live lock of another token gives ResourceAlreadyLockedXcp. */
	public synchronized LockToken getResourceLock(ObjectId resourceId, long timeLimit, String holder) throws ResioXcp {
		File f = locate(resourceId);
		LockToken held = (LockToken) _locks.get(resourceId);
		if (held != null && !held.isExpired())
			throw new ResourceAlreadyLockedXcp(held.getLockInfo());
		LockToken token = new LockToken(_serverId, resourceId, new LockInfo(out(storedInfo(f), parentId(f)), false, holder), System.currentTimeMillis() + timeLimit);
		_locks.put(resourceId, token);
		return token;
	}

	public synchronized void releaseResourceLock(LockToken token) {
		if (token != null && _locks.get(token.getResourceId()) == token)
			_locks.remove(token.getResourceId());
	}

	/** Hands a held lock to another holder. */
	public synchronized void transferResourceLock(LockToken token, String holder) throws ResioXcp {
		if (_locks.get(token.getResourceId()) != token)
			throw new ResioXcp(ResioXcp.NOT_FOUND, "No such lock on " + token.getResourceId());
		token.getLockInfo().setHolder(holder);
	}

	// ------------------------------------------------------------------ the folders on disk

	private File root() throws ResioXcp {
		if (_root == null || !_root.isDirectory())
			throw new ResioXcp(ResioXcp.NOT_FOUND, "The My Cmaps folder " + _root + " does not exist");
		return _root;
	}

	private File folderDir(ObjectId folderId) throws ResioXcp {
		if (folderId == null)
			return root();
		File f = locate(folderId);
		if (!f.isDirectory())
			throw new ResioXcp(ResioXcp.NOT_A_FOLDER, folderId + " is not a folder");
		return f;
	}

	/** The file or folder of a resource id; code 39 when there is none. */
	private File locate(ObjectId resourceId) throws ResioXcp {
		root();
		if (resourceId == null)
			throw new ResioXcp(ResioXcp.NOT_FOUND, "No resource id");
		File f = (File) _locations.get(resourceId);
		if (f != null && f.exists()) {
			ResourceInfo ri = storedInfo(f);
			if (ri != null && resourceId.equals(ri.getResourceId()))
				return f;
		}
		_locations.clear();
		scan(_root);
		f = (File) _locations.get(resourceId);
		if (f == null)
			throw new ResioXcp(ResioXcp.NOT_FOUND, "No resource " + resourceId + " in My Cmaps");
		return f;
	}

	private void scan(File dir) throws ResioXcp {
		Vector files = children(dir);
		for (int i = 0; i < files.size(); i++)
			if (((File) files.elementAt(i)).isDirectory())
				scan((File) files.elementAt(i));
	}

	/** The visible files and folders of dir, each given an info and noted by id. */
	private Vector children(File dir) throws ResioXcp {
		folderInfo(dir);
		Hashtable infos = readInfos(dir);
		boolean changed = false;
		Vector files = new Vector();
		File[] list = dir.listFiles();
		if (list == null)
			list = new File[0];
		Arrays.sort(list);
		for (int i = 0; i < list.length; i++) {
			File f = list[i];
			if (f.getName().startsWith("."))
				continue;
			files.addElement(f);
			if (f.isDirectory()) {
				folderInfo(f);
				continue;
			}
			ResourceInfo ri = (ResourceInfo) infos.get(f.getName());
			if (ri == null) {
				infos.put(f.getName(), ri = newFileInfo(f));
				changed = true;
			}
			_locations.put(ri.getResourceId(), f);
		}
		for (Enumeration e = new Vector(infos.keySet()).elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (!name.equals(SELF) && !new File(dir, name).isFile()) {
				infos.remove(name);
				changed = true;
			}
		}
		if (changed)
			writeInfos(dir, infos);
		return files;
	}

	/** The info of a folder, made when it has none. */
	private ResourceInfo folderInfo(File dir) throws ResioXcp {
		Hashtable infos = readInfos(dir);
		ResourceInfo ri = (ResourceInfo) infos.get(SELF);
		if (ri == null) {
			ri = new ResourceInfo(dir.getName(), "", "", "", new MIMEType(FOLDER_MIME));
			ri.setFilename(dir.getName());
			infos.put(SELF, ri);
			writeInfos(dir, infos);
		}
		_locations.put(ri.getResourceId(), dir);
		return ri;
	}

	private ResourceInfo newFileInfo(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		ResourceInfo ri = new ResourceInfo(dot > 0 ? name.substring(0, dot) : name, "", "", "", new MIMEType(mimeTypeOf(name)));
		ri.setFilename(name);
		ri.setResourceSize(f.length());
		ri.setTimeResourceAddedRef(new Date(f.lastModified()));
		ri.setTimeResourceModifiedRef(new Date(f.lastModified()));
		return ri;
	}

	/** The MIME type of a file put in My Cmaps by hand: .cmap and .cxl files are maps. */
	static String mimeTypeOf(String fileName) {
		String lower = fileName.toLowerCase();
		if (lower.endsWith(".cmap") || lower.endsWith(".cxl"))
			return "x-cmap/x-storable";
		return MIMETypeFileInfoMapper.getMIMEType(new File(fileName)).toString();
	}

	private ResourceInfo storedInfo(File f) throws ResioXcp {
		if (f.isDirectory())
			return (ResourceInfo) readInfos(f).get(SELF);
		return (ResourceInfo) readInfos(f.getParentFile()).get(f.getName());
	}

	private void storeInfo(File f, ResourceInfo ri) throws ResioXcp {
		File dir = f.isDirectory() ? f : f.getParentFile();
		Hashtable infos = readInfos(dir);
		infos.put(f.isDirectory() ? SELF : f.getName(), ri);
		writeInfos(dir, infos);
		_locations.put(ri.getResourceId(), f);
	}

	private ObjectId parentId(File f) throws ResioXcp {
		return folderInfo(f.equals(_root) ? f : f.getParentFile()).getResourceId();
	}

	private ResourceInfo findByName(File dir, String name, MIMEType mt) throws ResioXcp {
		Vector files = children(dir);
		Hashtable infos = readInfos(dir);
		for (int i = 0; i < files.size(); i++) {
			File f = (File) files.elementAt(i);
			ResourceInfo ri = f.isDirectory() ? folderInfo(f) : (ResourceInfo) infos.get(f.getName());
			if (ri != null && ri.getResourceName() != null && ri.getResourceName().equalsIgnoreCase(name)
				&& ri.getResourceMIMETypeRef().toString().equalsIgnoreCase(String.valueOf(mt)))
				return ri;
		}
		return null;
	}

	/** Gives every folder and resource under dir a new id (after a copy). */
	private void renewIds(File dir) throws ResioXcp {
		Hashtable infos = readInfos(dir);
		for (Enumeration e = infos.elements(); e.hasMoreElements();)
			((ResourceInfo) e.nextElement()).setNewResourceId(new ObjectId());
		writeInfos(dir, infos);
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i].isDirectory())
				renewIds(list[i]);
	}

	private static Hashtable readInfos(File dir) throws ResioXcp {
		File f = new File(dir, INFO_FILE);
		if (!f.isFile())
			return new Hashtable();
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			return (Hashtable) in.readObject();
		} catch (Exception xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot read " + f + ": " + xcp, xcp);
		}
	}

	private static void writeInfos(File dir, Hashtable infos) throws ResioXcp {
		File tmp = new File(dir, INFO_FILE + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
			out.writeObject(infos);
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot write " + tmp + ": " + xcp, xcp);
		}
		move(tmp, new File(dir, INFO_FILE));
	}

	private static void move(File from, File to) throws ResioXcp {
		try {
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot move " + from + " to " + to + ": " + xcp, xcp);
		}
	}

	private static void copyTree(File from, File to) throws IOException {
		if (!from.isDirectory()) {
			Files.copy(from.toPath(), to.toPath());
			return;
		}
		to.mkdir();
		File[] list = from.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			copyTree(list[i], new File(to, list[i].getName()));
	}

	private static void deleteTree(File f) {
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			deleteTree(list[i]);
		f.delete();
	}

	private static boolean isInside(File f, File dir) {
		for (; f != null; f = f.getParentFile())
			if (f.equals(dir))
				return true;
		return false;
	}

	/** name in dir, or "name (2)", "name (3)" ... when that is taken. */
	private static File unique(File dir, String name) {
		File f = new File(dir, name);
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		for (int i = 2; f.exists(); i++)
			f = new File(dir, base + " (" + i + ")" + ext);
		return f;
	}

	/** A file name for a resource name: without the characters file systems refuse. */
	static String safeName(String name) {
		String s = name == null ? "" : name.replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "_").trim();
		while (s.startsWith("."))
			s = s.substring(1);
		return s.length() == 0 ? "untitled" : s;
	}

	private static String fileNameFor(ResourceInfo ri) {
		String fn = ri.getFilename();
		if (fn != null && fn.length() > 0)
			return safeName(new File(fn).getName());
		return safeName(ri.getResourceName());
	}

	private static void sortByName(Vector infos) {
		java.util.Collections.sort(infos, (a, b) -> String.valueOf(((ResourceInfo) a).getResourceName()).compareToIgnoreCase(String.valueOf(((ResourceInfo) b).getResourceName())));
	}

	/** A copy of the info as stored for this server and folder, for the callers. */
	private ResourceInfo out(ResourceInfo stored, ObjectId folderId) throws ResioXcp {
		ResourceInfo ri = copy(stored);
		ri.cacheServerId(_serverId);
		ri.cacheProjectId(folderId);
		return ri;
	}

	/** A deep copy of the saved data of an info (its transient values are left out). */
	static ResourceInfo copy(ResourceInfo ri) throws ResioXcp {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(ri);
			out.close();
			return (ResourceInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot copy the info of " + ri + ": " + xcp, xcp);
		}
	}

	static URL fileURL(File f) {
		try {
			return new URL("file", "", f.getAbsolutePath());
		} catch (MalformedURLException xcp) {
			throw new IllegalArgumentException(xcp);
		}
	}

	private static URL partURL(File f, String part) throws ResioXcp {
		try {
			return new URL("jar:" + f.toURI() + "!/" + part);
		} catch (MalformedURLException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "No URL for part " + part + " of " + f, xcp);
		}
	}
}
