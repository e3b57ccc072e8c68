package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted when the update interval of the discussion threads changes; _newUpdateTime is in minutes.
 */
public class ChangeUpdateTimeEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 when unset; nothing here rejects zero or negative values.
	 */
	public int _newUpdateTime;

	public ChangeUpdateTimeEvt() {
	}

	public ChangeUpdateTimeEvt(Module module) {
		super(module);
	}
}
