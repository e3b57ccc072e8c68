package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the proposition _prop has been added to the map.
 */
public class CMapPropositionAddedEvt extends CMapPropositionEvt {
	private static final long serialVersionUID = 1L;

	public CMapPropositionAddedEvt() {
	}

	/**
	 * Carries no fields of its own; _prop comes from CMapPropositionEvt.
	 */
	public CMapPropositionAddedEvt(Module module) {
		super(module);
	}
}
