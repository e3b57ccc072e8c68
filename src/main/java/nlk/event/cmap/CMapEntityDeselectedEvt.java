package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the entity _ge has been deselected.
 */
public class CMapEntityDeselectedEvt extends CMapEntitySelectionEvt {
	/**
	 * This is a selection change, not a data change, so no undo events are carried.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityDeselectedEvt() {
	}

	public CMapEntityDeselectedEvt(Module module) {
		super(module);
	}
}
