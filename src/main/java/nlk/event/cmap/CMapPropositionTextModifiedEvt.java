package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the text of the proposition _prop has changed.
 */
public class CMapPropositionTextModifiedEvt extends CMapPropositionEvt {
	private static final long serialVersionUID = 1L;

	public CMapPropositionTextModifiedEvt() {
	}

	/**
	 * Only the module is set here; assign _prop before posting.
	 */
	public CMapPropositionTextModifiedEvt(Module module) {
		super(module);
	}
}
