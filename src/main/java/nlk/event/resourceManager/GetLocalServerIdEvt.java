package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted to get the id of the local server (My Cmaps).
 */
public class GetLocalServerIdEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public GetLocalServerIdEvt() {
	}

	/**
	 * No fields: the event type alone names the request.
	 */
	public GetLocalServerIdEvt(Module module) {
		super(module);
	}
}
