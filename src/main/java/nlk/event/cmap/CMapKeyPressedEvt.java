package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
 * Posted when a key is pressed in the map component; a handler that consumes the key sets
 * _bHandled.
 */
public class CMapKeyPressedEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public KeyEvent _kevt;
	/**
	 * Starts false, and a handler sets it to mark the key as consumed.
	 */
	public boolean _bHandled;

	public CMapKeyPressedEvt() {
	}

	public CMapKeyPressedEvt(Module module) {
		super(module);
	}
}
