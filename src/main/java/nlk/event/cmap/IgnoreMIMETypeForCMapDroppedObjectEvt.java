package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;

/**
 * Posted to make the map ignore dropped objects of the MIME type _mimeType.
 */
public class IgnoreMIMETypeForCMapDroppedObjectEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the outcome comes back in IgnoreMIMETypeForCMapDroppedObjectReplyEvt.
	 */
	public MIMEType _mimeType;

	public IgnoreMIMETypeForCMapDroppedObjectEvt() {
	}

	public IgnoreMIMETypeForCMapDroppedObjectEvt(Module module) {
		super(module);
	}
}
