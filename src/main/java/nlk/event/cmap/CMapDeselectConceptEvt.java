package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to deselect the concept _ge.
 */
public class CMapDeselectConceptEvt extends CMapEntityEvt {
	/**
	 * A sibling of CMapDeselectEntityEvt, not a subclass of it.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeselectConceptEvt() {
	}

	public CMapDeselectConceptEvt(Module module) {
		super(module);
	}
}
