package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is dragged on the map.
 */
public class CMapMouseDraggedEvt extends CMapMouseEvt {
	/**
	 * Extends CMapMouseEvt, not CMapDraggingEntityEvt, and carries the raw mouse event.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseDraggedEvt() {
	}

	public CMapMouseDraggedEvt(Module module) {
		super(module);
	}
}
