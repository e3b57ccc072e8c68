package core.event;

/**
 * Delivered when a window is shown for the first time.
 */
public class WndOpenedEvt extends WndEvt {
	/**
	 * Fixed, so serialized events stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
