/*
 * Requests a move by an offset; because it extends CMapEvt rather than CMapEntityEvt, it names no
 * single target entity.
 */
package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to move entities by (_x,_y).
 */
public class CMapModifyEntityRelativeLocationEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public int _x;
	public int _y;

	public CMapModifyEntityRelativeLocationEvt() {
	}

	public CMapModifyEntityRelativeLocationEvt(Module module) {
		super(module);
	}
}
