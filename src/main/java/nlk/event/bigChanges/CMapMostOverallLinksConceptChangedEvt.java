package nlk.event.bigChanges;

import core.base.Module;

/**
 * Posted when the concepts with the most links overall have changed.
 */
public class CMapMostOverallLinksConceptChangedEvt extends CMapBigChangeEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; the concepts are in _vectorOfConcepts.
	 */
	public CMapMostOverallLinksConceptChangedEvt() {
	}

	public CMapMostOverallLinksConceptChangedEvt(Module module) {
		super(module);
	}
}
