package nlk.event.cmap;

import core.base.Module;

/**
 * The reply to CMapReplaceVisibleMapEvt; _xcp is set when it failed.
 */
public class CMapReplaceVisibleMapRepEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null on success, since no constructor sets it.
	 */
	public Exception _xcp;

	public CMapReplaceVisibleMapRepEvt() {
	}

	public CMapReplaceVisibleMapRepEvt(Module module) {
		super(module);
	}
}
