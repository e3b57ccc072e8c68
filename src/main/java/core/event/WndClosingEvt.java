package core.event;

/**
 * Delivered when a window that may close is about to close.
 */
public class WndClosingEvt extends WndEvt {
	/**
	 * Fixed, so serialized events stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
