package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Posted to get the permissions the access list _projectAclInfo would give in a new folder of
 * _folderId. The ACL helper travels in the transaction object under "acl.xcp.helper".
 */
public class GetEffectivePermissionsForNewFolderEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ProjectAclInfo _projectAclInfo;
	public String _account;
	public String _password;
	/**
	 * Transient: the reporter does not survive serialization; the other fields are not transient.
	 */
	public transient ProgressReporter _progressReporter;

	public GetEffectivePermissionsForNewFolderEvt() {
	}

	/**
	 * Sets no field; _projectAclInfo and the ids stay null until assigned.
	 */
	public GetEffectivePermissionsForNewFolderEvt(Module module) {
		super(module);
	}
}
