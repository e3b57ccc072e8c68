package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is pressed on the map.
 */
public class CMapMousePressedEvt extends CMapMouseEvt {
	/**
	 * Base of the background, control-point and mini-bar press events.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMousePressedEvt() {
	}

	public CMapMousePressedEvt(Module module) {
		super(module);
	}
}
