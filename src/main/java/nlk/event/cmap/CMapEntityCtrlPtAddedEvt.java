package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a control point has been added to the entity _ge.
 */
public class CMapEntityCtrlPtAddedEvt extends CMapEntityCtrlPtModifiedEvt {
	/**
	 * _ctrlPt, _x and _y come from CMapEntityCtrlPtModifiedEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityCtrlPtAddedEvt() {
	}

	public CMapEntityCtrlPtAddedEvt(Module module) {
		super(module);
	}
}
