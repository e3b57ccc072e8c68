package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ServerId;

/**
 * The reply to GetLocalServerIdEvt: the id of the local server.
 */
public class GetLocalServerIdRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when built by the no-argument or module-only constructor; only the last constructor
	 * sets it.
	 */
	public ServerId _serverId;

	public GetLocalServerIdRepEvt() {
	}

	public GetLocalServerIdRepEvt(Module module) {
		super(module);
	}

	public GetLocalServerIdRepEvt(Module module, ServerId serverId) {
		super(module);
		_serverId = serverId;
	}
}
