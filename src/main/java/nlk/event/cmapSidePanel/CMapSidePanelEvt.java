/*
 * Base of the side-panel events: it holds the owner map window and the side panel, and the button
 * subclasses add the affected button on top of these two.
 */
package nlk.event.cmapSidePanel;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;

/**
 * The base of the events about the side panel _cmapSidePanel of the map window _ownerCMapWnd.
 */
public class CMapSidePanelEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Both references are transient, so a serialized copy of the event arrives with them null and
	 * the getters below then return null.
	 */
	public transient CMapWnd _ownerCMapWnd;
	public transient CMapSidePanel _cmapSidePanel;

	public CMapSidePanelEvt() {
	}

	public CMapSidePanelEvt(Module module) {
		super(module);
	}

	public CMapSidePanelEvt(Module module, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel) {
		super(module);
		_ownerCMapWnd = ownerCMapWnd;
		_cmapSidePanel = cmapSidePanel;
	}

	public CMapWnd getOwnerCMapWnd() {
		return _ownerCMapWnd;
	}

	public CMapSidePanel getCMapSidePanel() {
		return _cmapSidePanel;
	}
}
