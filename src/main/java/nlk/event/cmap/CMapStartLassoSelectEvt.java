package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse starts a lasso selection at (_x,_y).
 */
public class CMapStartLassoSelectEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * First lasso point; the update and stop lasso events add the rest.
	 */
	public int _x;
	public int _y;

	public CMapStartLassoSelectEvt() {
	}

	public CMapStartLassoSelectEvt(Module module) {
		super(module);
	}
}
