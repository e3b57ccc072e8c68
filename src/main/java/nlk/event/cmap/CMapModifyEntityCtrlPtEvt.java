package nlk.event.cmap;

import core.base.Module;

/**
 * A command on the control point _ctrlPt of the entity _ge, at (_x,_y).
 */
public class CMapModifyEntityCtrlPtEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * These are plain ints, so unset values read as zero.
	 */
	public int _ctrlPt;
	public int _x;
	public int _y;

	public CMapModifyEntityCtrlPtEvt() {
	}

	public CMapModifyEntityCtrlPtEvt(Module module) {
		super(module);
	}
}
