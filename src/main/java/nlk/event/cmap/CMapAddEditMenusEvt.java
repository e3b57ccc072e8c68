package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted to ask for the Edit menu items of the window type _wndType.
 */
public class CMapAddEditMenusEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor sets it, so it is null unless the poster assigns it.
	 */
	public String _wndType;

	public CMapAddEditMenusEvt() {
	}

	public CMapAddEditMenusEvt(Module module) {
		super(module);
	}
}
