package nlk.event.cmapSidePanel;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;

/**
 * Posted when the side panel of a map window has been created.
 */
public class CMapSidePanelCreatedEvt extends CMapSidePanelEvt {
	private static final long serialVersionUID = 1L;

	public CMapSidePanelCreatedEvt() {
	}

	public CMapSidePanelCreatedEvt(Module module) {
		super(module);
	}

	/**
	 * The window and panel are transient, so this event's payload is lost if serialized.
	 */
	public CMapSidePanelCreatedEvt(Module module, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel) {
		super(module);
		_ownerCMapWnd = ownerCMapWnd;
		_cmapSidePanel = cmapSidePanel;
	}
}
