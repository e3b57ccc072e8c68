package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to add a control point to the connection _ge at index _ctrlPt and location (_x,_y).
 */
public class CMapAddConnectionCtrlPtEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * An index among the control points. No constructor sets these three fields.
	 */
	public int _ctrlPt;
	public int _x;
	public int _y;

	public CMapAddConnectionCtrlPtEvt() {
	}

	public CMapAddConnectionCtrlPtEvt(Module module) {
		super(module);
	}
}
