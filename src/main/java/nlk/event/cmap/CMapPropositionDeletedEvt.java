package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the proposition _prop has been removed from the map.
 */
public class CMapPropositionDeletedEvt extends CMapPropositionEvt {
	private static final long serialVersionUID = 1L;

	public CMapPropositionDeletedEvt() {
	}

	/**
	 * The removed proposition goes in the inherited _prop, set after construction.
	 */
	public CMapPropositionDeletedEvt(Module module) {
		super(module);
	}
}
