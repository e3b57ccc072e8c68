package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;

/**
 * Posted while the entity _ge is dragged with the mouse.
 */
public class CMapDraggingEntityEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the mouse event behind this drag step and is null until set.
	 */
	public MouseEvent _mevt;

	public CMapDraggingEntityEvt() {
	}

	public CMapDraggingEntityEvt(Module module) {
		super(module);
	}
}
