package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to move the entity _ge to (_x,_y).
 */
public class CMapModifyEntityLocationEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Absolute coordinates, unlike the offsets of the relative-location events.
	 */
	public int _x;
	public int _y;

	public CMapModifyEntityLocationEvt() {
	}

	public CMapModifyEntityLocationEvt(Module module) {
		super(module);
	}
}
