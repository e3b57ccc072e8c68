package nlk.resio;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerListManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The client of the resource servers: every call names the server by id. Calls to My Cmaps,
 * the local store, are served by the PrivServer on its folder; My Cmaps has no accounts or
 * access lists: it accepts everyone, grants every permission and keeps its locks in memory.
 * Calls to a remote server (a place of the ServerList) go as RemoteCalls over a socket to its
 * host and port; code 25 when it cannot be reached. A server that refuses the account (code
 * 57) is asked again with the account it accepted last, or, unless the ACLXcpHelper says not
 * to, with one the user is asked for; accepted accounts are remembered per server. Resources
 * read from a server are copied to the scratch folder, so their readers have file URLs.
 */
public class RawClient {
	private static RawClient _instance;

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 120000;
	/** The classes a server's reply may carry: the program's own and the JDK's they hold; no others are read. */
	private static final ObjectInputFilter REPLY_FILTER = ObjectInputFilter.Config.createFilter("nlk.**;core.**;edu.uwf.**;java.lang.*;java.util.*;java.io.*;!*");

	private CMapSettings _settings;
	private ServerList _serverList;
	private Hashtable _accounts = new Hashtable();	// server id -> AccountPassword accepted

	public RawClient(CMapSettings settings) {
		_settings = settings;
		_serverList = ServerList.init(settings);
		PrivServer.setWorkingDirectory(settings.getWorkingDirectory());
		readRememberedAccounts();
		_instance = this;
		ServerListManager.getInstance().refreshAll();
	}

	/** The client made last. */
	public static RawClient getInstance() {
		return _instance;
	}

