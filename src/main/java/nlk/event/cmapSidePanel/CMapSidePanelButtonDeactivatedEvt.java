/*
 * Tells listeners which button of a side panel was deactivated; listeners read the public field
 * _cmapSidePanelButton, which stays null unless the four-argument constructor or the poster sets
 * it.
 */
package nlk.event.cmapSidePanel;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;

/**
 * Posted when the button _cmapSidePanelButton has been deactivated in a side panel.
 */
public class CMapSidePanelButtonDeactivatedEvt extends CMapSidePanelEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient like the base fields, so it is null after deserialization.
	 */
	public transient CMapSidePanelButton _cmapSidePanelButton;

	public CMapSidePanelButtonDeactivatedEvt() {
	}

	public CMapSidePanelButtonDeactivatedEvt(Module module) {
		super(module);
	}

	public CMapSidePanelButtonDeactivatedEvt(Module module, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel, CMapSidePanelButton cmapSidePanelButton) {
		super(module);
		_ownerCMapWnd = ownerCMapWnd;
		_cmapSidePanel = cmapSidePanel;
		_cmapSidePanelButton = cmapSidePanelButton;
	}
}
