package core.event;

/**
 * Delivered, off the Swing event thread, when the user chooses a menu item.
 */
public class MenuItemChosenEvt extends MenuItemEvt {
	private static final long serialVersionUID = 1L;
}
