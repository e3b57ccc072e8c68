package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.util.CMapComponent;

/**
 * Posted to scroll the map component _cmc so that the map point (_x,_y) is in the middle of its
 * view.
 */
public class CMapCenterViewPortEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so null after deserialization, while the point remains.
	 */
	public transient CMapComponent _cmc;
	public int _x;
	public int _y;

	public CMapCenterViewPortEvt() {
	}

	public CMapCenterViewPortEvt(Module module) {
		super(module);
	}

	/**
	 * (_x,_y) is a point of the map, not of the screen.
	 */
	public CMapCenterViewPortEvt(Module module, CMapComponent cmc, int x, int y) {
		super(module);
		_cmc = cmc;
		_x = x;
		_y = y;
	}
}
