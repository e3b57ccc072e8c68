package nlk.event.bigChanges;

import core.base.Module;

/**
 * Posted when the concepts with the most outgoing links have changed.
 */
public class CMapMostOutLinksConceptChangedEvt extends CMapBigChangeEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; the concepts are in _vectorOfConcepts.
	 */
	public CMapMostOutLinksConceptChangedEvt() {
	}

	public CMapMostOutLinksConceptChangedEvt(Module module) {
		super(module);
	}
}
