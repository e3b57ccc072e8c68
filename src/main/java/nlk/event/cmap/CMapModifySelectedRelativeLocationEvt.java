package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to move the selected entities by (_x,_y).
 */
public class CMapModifySelectedRelativeLocationEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Offsets for the selection, while the inherited _ge is not assigned here.
	 */
	public int _x;
	public int _y;

	public CMapModifySelectedRelativeLocationEvt() {
	}

	public CMapModifySelectedRelativeLocationEvt(Module module) {
		super(module);
	}
}
