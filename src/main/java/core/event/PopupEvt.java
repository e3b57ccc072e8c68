package core.event;

import core.base.BaseEvt;
import core.base.CorePopup;

/**
 * A popup menu event: the popup it happened to.
 */
public class PopupEvt extends BaseEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after the event is serialized and read back.
	 */
	public transient CorePopup _corePopup;
}
