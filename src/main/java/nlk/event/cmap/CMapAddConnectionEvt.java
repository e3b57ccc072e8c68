package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to add the connection in _ge to the map.
 */
public class CMapAddConnectionEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type marks the request.
	 */
	public CMapAddConnectionEvt() {
	}

	public CMapAddConnectionEvt(Module module) {
		super(module);
	}
}