	/** The store when serverId is My Cmaps; code 25 for any other server. */
	private PrivServer local(ObjectId serverId) throws ResioXcp {
		ObjectId localId = _serverList.getLocalServerIdOrNull();
		if (serverId == null || !serverId.equals(localId))
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "The server " + serverId + " cannot be reached");
		PrivServer ps = PrivServer.getPrivServer();
		ps.setRootDirectory(_serverList.getRootDirectory(), localId);
		return ps;
	}

	private boolean isLocal(ObjectId serverId) {
		return serverId != null && serverId.equals(_serverList.getLocalServerIdOrNull());
	}

	private String clientId() {
		Object id = _settings.get(ServerList.CLIENT_ID_KEY);
		return id == null ? "" : id.toString();
	}

	// ------------------------------------------------------------------ folders

	public ResourceInfo getRootResourceInfo(ObjectId serverId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (ResourceInfo) remote(serverId, null, "getRootResourceInfo", new Object[0], account, password, helper);
		return local(serverId).getRootResourceInfo();
	}

	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, Vector inclusionList, Vector exclusionList, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (Vector) remote(serverId, folderId, "getFolderTOC", new Object[] { folderId, inclusionList, exclusionList }, account, password, helper);
		return local(serverId).getFolderTOC(folderId, inclusionList, exclusionList);
	}

	public ResourceInfo createFolder(ObjectId serverId, ObjectId folderId, ResourceInfo ri, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		if (!isLocal(serverId))
			return (ResourceInfo) remote(serverId, folderId, "createFolder", new Object[] { folderId, ri, pai }, account, password, helper);
		return local(serverId).createFolder(folderId, ri);
	}

	/** The resource, then its folders outwards, without the place; the folder id may be null. */
	public Vector getResourceInfoPathToResource(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper helper) throws ResioXcp {
		if (!isLocal(serverId))
			return (Vector) remote(serverId, folderId, "getResourceInfoPathToResource", new Object[] { resourceId }, account, password, helper);
		return local(serverId).getResourceInfoPathToResource(resourceId);
	}

	// ------------------------------------------------------------------ resources

	public ResourceReader getResourceReader(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String partName, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return remoteReader(serverId, folderId, resourceId, partName, account, password, helper);
		return local(serverId).getResourceReader(resourceId, partName);
	}

	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (ResourceInfo) remote(serverId, folderId, "getResourceInfo", new Object[] { resourceId }, account, password, helper);
		return local(serverId).getResourceInfo(resourceId);
	}

	public void setResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo ri, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			remote(serverId, folderId, "setResourceInfo", new Object[] { resourceId, ri }, account, password, helper);
		else
			local(serverId).setResourceInfo(resourceId, ri);
	}

	public void deleteResourceFromFolder(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		if (!isLocal(serverId))
			remote(serverId, folderId, "deleteResource", new Object[] { resourceId }, account, password, helper);
		else
			local(serverId).deleteResource(resourceId);
	}

	/** The parts of a resource, name to MIME type. */
	public Hashtable getResourceParts(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
		if (!isLocal(serverId))
			return (Hashtable) remote(serverId, null, "getResourceParts", new Object[] { resourceId }, "guest", "guest", null);
		return local(serverId).getResourceParts(resourceId);
	}

	public ResourceInfo copyResource(ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId, ResourceInfo dstResourceInfo, String dstAccount, String dstPassword, boolean overwrite, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		if (!isLocal(srcServerId))
			return (ResourceInfo) remote(srcServerId, dstFolderId, "copyResource", new Object[] { srcResourceId, dstFolderId, dstResourceInfo, Boolean.valueOf(overwrite) }, dstAccount, dstPassword, helper);
		return local(srcServerId).copyResource(srcResourceId, dstFolderId, dstResourceInfo, overwrite);
	}

	public ResourceInfo moveResource(ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId, String dstAccount, String dstPassword, boolean overwrite, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		if (!isLocal(srcServerId))
			return (ResourceInfo) remote(srcServerId, dstFolderId, "moveResource", new Object[] { srcResourceId, dstFolderId, Boolean.valueOf(overwrite) }, dstAccount, dstPassword, helper);
		return local(srcServerId).moveResource(srcResourceId, dstFolderId, overwrite);
	}

	// ------------------------------------------------------------------ writing

	/** Starts writing a new resource; code 37, with the existing id, when the name is taken. */
	public WriteToken beginWritingResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, boolean savePrincipalPart, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId)) {
			remote(serverId, folderId, "checkWritingResource", new Object[] { folderId, ri, null }, account, password, helper);
			return new WriteToken(serverId, folderId, ri, null, savePrincipalPart);
		}
		return local(serverId).beginWritingResource(folderId, ri, savePrincipalPart);
	}

	public WriteToken beginReplacingResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, boolean savePrincipalPart, ObjectId resourceId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId)) {
			remote(serverId, folderId, "checkWritingResource", new Object[] { folderId, ri, resourceId }, account, password, helper);
			ri.setNewResourceId(resourceId);
			return new WriteToken(serverId, folderId, ri, resourceId, savePrincipalPart);
		}
		return local(serverId).beginReplacingResource(folderId, ri, savePrincipalPart, resourceId);
	}

	public ResourceInfo doneWritingResource(ObjectId serverId, WriteToken token, Hashtable partsToDelete, LogicalOperationInfo loi) throws ResioXcp {
		if (!isLocal(serverId))
			return remoteWrite(serverId, token, partsToDelete);
		return local(serverId).doneWritingResource(token, partsToDelete);
	}

	public ResourceInfo doneReplacingResource(ObjectId serverId, WriteToken token, Hashtable partsToDelete, LogicalOperationInfo loi) throws ResioXcp {
		if (!isLocal(serverId))
			return remoteWrite(serverId, token, partsToDelete);
		return local(serverId).doneWritingResource(token, partsToDelete);
	}

	// ------------------------------------------------------------------ locks and messages

	public LockToken getResourceLock(ObjectId serverId, ObjectId folderId, ObjectId resourceId, long timeLimit, LockInfo lockInfo, String account, String password, String lockType, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (LockToken) remote(serverId, folderId, "getResourceLock", new Object[] { resourceId, Long.valueOf(timeLimit), lockType }, account, password, helper);
		return local(serverId).getResourceLock(resourceId, timeLimit, clientId());
	}

	/** Writes a new, empty resource and locks it. */
	public LockToken createResourceAndGetLock(ObjectId serverId, ObjectId folderId, ResourceInfo ri, LockInfo lockInfo, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (LockToken) remote(serverId, folderId, "createResourceAndGetLock", new Object[] { folderId, ri }, account, password, helper);
		PrivServer ps = local(serverId);
		ResourceInfo created = ps.doneWritingResource(ps.beginWritingResource(folderId, ri, true), null);
		return ps.getResourceLock(created.getResourceId(), 60L * 60 * 1000, clientId());
	}

	public void releaseResourceLock(ObjectId serverId, LockToken token, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			remote(serverId, null, "releaseResourceLock", new Object[] { token }, "guest", "guest", null);
		else
			local(serverId).releaseResourceLock(token);
	}

	public void transferResourceLock(ObjectId serverId, LockToken token, String newClientId) throws ResioXcp {
		if (!isLocal(serverId))
			remote(serverId, null, "transferResourceLock", new Object[] { token, newClientId }, "guest", "guest", null);
		else
			local(serverId).transferResourceLock(token, newClientId);
	}

	/** The events a server has for this client; My Cmaps never has any. */
	public Vector pollForMessages(ObjectId serverId, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (Vector) remote(serverId, null, "pollForMessages", new Object[0], "guest", "guest", new ACLXcpHelper(false));
		local(serverId);
		return new Vector();
	}

	// ------------------------------------------------------------------ accounts and access

	/** The server's principal of account, if the password is right (else code 57). */
	public Principal authenticateUser(ObjectId serverId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		Principal p = (Principal) send(serverId, new RemoteCall("authenticateUser", new Object[0], account, password, clientId()));
		remember(serverId, account, password);
		return p;
	}

	public Principal getPrincipal(ObjectId serverId, String name, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		return (Principal) remote(serverId, null, "getPrincipal", new Object[] { name }, account, password, helper);
	}

	public Enumeration getPrincipals(ObjectId serverId, String searchFilter, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		return ((Vector) remote(serverId, null, "getPrincipals", new Object[] { searchFilter }, account, password, helper)).elements();
	}

	public SearchFilterInfo getSearchFilterInfo(ObjectId serverId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		return (SearchFilterInfo) remote(serverId, null, "getSearchFilterInfo", new Object[0], account, password, helper);
	}

	/** The server mails the accounts of the folder that the account manager manages; returns them, account to e-mail address. */
	public Hashtable requestPasswordsViaEmail(ObjectId serverId, ObjectId folderId, String accountManagerInfo, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		return (Hashtable) remote(serverId, folderId, "requestPasswordsViaEmail", new Object[] { folderId, accountManagerInfo }, account, password, helper);
	}

	/** The access list a new folder gets: in My Cmaps an empty one (everyone may do everything). */
	public ProjectAclInfo getDefaultProjectAclInfo(ObjectId serverId, ObjectId folderId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (ProjectAclInfo) remote(serverId, folderId, "getDefaultProjectAclInfo", new Object[] { folderId }, account, password, helper);
		local(serverId);
		return new ProjectAclInfo();
	}

	public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		return (ProjectAclInfo) remote(serverId, folderId, "getProjectAclInfo", new Object[] { folderId }, account, password, helper);
	}

	public void setProjectAclInfo(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		remote(serverId, folderId, "setProjectAclInfo", new Object[] { folderId, pai }, account, password, helper);
	}

	public ServiceResponse getProjectACL(ObjectId serverId, ObjectId folderId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		return (ServiceResponse) remote(serverId, folderId, "getProjectACL", new Object[] { folderId }, account, password, helper);
	}

	/** Sets the folder's access list; accountPasswords (AccountPasswords) are accounts the server makes for it. */
	public void setProjectACL(ObjectId serverId, ObjectId folderId, ProjectACL acl, String account, String password, ACLXcpHelper helper, Vector accountPasswords, ProgressReporter pr) throws ResioXcp {
		if (isLocal(serverId))
			throw noAccounts(serverId);
		remote(serverId, folderId, "setProjectACL", new Object[] { folderId, acl, accountPasswords }, account, password, helper);
	}

	/** In My Cmaps everyone may read, write and administer. */
	public EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (EffectivePermissions) remote(serverId, folderId, "getEffectivePermissions", new Object[] { folderId, Boolean.FALSE }, account, password, helper);
		local(serverId);
		return new EffectivePermissions(true, true, true);
	}

	public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		if (!isLocal(serverId))
			return (EffectivePermissions) remote(serverId, folderId, "getEffectivePermissions", new Object[] { folderId, Boolean.TRUE }, account, password, helper);
		local(serverId);
		return new EffectivePermissions(true, true, true);
	}

	/** Accounts and access lists are kept by servers only. */
	private ResioXcp noAccounts(ObjectId serverId) throws ResioXcp {
		local(serverId);
		return new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "My Cmaps keeps no accounts or access lists");
	}

	// ------------------------------------------------------------------ services

	/**
	 * Sends a service request to the server that offers the service and returns its reply; the
	 * account is the one the server accepted last (the user is asked when it refuses).
	 */
	public ServiceRequestRepEvt sendServiceRequest(ObjectId serverId, String serviceName, ServiceRequestEvt evt) throws ResioXcp {
		if (isLocal(serverId))
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "My Cmaps offers no service " + serviceName);
		return (ServiceRequestRepEvt) remote(serverId, null, "serviceRequest", new Object[] { serviceName, evt }, "guest", "guest", null);
	}

	/** Asks a server at host and port who it is: its ServerInfo (id, name, web port, authentication modes). */
	public static ServerInfo getServerInfo(String host, int port, String type) throws ResioXcp {
		ServerInfo asked = new ServerInfo(host, port, type);
		return (ServerInfo) send(asked, new RemoteCall("getServerInfo", new Object[] { host, Integer.valueOf(port), type }, "guest", "guest", ""));
	}

	// ------------------------------------------------------------------ the remote calls

	/**
	 * Calls a remote server. When it refuses the account (code 57), the call is made again with
	 * the account it accepted last, then, if the helper allows, with one the user gives, until
	 * the server accepts or the user gives up.
	 */
	private Object remote(ObjectId serverId, ObjectId folderId, String method, Object[] args, String account, String password, ACLXcpHelper helper) throws ResioXcp {
		AccountPassword known = (AccountPassword) _accounts.get(serverId);
		if (known != null && (account == null || account.equals("guest"))) {
			account = known._account;
			password = known._password;
		}
		boolean asked = false;
		while (true) {
			try {
				Object value = send(serverId, new RemoteCall(method, args, account, password, clientId()));
				if (asked)
					remember(serverId, account, password);
				return value;
			} catch (ResioXcp xcp) {
				if (xcp.getCode() != ResioXcp.BAD_LOGIN || !mayPrompt(helper))
					throw xcp;
				AccountPassword ap = BasicMod.promptForAccountPassword(helper != null ? helper : new ACLXcpHelper(xcp.getErrMsg()), serverId, folderId, account, asked);
				if (ap == null)
					throw xcp;
				account = ap._account;
				password = ap._password;
				asked = true;
			}
		}
	}

	private static boolean mayPrompt(ACLXcpHelper helper) {
		return (helper == null || helper.shouldPrompt()) && !GraphicsEnvironment.isHeadless();
	}

	private Object send(ObjectId serverId, RemoteCall call) throws ResioXcp {
		ServerInfo si = _serverList.getServerInfo(serverId);
		if (si == null)
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "No place is known with the server id " + serverId);
		return send(si, call);
	}

	/** One call over a socket to the server: the value it answers, or the exception it threw. */
	private static Object send(ServerInfo si, RemoteCall call) throws ResioXcp {
		Object reply;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(si.getHostName(), si.getPortNumber()), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeObject(call);
			out.flush();
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			in.setObjectInputFilter(REPLY_FILTER);
			reply = in.readObject();
		} catch (IOException | ClassNotFoundException xcp) {
			throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "The server " + si.getHostName() + ":" + si.getPortNumber() + " cannot be reached: " + xcp, xcp);
		}
		if (reply instanceof Throwable)
			throw ResioXcp.convertToResio((Throwable) reply);
		return reply;
	}

	/** Sends what was written to a WriteToken, with the parts to delete, in one call. */
	private ResourceInfo remoteWrite(ObjectId serverId, WriteToken token, Hashtable partsToDelete) throws ResioXcp {
		Object[] args = { token._folderId, token._resourceInfo, token._replacedId, Boolean.valueOf(token._savePrincipalPart), token._data, token._mimeTypes, partsToDelete };
		return (ResourceInfo) remote(serverId, token._folderId, "writeResource", args, "guest", "guest", null);
	}

	/**
	 * A reader of a remote resource (or of one part): the server sends the stored file, which is
	 * kept under the scratch folder; a .cmap ZIP's other parts get readers of their own.
	 */
	private ResourceReader remoteReader(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String part, String account, String password, ACLXcpHelper helper) throws ResioXcp {
		Object[] got = (Object[]) remote(serverId, folderId, "getResourceData", new Object[] { resourceId }, account, password, helper);
		ResourceInfo ri = (ResourceInfo) got[0];
		File dir = new File(WriteInfo.getRootScratchDirectory(), PrivServer.safeName(serverId.toString()) + File.separator + PrivServer.safeName(resourceId.toString()));
		dir.mkdirs();
		File f = new File(dir, PrivServer.safeName((String) got[1]));
		try (OutputStream out = new FileOutputStream(f)) {
			out.write((byte[]) got[2]);
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot keep " + f + ": " + xcp, xcp);
		}
		Hashtable parts = PrivServer.getPrivServer().getPartNamesAndMIMETypes(f.getPath());
		if (part == null || part.length() == 0 || (part.equals(PrivServer.PRINCIPAL_PART) && parts.isEmpty())) {
			ResourceReader rr = new ResourceReader(ri, PrivServer.fileURL(f), f.length());
			Hashtable secondary = new Hashtable();
			if (!parts.isEmpty()) {
				try (ZipFile zip = new ZipFile(f)) {
					for (Enumeration e = parts.keys(); e.hasMoreElements();) {
						String name = (String) e.nextElement();
						if (!name.equals(PrivServer.PRINCIPAL_PART))
							secondary.put(name, new ResourceReader(ri, partURL(f, name), zip.getEntry(name).getSize()));
					}
				} catch (IOException xcp) {
					throw new ResioXcp(ResioXcp.IO_ERROR, "Cannot read " + f + ": " + xcp, xcp);
				}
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

	private static URL partURL(File f, String part) throws ResioXcp {
		try {
			return new URL("jar:" + f.toURI() + "!/" + part);
		} catch (MalformedURLException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, "No URL for part " + part + " of " + f, xcp);
		}
	}

	// ------------------------------------------------------------------ accounts remembered

	/** Remembers the account a server accepted, also in the working folder for the next start. */
	private void remember(ObjectId serverId, String account, String password) {
		if (account == null || account.equals("guest"))
			return;
		_accounts.put(serverId, new AccountPassword(account, password));
		try {
			XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).addPrincipal(account, password, serverId);
		} catch (IOException xcp) {
			System.err.println("RawClient: cannot remember the account: " + xcp);
		}
	}

	/** The accounts servers accepted before, from principals.xml of the working folder. */
	private void readRememberedAccounts() {
		File f = new File(_settings.getWorkingDirectory(), "principals.xml");
		if (!f.isFile())
			return;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			props.loadFromXML(in);
		} catch (IOException xcp) {
			System.err.println("RawClient: cannot read " + f + ": " + xcp);
			return;
		}
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.endsWith(".account")) {
				String sid = key.substring(0, key.length() - ".account".length());
				_accounts.put(new ObjectId(sid), new AccountPassword(props.getProperty(key), props.getProperty(sid + ".password", "")));
			}
		}
	}
}
