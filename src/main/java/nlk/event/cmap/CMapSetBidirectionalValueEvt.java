package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to make the connection _ge bidirectional or not.
 */
public class CMapSetBidirectionalValueEvt extends CMapModifyConnectionDirectionEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * False by default, so unless set it asks for a non-bidirectional connection.
	 */
	public boolean _bidirectional;

	public CMapSetBidirectionalValueEvt() {
	}

	public CMapSetBidirectionalValueEvt(Module module) {
		super(module);
	}
}
