package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when an end of the connection _ge has moved to the connection point _NodeConnectionPt of
 * its node.
 */
public class CMapConnectionCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtLocationModifiedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Set alongside the _ctrlPt, _x and _y inherited from CMapEntityCtrlPtModifiedEvt.
	 */
	public int _NodeConnectionPt;

	public CMapConnectionCtrlPtLocationModifiedEvt() {
	}

	public CMapConnectionCtrlPtLocationModifiedEvt(Module module) {
		super(module);
	}
}
