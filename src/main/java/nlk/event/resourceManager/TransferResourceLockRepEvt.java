/*
 * Carries only a possible failure: a null _exception, as the first two constructors leave it,
 * means the lock handover reported no error.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;

/**
 * The reply to TransferResourceLockEvt; _exception is set when it failed.
 */
public class TransferResourceLockRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public GenericXcp _exception;

	public TransferResourceLockRepEvt() {
	}

	public TransferResourceLockRepEvt(Module module) {
		super(module);
	}

	public TransferResourceLockRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
