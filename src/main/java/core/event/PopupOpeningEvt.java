package core.event;

/**
 * Delivered before a popup menu shows, so that modules can vote on its items.
 */
public class PopupOpeningEvt extends PopupEvt {
	/**
	 * Fixed, so serialized events stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
