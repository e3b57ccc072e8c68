package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the styles _styles have been removed from the entity _ge.
 */
public class CMapEntityStylesRemovedEvt extends CMapEntityStylesModifiedEvt {
	/**
	 * Uses the inherited _styles and _bModifyDefault and adds no field.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityStylesRemovedEvt() {
	}

	public CMapEntityStylesRemovedEvt(Module module) {
		super(module);
	}
}
