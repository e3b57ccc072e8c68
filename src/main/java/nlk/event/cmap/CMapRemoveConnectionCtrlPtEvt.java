package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to remove the control point _ctrlPt of the connection _ge.
 */
public class CMapRemoveConnectionCtrlPtEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0, like _x and _y, when the poster does not set it.
	 */
	public int _ctrlPt;
	public int _x;
	public int _y;

	public CMapRemoveConnectionCtrlPtEvt() {
	}

	public CMapRemoveConnectionCtrlPtEvt(Module module) {
		super(module);
	}
}
