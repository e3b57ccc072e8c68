package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted to get the names of the folders that hold the resource _resourceId, innermost first and
 * the server name last; with _includeResourceName the resource name comes first. The ACL helper
 * travels in the transaction object under "acl.xcp.helper".
 */
public class GetFolderPathToResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	/**
	 * Neither the six-argument constructor nor the Module-only one sets this; only the
	 * seven-argument form does.
	 */
	public boolean _includeResourceName;

	public GetFolderPathToResourceEvt() {
	}

	public GetFolderPathToResourceEvt(Module module) {
		super(module);
	}

	/**
	 * Leaves _includeResourceName false, so the path starts with the innermost folder, not the
	 * resource name.
	 */
	public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
	}

	/**
	 * Same as the six-argument form plus the flag; true puts the resource name first.
	 */
	public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, boolean includeResourceName) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_includeResourceName = includeResourceName;
	}
}
