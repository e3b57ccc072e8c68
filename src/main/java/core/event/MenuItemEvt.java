package core.event;

import core.base.BaseEvt;
import core.base.CoreCnt;

/**
 * A menu item event: the item's registered path and the window or popup it was chosen in.
 */
public class MenuItemEvt extends BaseEvt {
	private static final long serialVersionUID = 1L;

	public String menuSpec;
	/**
	 * Transient, so it is lost when the event is serialized, unlike menuSpec.
	 */
	public transient CoreCnt menuContainer;

	public MenuItemEvt() {
	}

	public MenuItemEvt(String menuSpec, CoreCnt menuContainer) {
		this.menuSpec = menuSpec;
		this.menuContainer = menuContainer;
	}
}
