package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a dragged concept is dropped.
 */
public class CMapDroppedConceptEvt extends CMapDroppedEntityEvt {
	/**
	 * Inherits _geDropTarget and _mevt from CMapDroppedEntityEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDroppedConceptEvt() {
	}

	public CMapDroppedConceptEvt(Module module) {
		super(module);
	}
}
