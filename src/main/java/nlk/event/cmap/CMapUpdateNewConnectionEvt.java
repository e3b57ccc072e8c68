package nlk.event.cmap;

import core.base.Module;
import java.awt.Point;

/**
 * Posted while a new connection from _ge is dragged to the point _pt.
 */
public class CMapUpdateNewConnectionEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Mutable Point held by reference, as in CMapStartNewConnectionEvt.
	 */
	public Point _pt;

	public CMapUpdateNewConnectionEvt() {
	}

	public CMapUpdateNewConnectionEvt(Module module) {
		super(module);
	}
}
