package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the concept _ge has been selected.
 */
public class CMapConceptSelectedEvt extends CMapEntitySelectedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type tells what happened.
	 */
	public CMapConceptSelectedEvt() {
	}

	public CMapConceptSelectedEvt(Module module) {
		super(module);
	}
}
