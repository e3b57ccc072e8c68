package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.LockInfo;

/**
 * Posted to create the resource _resourceInfo in the folder _folderId and lock it at once. The ACL
 * helper travels in the transaction object under "acl.xcp.helper".
 */
public class CreateResourceAndGetLockEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	public LockInfo _lockInfo;
	public String _account;
	public String _password;
	/**
	 * Transient, so a serialized copy arrives with no reporter.
	 */
	public transient ProgressReporter _progressReporter;

	public CreateResourceAndGetLockEvt() {
	}

	/**
	 * Sets no field; the target, resource description and lock information must be assigned.
	 */
	public CreateResourceAndGetLockEvt(Module module) {
		super(module);
	}
}
