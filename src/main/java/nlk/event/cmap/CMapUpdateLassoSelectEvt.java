package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse extends a lasso selection to (_x,_y).
 */
public class CMapUpdateLassoSelectEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Latest lasso point, between the start and stop lasso events.
	 */
	public int _x;
	public int _y;

	public CMapUpdateLassoSelectEvt() {
	}

	public CMapUpdateLassoSelectEvt(Module module) {
		super(module);
	}
}
