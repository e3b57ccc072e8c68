package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to copy the selected entities to the clipboard.
 */
public class CMapCopySelectedEvt extends CMapEvt {
	/**
	 * Extends CMapEvt, not CMapEntityEvt, so it has no _ge field.
	 */
	private static final long serialVersionUID = 1L;

	public CMapCopySelectedEvt() {
	}

	public CMapCopySelectedEvt(Module module) {
		super(module);
	}
}
