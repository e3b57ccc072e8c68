package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse moves over the control point _ctrlPt of the entity _ge.
 */
public class CMapMouseMovedConnectionCtrlPtEvt extends CMapMouseMovedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Plain int, so it reads as zero when unset.
	 */
	public int _ctrlPt;

	public CMapMouseMovedConnectionCtrlPtEvt() {
	}

	public CMapMouseMovedConnectionCtrlPtEvt(Module module) {
		super(module);
	}
}
