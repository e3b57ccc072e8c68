package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the entity _ge has been moved.
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityModifiedEvt {
	/**
	 * Carries no coordinates of its own, only _ge and the undo data.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityLocationModifiedEvt() {
	}

	public CMapEntityLocationModifiedEvt(Module module) {
		super(module);
	}
}
