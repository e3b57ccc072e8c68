/*
 * Reports the outcome of releasing a lock. Unlike the other replies, the failure constructor keeps
 * the LockToken beside the exception, so a receiver learns which lock the failed reply concerns.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.resio.LockToken;

/**
 * The reply to ReleaseResourceLockEvt: the lock released, or _exception.
 */
public class ReleaseResourceLockRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public LockToken _lockToken;
	public GenericXcp _exception;

	public ReleaseResourceLockRepEvt() {
	}

	public ReleaseResourceLockRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success leaves _exception null.
	 */
	public ReleaseResourceLockRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
	}

	public ReleaseResourceLockRepEvt(Module module, GenericXcp exception, LockToken lockToken) {
		super(module);
		_exception = exception;
		_lockToken = lockToken;
	}
}
