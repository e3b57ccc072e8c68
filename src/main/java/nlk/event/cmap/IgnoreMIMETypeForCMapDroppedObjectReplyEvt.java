package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to IgnoreMIMETypeForCMapDroppedObjectEvt; _xcp is set when it failed.
 */
public class IgnoreMIMETypeForCMapDroppedObjectReplyEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null unless a failure is reported, since neither constructor assigns it.
	 */
	public Exception _xcp;

	public IgnoreMIMETypeForCMapDroppedObjectReplyEvt() {
	}

	public IgnoreMIMETypeForCMapDroppedObjectReplyEvt(Module module) {
		super(module);
	}
}
