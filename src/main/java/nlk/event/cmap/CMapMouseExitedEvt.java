package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is exited on the map.
 */
public class CMapMouseExitedEvt extends CMapMouseEvt {
	/**
	 * Carries only the _mevt and _ge inherited from CMapMouseEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseExitedEvt() {
	}

	public CMapMouseExitedEvt(Module module) {
		super(module);
	}
}
