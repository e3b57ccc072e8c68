package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted when the My Cmaps folder has been changed.
 */
public class RootDirectoryChangedEvt extends ModuleEvt {
	/**
	 * Has no fields; being posted is the whole message.
	 */
	private static final long serialVersionUID = 1L;

	public RootDirectoryChangedEvt() {
	}

	public RootDirectoryChangedEvt(Module module) {
		super(module);
	}
}
