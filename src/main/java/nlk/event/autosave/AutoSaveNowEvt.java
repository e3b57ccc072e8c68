package nlk.event.autosave;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted when the open maps are to be saved automatically now.
 */
public class AutoSaveNowEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries nothing but its type. This form sets no module.
	 */
	public AutoSaveNowEvt() {
	}

	public AutoSaveNowEvt(Module module) {
		super(module);
	}
}
