package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is released on the map.
 */
public class CMapMouseReleasedEvt extends CMapMouseEvt {
	/**
	 * Carries only the _mevt and _ge inherited from CMapMouseEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseReleasedEvt() {
	}

	public CMapMouseReleasedEvt(Module module) {
		super(module);
	}
}
