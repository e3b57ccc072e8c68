package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to add the control point _ctrlPt at (_x,_y) to the entity _ge.
 */
public class CMapAddEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type marks an add.
	 */
	public CMapAddEntityCtrlPtEvt() {
	}

	public CMapAddEntityCtrlPtEvt(Module module) {
		super(module);
	}
}
