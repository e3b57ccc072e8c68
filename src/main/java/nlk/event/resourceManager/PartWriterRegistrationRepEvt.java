/*
 * Carries no fields, so it only acknowledges a part writer registration and cannot report a
 * failure.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to PartWriterRegistrationEvt.
 */
public class PartWriterRegistrationRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public PartWriterRegistrationRepEvt() {
	}

	public PartWriterRegistrationRepEvt(Module module) {
		super(module);
	}
}
