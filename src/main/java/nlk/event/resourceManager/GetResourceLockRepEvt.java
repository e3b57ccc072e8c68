package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * The reply to GetResourceLockEvt: the lock taken, or _exception with the lock that is in the way.
 */
public class GetResourceLockRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public LockToken _lockToken;
	public LockInfo _lockInfo;
	public GenericXcp _exception;

	public GetResourceLockRepEvt() {
	}

	public GetResourceLockRepEvt(Module module) {
		super(module);
	}

	/**
	 * No blocking lock is known here, so getLockInfo returns null.
	 */
	public GetResourceLockRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}

	/**
	 * For a refused lock: lockInfo is the lock that is in the way.
	 */
	public GetResourceLockRepEvt(Module module, GenericXcp exception, LockInfo lockInfo) {
		super(module);
		_exception = exception;
		_lockInfo = lockInfo;
	}

	public GetResourceLockRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
		// Taken from the token so getLockInfo answers on success too; a null token gives null
		// rather than a NullPointerException.
		_lockInfo = lockToken == null ? null : lockToken.getLockInfo();
	}

	public LockToken getLockToken() {
		return _lockToken;
	}

	/** The lock taken, or else the lock that prevented it. */
	public LockInfo getLockInfo() {
		return _lockInfo;
	}
}
