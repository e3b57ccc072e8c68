package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
 * Posted to start editing the text of the node _ge, with the key that started it.
 */
public class CMapStartTextEditNodeEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Left null by both constructors; a handler reading it must allow for null.
	 */
	public KeyEvent _kevt;

	public CMapStartTextEditNodeEvt() {
	}

	public CMapStartTextEditNodeEvt(Module module) {
		super(module);
	}
}
