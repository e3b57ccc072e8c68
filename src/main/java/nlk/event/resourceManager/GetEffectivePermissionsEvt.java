package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Posted to get the permissions the access list _projectAclInfo gives in the folder _folderId. The
 * ACL helper travels in the transaction object under "acl.xcp.helper".
 */
public class GetEffectivePermissionsEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ProjectAclInfo _projectAclInfo;
	public String _account;
	public String _password;
	/**
	 * Transient, so a serialized copy arrives with no reporter.
	 */
	public transient ProgressReporter _progressReporter;

	public GetEffectivePermissionsEvt() {
	}

	/**
	 * Sets no field; the ids, access list and credentials stay null until assigned.
	 */
	public GetEffectivePermissionsEvt(Module module) {
		super(module);
	}
}
