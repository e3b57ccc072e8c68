package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the control point _ctrlPt of the entity _ge has changed; (_x,_y) is its location.
 */
public class CMapEntityCtrlPtModifiedEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * These are plain ints, so an unset point or location reads as zero.
	 */
	public int _ctrlPt;
	public int _x;
	public int _y;

	public CMapEntityCtrlPtModifiedEvt() {
	}

	public CMapEntityCtrlPtModifiedEvt(Module module) {
		super(module);
	}
}
