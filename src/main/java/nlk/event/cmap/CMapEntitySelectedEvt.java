package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the entity _ge has been selected.
 */
public class CMapEntitySelectedEvt extends CMapEntitySelectionEvt {
	/**
	 * Extends the selection base, so no undo events travel with it.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntitySelectedEvt() {
	}

	public CMapEntitySelectedEvt(Module module) {
		super(module);
	}
}
