package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.util.CMapComponent;

/**
 * The reply to CMapCenterViewPortEvt: the view of _cmc has been centred.
 */
public class CMapCenteredViewPortEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient and set by no constructor, so null unless assigned.
	 */
	public transient CMapComponent _cmc;

	public CMapCenteredViewPortEvt() {
	}

	public CMapCenteredViewPortEvt(Module module) {
		super(module);
	}
}
