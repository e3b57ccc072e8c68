package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
 * The reply to AutolayoutReqEvt: the graphical map _gcm of _cmapComp has been laid out.
 */
public class AutolayoutReqReplyEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public GraphicalConceptMap _gcm;
	/**
	 * Transient and set by no constructor: null unless the poster assigns it, and after
	 * deserialization.
	 */
	public transient CMapComponent _cmapComp;

	public AutolayoutReqReplyEvt() {
	}

	public AutolayoutReqReplyEvt(Module module) {
		super(module);
	}

	public AutolayoutReqReplyEvt(Module module, GraphicalConceptMap gcm) {
		super(module);
		// The component is not given here, so _cmapComp stays null.
		_gcm = gcm;
	}
}
