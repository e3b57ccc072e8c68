package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the styles _styles have been added to the entity _ge.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityStylesModifiedEvt {
	/**
	 * Uses the inherited _styles and _bModifyDefault and adds no field.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityStylesAddedEvt() {
	}

	public CMapEntityStylesAddedEvt(Module module) {
		super(module);
	}
}
