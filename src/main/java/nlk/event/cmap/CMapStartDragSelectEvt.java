package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse starts a rectangle selection at (_x,_y).
 */
public class CMapStartDragSelectEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Start corner; the update and stop events carry the later corners.
	 */
	public int _x;
	public int _y;

	public CMapStartDragSelectEvt() {
	}

	public CMapStartDragSelectEvt(Module module) {
		super(module);
	}
}
