package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse ends a lasso selection at (_x,_y).
 */
public class CMapStopLassoSelectEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Last lasso point; ends the sequence the start event began.
	 */
	public int _x;
	public int _y;

	public CMapStopLassoSelectEvt() {
	}

	public CMapStopLassoSelectEvt(Module module) {
		super(module);
	}
}
