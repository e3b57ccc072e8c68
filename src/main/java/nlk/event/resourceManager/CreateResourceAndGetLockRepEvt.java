package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * The reply to CreateResourceAndGetLockEvt: the lock of the new resource, or _exception with the
 * lock that is in the way.
 */
public class CreateResourceAndGetLockRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public LockToken _lockToken;
	/**
	 * Only the three-argument constructor sets this, alongside _exception; a successful reply
	 * leaves it null.
	 */
	public LockInfo _lockInfo;
	public GenericXcp _exception;

	public CreateResourceAndGetLockRepEvt() {
	}

	public CreateResourceAndGetLockRepEvt(Module module) {
		super(module);
	}

	public CreateResourceAndGetLockRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
	}

	/**
	 * Failure with no lock in the way: _lockInfo and _lockToken both stay null.
	 */
	public CreateResourceAndGetLockRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}

	public CreateResourceAndGetLockRepEvt(Module module, GenericXcp exception, LockInfo lockInfo) {
		super(module);
		_exception = exception;
		_lockInfo = lockInfo;
	}
}
