package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to deselect the connection _ge.
 */
public class CMapDeselectConnectionEvt extends CMapEntityEvt {
	/**
	 * Extends CMapEntityEvt directly rather than CMapDeselectEntityEvt, like the concept variant.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeselectConnectionEvt() {
	}

	public CMapDeselectConnectionEvt(Module module) {
		super(module);
	}
}
