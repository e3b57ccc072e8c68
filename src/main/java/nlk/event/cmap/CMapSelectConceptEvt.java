package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select the concept _ge.
 */
public class CMapSelectConceptEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectConceptEvt() {
	}

	/**
	 * The concept is the inherited _ge, set after construction.
	 */
	public CMapSelectConceptEvt(Module module) {
		super(module);
	}
}
