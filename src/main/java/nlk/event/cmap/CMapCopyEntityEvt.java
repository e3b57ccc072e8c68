package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to copy the entity _ge to the clipboard.
 */
public class CMapCopyEntityEvt extends CMapEntityEvt {
	/**
	 * _ge is inherited and stays null until the poster sets it.
	 */
	private static final long serialVersionUID = 1L;

	public CMapCopyEntityEvt() {
	}

	public CMapCopyEntityEvt(Module module) {
		super(module);
	}
}
