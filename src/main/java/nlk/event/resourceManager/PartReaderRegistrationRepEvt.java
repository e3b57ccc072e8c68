/*
 * Holds no data; its arrival alone answers a part reader registration, and it has no way to report
 * an error.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to PartReaderRegistrationEvt.
 */
public class PartReaderRegistrationRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public PartReaderRegistrationRepEvt() {
	}

	public PartReaderRegistrationRepEvt(Module module) {
		super(module);
	}
}
