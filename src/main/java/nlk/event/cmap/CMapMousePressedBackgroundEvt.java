package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is pressed on the map background on the map.
 */
public class CMapMousePressedBackgroundEvt extends CMapMousePressedEvt {
	/**
	 * The inherited _ge is null over the background, per CMapMouseEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMousePressedBackgroundEvt() {
	}

	public CMapMousePressedBackgroundEvt(Module module) {
		super(module);
	}
}
