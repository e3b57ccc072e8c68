package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a control point of the entity _ge has been moved.
 */
public class CMapEntityCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt {
	/**
	 * The new location is in the inherited _x and _y.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityCtrlPtLocationModifiedEvt() {
	}

	public CMapEntityCtrlPtLocationModifiedEvt(Module module) {
		super(module);
	}
}
