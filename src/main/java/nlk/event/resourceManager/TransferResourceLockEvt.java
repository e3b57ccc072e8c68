package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.resio.LockToken;

/**
 * Posted to hand the lock _lockToken over to the client _newClientId.
 */
public class TransferResourceLockEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public LockToken _lockToken;
	public String _newClientId;

	/**
	 * Both fields start null and are set by the sender.
	 */
	public TransferResourceLockEvt() {
	}

	public TransferResourceLockEvt(Module module) {
		super(module);
	}
}
