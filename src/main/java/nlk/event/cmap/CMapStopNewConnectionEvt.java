package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when drawing a new connection from _ge ends; _iReason tells how (0 none made, 1
 * cancelled, 2 made).
 */
public class CMapStopNewConnectionEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 when unset, the same as the none-made reason.
	 */
	public int _iReason;

	public CMapStopNewConnectionEvt() {
	}

	public CMapStopNewConnectionEvt(Module module) {
		super(module);
	}
}
