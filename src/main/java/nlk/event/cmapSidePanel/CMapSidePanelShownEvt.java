package nlk.event.cmapSidePanel;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;

/**
 * Posted when the side panel of a map window has been shown.
 */
public class CMapSidePanelShownEvt extends CMapSidePanelEvt {
	private static final long serialVersionUID = 1L;

	public CMapSidePanelShownEvt() {
	}

	public CMapSidePanelShownEvt(Module module) {
		super(module);
	}

	/**
	 * Same three-argument form as Created and Destroyed; only the class tells them apart.
	 */
	public CMapSidePanelShownEvt(Module module, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel) {
		super(module);
		_ownerCMapWnd = ownerCMapWnd;
		_cmapSidePanel = cmapSidePanel;
	}
}
