package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to set the text of a concept.
 */
public class CMapModifyConceptTextEvt extends CMapModifyEntityTextEvt {
	/**
	 * Adds nothing to CMapModifyEntityTextEvt, so the type marks the concept.
	 */
	private static final long serialVersionUID = 1L;

	public CMapModifyConceptTextEvt() {
	}

	public CMapModifyConceptTextEvt(Module module) {
		super(module);
	}
}
