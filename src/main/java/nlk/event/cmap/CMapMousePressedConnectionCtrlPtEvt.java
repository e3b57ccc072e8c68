package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is pressed on the control point _ctrlPt of the connection _ge.
 */
public class CMapMousePressedConnectionCtrlPtEvt extends CMapMousePressedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Same name as in CMapMouseMovedConnectionCtrlPtEvt, but a separate field in another branch.
	 */
	public int _ctrlPt;

	public CMapMousePressedConnectionCtrlPtEvt() {
	}

	public CMapMousePressedConnectionCtrlPtEvt(Module module) {
		super(module);
	}
}
