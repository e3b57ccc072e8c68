package nlk.event.cmap;

import core.base.Module;

/**
 * Posted while a concept is dragged.
 */
public class CMapDraggingConceptEvt extends CMapDraggingEntityEvt {
	/**
	 * Inherits _mevt and _ge from CMapDraggingEntityEvt and adds no state.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDraggingConceptEvt() {
	}

	public CMapDraggingConceptEvt(Module module) {
		super(module);
	}
}
