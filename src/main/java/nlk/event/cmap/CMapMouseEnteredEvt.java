package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is entered on the map.
 */
public class CMapMouseEnteredEvt extends CMapMouseEvt {
	/**
	 * Carries only the _mevt and _ge inherited from CMapMouseEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseEnteredEvt() {
	}

	public CMapMouseEnteredEvt(Module module) {
		super(module);
	}
}
