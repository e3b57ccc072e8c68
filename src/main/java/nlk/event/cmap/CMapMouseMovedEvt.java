package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is moved on the map.
 */
public class CMapMouseMovedEvt extends CMapMouseEvt {
	/**
	 * Base of the control-point mouse-moved event.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseMovedEvt() {
	}

	public CMapMouseMovedEvt(Module module) {
		super(module);
	}
}
