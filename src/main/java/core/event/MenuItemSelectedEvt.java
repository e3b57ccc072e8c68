package core.event;

/**
 * Delivered instead of a plain chosen event when the user checks a check-box menu item.
 */
public class MenuItemSelectedEvt extends MenuItemChosenEvt {
	/**
	 * This class has only the no-argument constructor, so set menuSpec and menuContainer after
	 * creating it.
	 */
	private static final long serialVersionUID = 1L;
}
