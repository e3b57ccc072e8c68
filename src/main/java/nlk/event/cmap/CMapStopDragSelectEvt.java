package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse ends a rectangle selection at (_x,_y).
 */
public class CMapStopDragSelectEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * End corner; with the start corner it bounds the selection rectangle.
	 */
	public int _x;
	public int _y;

	public CMapStopDragSelectEvt() {
	}

	public CMapStopDragSelectEvt(Module module) {
		super(module);
	}
}
