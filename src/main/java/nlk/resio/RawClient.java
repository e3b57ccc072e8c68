package nlk.resio;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import core.util.ProgressReporter;

import nlk.acl.directory.SearchFilterInfo;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The client of the resource servers: every call names the server by id. Calls to My Cmaps,
 * the local store, are served by the PrivServer on its folder; remote servers cannot be
 * reached yet, so calls to them fail with a ResioXcp (code 25). My Cmaps has no accounts or
 * access lists: it accepts everyone, grants every permission and keeps its locks in memory.
 */
public class RawClient {
	private static RawClient _instance;

	private CMapSettings _settings;
	private ServerList _serverList;

	public RawClient(CMapSettings settings) {
		_settings = settings;
		_serverList = ServerList.init(settings);
		PrivServer.setWorkingDirectory(settings.getWorkingDirectory());
		_instance = this;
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

	private String clientId() {
		Object id = _settings.get(ServerList.CLIENT_ID_KEY);
		return id == null ? "" : id.toString();
	}

	// ------------------------------------------------------------------ folders

	public ResourceInfo getRootResourceInfo(ObjectId serverId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).getRootResourceInfo();
	}

	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, Vector inclusionList, Vector exclusionList, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).getFolderTOC(folderId, inclusionList, exclusionList);
	}

	public ResourceInfo createFolder(ObjectId serverId, ObjectId folderId, ResourceInfo ri, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		return local(serverId).createFolder(folderId, ri);
	}

	/** The resource, then its folders outwards, without the place; the folder id may be null. */
	public Vector getResourceInfoPathToResource(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper helper) throws ResioXcp {
		return local(serverId).getResourceInfoPathToResource(resourceId);
	}

	// ------------------------------------------------------------------ resources

	public ResourceReader getResourceReader(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String partName, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).getResourceReader(resourceId, partName);
	}

	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).getResourceInfo(resourceId);
	}

	public void setResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo ri, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		local(serverId).setResourceInfo(resourceId, ri);
	}

	public void deleteResourceFromFolder(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		local(serverId).deleteResource(resourceId);
	}

	/** The parts of a resource, name to MIME type. */
	public Hashtable getResourceParts(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
		return local(serverId).getResourceParts(resourceId);
	}

	public ResourceInfo copyResource(ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId, ResourceInfo dstResourceInfo, String dstAccount, String dstPassword, boolean overwrite, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		return local(srcServerId).copyResource(srcResourceId, dstFolderId, dstResourceInfo, overwrite);
	}

	public ResourceInfo moveResource(ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId, String dstAccount, String dstPassword, boolean overwrite, ACLXcpHelper helper, ProgressReporter pr, LogicalOperationInfo loi) throws ResioXcp {
		return local(srcServerId).moveResource(srcResourceId, dstFolderId, overwrite);
	}

	// ------------------------------------------------------------------ writing

	/** Starts writing a new resource; code 37, with the existing id, when the name is taken. */
	public WriteToken beginWritingResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, boolean savePrincipalPart, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).beginWritingResource(folderId, ri, savePrincipalPart);
	}

	public WriteToken beginReplacingResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, boolean savePrincipalPart, ObjectId resourceId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).beginReplacingResource(folderId, ri, savePrincipalPart, resourceId);
	}

	public ResourceInfo doneWritingResource(ObjectId serverId, WriteToken token, Hashtable partsToDelete, LogicalOperationInfo loi) throws ResioXcp {
		return local(serverId).doneWritingResource(token, partsToDelete);
	}

	public ResourceInfo doneReplacingResource(ObjectId serverId, WriteToken token, Hashtable partsToDelete, LogicalOperationInfo loi) throws ResioXcp {
		return local(serverId).doneWritingResource(token, partsToDelete);
	}

	// ------------------------------------------------------------------ locks and messages

	public LockToken getResourceLock(ObjectId serverId, ObjectId folderId, ObjectId resourceId, long timeLimit, LockInfo lockInfo, String account, String password, String lockType, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		return local(serverId).getResourceLock(resourceId, timeLimit, clientId());
	}

	/** Writes a new, empty resource and locks it. */
	public LockToken createResourceAndGetLock(ObjectId serverId, ObjectId folderId, ResourceInfo ri, LockInfo lockInfo, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		PrivServer ps = local(serverId);
		ResourceInfo created = ps.doneWritingResource(ps.beginWritingResource(folderId, ri, true), null);
		return ps.getResourceLock(created.getResourceId(), 60L * 60 * 1000, clientId());
	}

	public void releaseResourceLock(ObjectId serverId, LockToken token, ProgressReporter pr) throws ResioXcp {
		local(serverId).releaseResourceLock(token);
	}

	public void transferResourceLock(ObjectId serverId, LockToken token, String newClientId) throws ResioXcp {
		local(serverId).transferResourceLock(token, newClientId);
	}

	/** The events a server has for this client; My Cmaps never has any. */
	public Vector pollForMessages(ObjectId serverId, ProgressReporter pr) throws ResioXcp {
		local(serverId);
		return new Vector();
	}

	// ------------------------------------------------------------------ accounts and access

	public Principal authenticateUser(ObjectId serverId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public Principal getPrincipal(ObjectId serverId, String name, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public Enumeration getPrincipals(ObjectId serverId, String searchFilter, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public SearchFilterInfo getSearchFilterInfo(ObjectId serverId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public Hashtable requestPasswordsViaEmail(ObjectId serverId, ObjectId folderId, String accountManagerInfo, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	/** The access list a new folder gets: in My Cmaps an empty one (everyone may do everything). */
	public ProjectAclInfo getDefaultProjectAclInfo(ObjectId serverId, ObjectId folderId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		local(serverId);
		return new ProjectAclInfo();
	}

	public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public void setProjectAclInfo(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public ServiceResponse getProjectACL(ObjectId serverId, ObjectId folderId, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	public void setProjectACL(ObjectId serverId, ObjectId folderId, ProjectACL acl, String account, String password, ACLXcpHelper helper, Vector accountPasswords, ProgressReporter pr) throws ResioXcp {
		throw noAccounts(serverId);
	}

	/** In My Cmaps everyone may read, write and administer. */
	public EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		local(serverId);
		return new EffectivePermissions(true, true, true);
	}

	public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account, String password, ACLXcpHelper helper, ProgressReporter pr) throws ResioXcp {
		local(serverId);
		return new EffectivePermissions(true, true, true);
	}

	/** Accounts and access lists are kept by servers only. */
	private ResioXcp noAccounts(ObjectId serverId) throws ResioXcp {
		local(serverId);
		return new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "My Cmaps keeps no accounts or access lists");
	}
}
