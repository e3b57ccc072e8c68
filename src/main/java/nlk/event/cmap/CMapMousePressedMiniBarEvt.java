package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is pressed on a button of the mini bar; _command names the button.
 */
public class CMapMousePressedMiniBarEvt extends CMapMousePressedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, and separate from the inherited _ge.
	 */
	public String _command;

	public CMapMousePressedMiniBarEvt() {
	}

	public CMapMousePressedMiniBarEvt(Module module) {
		super(module);
	}
}
