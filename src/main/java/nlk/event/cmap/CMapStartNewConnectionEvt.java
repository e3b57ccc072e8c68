package nlk.event.cmap;

import core.base.Module;
import java.awt.Point;

/**
 * Posted to start drawing a new connection from _ge at the point _pt, from its end _iEnd.
 */
public class CMapStartNewConnectionEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * A mutable Point held by reference; changing it later changes the event.
	 */
	public Point _pt;
	public int _iEnd;

	public CMapStartNewConnectionEvt() {
	}

	public CMapStartNewConnectionEvt(Module module) {
		super(module);
	}
}
