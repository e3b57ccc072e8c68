package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;

/**
 * A mouse event on the map, over the entity _ge (null over the background).
 */
public class CMapMouseEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, since both constructors leave it unassigned.
	 */
	public MouseEvent _mevt;

	public CMapMouseEvt() {
	}

	public CMapMouseEvt(Module module) {
		super(module);
	}
}
