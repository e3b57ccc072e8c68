package core.event;

/**
 * Delivered when a window becomes the active one.
 */
public class WndActivatedEvt extends WndEvt {
	/**
	 * Fixed, so serialized events stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
