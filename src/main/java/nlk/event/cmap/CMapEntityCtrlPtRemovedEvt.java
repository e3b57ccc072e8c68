package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a control point has been removed from the entity _ge.
 */
public class CMapEntityCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt {
	/**
	 * Reuses the _ctrlPt, _x and _y fields of its parent.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityCtrlPtRemovedEvt() {
	}

	public CMapEntityCtrlPtRemovedEvt(Module module) {
		super(module);
	}
}
