package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is clicked on the map.
 */
public class CMapMouseClickedEvt extends CMapMouseEvt {
	/**
	 * _mevt and _ge are inherited from CMapMouseEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseClickedEvt() {
	}

	public CMapMouseClickedEvt(Module module) {
		super(module);
	}
}
