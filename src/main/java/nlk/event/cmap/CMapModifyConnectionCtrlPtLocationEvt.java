package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to move an end (_ctrlPt) of the connection _ge to the connection point _NodeConnectionPt
 * of its node.
 */
public class CMapModifyConnectionCtrlPtLocationEvt extends CMapModifyEntityCtrlPtLocationEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared again here because this class does not inherit it from the modified-event
	 * counterpart.
	 */
	public int _NodeConnectionPt;

	public CMapModifyConnectionCtrlPtLocationEvt() {
	}

	public CMapModifyConnectionCtrlPtLocationEvt(Module module) {
		super(module);
	}
}
