package core.event;

/**
 * Delivered when a popup menu has closed.
 */
public class PopupClosingEvt extends PopupEvt {
	/**
	 * Fixed, so serialized events stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
