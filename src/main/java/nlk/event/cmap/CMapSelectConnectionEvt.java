package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select the connection _ge.
 */
public class CMapSelectConnectionEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectConnectionEvt() {
	}

	/**
	 * Same shape as the other select events; only the class differs.
	 */
	public CMapSelectConnectionEvt(Module module) {
		super(module);
	}
}
