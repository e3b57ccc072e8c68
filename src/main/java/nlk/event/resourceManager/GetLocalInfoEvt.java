package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted to get the description of the My Cmaps root folder.
 */
public class GetLocalInfoEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public GetLocalInfoEvt() {
	}

	/**
	 * Carries no fields; the request is the event type itself.
	 */
	public GetLocalInfoEvt(Module module) {
		super(module);
	}
}
