/*
 * Answers a lock request with either the LockToken taken or the GenericXcp raised.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.resio.LockToken;

/**
 * The reply to LockResourceEvt: the lock taken, or _exception.
 */
public class LockResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public LockToken _lockToken;
	public GenericXcp _exception;

	public LockResourceRepEvt() {
	}

	public LockResourceRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null, so a receiver can tell the outcome by testing it.
	 */
	public LockResourceRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
	}

	/**
	 * Failure path: _lockToken stays null.
	 */
	public LockResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
