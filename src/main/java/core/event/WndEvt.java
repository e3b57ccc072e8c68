package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/**
 * A window event: the window it happened to.
 */
public class WndEvt extends BaseEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after the event is serialized and read back.
	 */
	public transient CoreWnd _coreWnd;
}
