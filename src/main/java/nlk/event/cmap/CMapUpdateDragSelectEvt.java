package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse drags a rectangle selection to (_x,_y).
 */
public class CMapUpdateDragSelectEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Current corner of the drag, between the start and stop events.
	 */
	public int _x;
	public int _y;

	public CMapUpdateDragSelectEvt() {
	}

	public CMapUpdateDragSelectEvt(Module module) {
		super(module);
	}
}
