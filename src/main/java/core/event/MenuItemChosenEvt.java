package core.event;

import core.base.CoreCnt;

/**
 * Delivered, off the Swing event thread, when the user chooses a menu item.
 */
public class MenuItemChosenEvt extends MenuItemEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the item's path and its container null.
	 */
	public MenuItemChosenEvt() {
	}

	public MenuItemChosenEvt(String menuSpec, CoreCnt menuContainer) {
		super(menuSpec, menuContainer);
	}
}
