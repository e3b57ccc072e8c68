package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted when the resource manager has started and can take requests.
 */
public class ResMngrReadyEvt extends ModuleEvt {
	/**
	 * Has no fields; being posted is the whole message.
	 */
	private static final long serialVersionUID = 1L;

	public ResMngrReadyEvt() {
	}

	public ResMngrReadyEvt(Module module) {
		super(module);
	}
}
