package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.resio.LockInfo;

/**
 * Posted to lock the resource _resourceId with a lock of the type _lockType. The ACL helper
 * travels in the transaction object under "acl.xcp.helper".
 */
public class GetResourceLockEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * Carried alongside _lockType; both are passed through as given.
	 */
	public LockInfo _lockInfo;
	public String _lockType;
	public String _account;
	public String _password;
	/**
	 * Transient: not serialized, so it is null after the event is read back from a stream.
	 */
	public transient ProgressReporter _progressReporter;

	public GetResourceLockEvt() {
	}

	public GetResourceLockEvt(Module module) {
		super(module);
	}
}
