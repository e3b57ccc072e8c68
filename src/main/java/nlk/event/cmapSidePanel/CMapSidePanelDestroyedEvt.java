package nlk.event.cmapSidePanel;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;

/**
 * Posted when the side panel of a map window has been destroyed.
 */
public class CMapSidePanelDestroyedEvt extends CMapSidePanelEvt {
	private static final long serialVersionUID = 1L;

	public CMapSidePanelDestroyedEvt() {
	}

	public CMapSidePanelDestroyedEvt(Module module) {
		super(module);
	}

	/**
	 * Only this constructor sets window and panel; the other two leave them null.
	 */
	public CMapSidePanelDestroyedEvt(Module module, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel) {
		super(module);
		_ownerCMapWnd = ownerCMapWnd;
		_cmapSidePanel = cmapSidePanel;
	}
}
