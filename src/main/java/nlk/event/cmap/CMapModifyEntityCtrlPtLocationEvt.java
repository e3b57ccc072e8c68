package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to move the control point _ctrlPt of the entity _ge to (_x,_y).
 */
public class CMapModifyEntityCtrlPtLocationEvt extends CMapModifyEntityCtrlPtEvt {
	/**
	 * Uses the inherited _ctrlPt, _x and _y as the target location.
	 */
	private static final long serialVersionUID = 1L;

	public CMapModifyEntityCtrlPtLocationEvt() {
	}

	public CMapModifyEntityCtrlPtLocationEvt(Module module) {
		super(module);
	}
}
