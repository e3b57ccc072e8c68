package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to move the rollover focus to the entity _ge (null for none).
 */
public class CMapSetRolloverFocusEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapSetRolloverFocusEvt() {
	}

	/**
	 * Leaving _ge unset gives null, which clears the rollover focus.
	 */
	public CMapSetRolloverFocusEvt(Module module) {
		super(module);
	}
}
