package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the text of the concept _ge has changed.
 */
public class CMapConceptTextModifiedEvt extends CMapEntityTextModifiedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type tells what changed.
	 */
	public CMapConceptTextModifiedEvt() {
	}

	public CMapConceptTextModifiedEvt(Module module) {
		super(module);
	}
}
