package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to remove the control point _ctrlPt from the entity _ge.
 */
public class CMapRemoveEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt {
	private static final long serialVersionUID = 1L;

	public CMapRemoveEntityCtrlPtEvt() {
	}

	/**
	 * Adds nothing to its parent; the type alone asks for removal.
	 */
	public CMapRemoveEntityCtrlPtEvt(Module module) {
		super(module);
	}
}
