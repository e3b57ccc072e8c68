package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to save the map shown in _cmapComp; _bBackground for a save that asks nothing of the
 * user.
 */
public class CMapSaveMapEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * False by default, so an unset event is an ordinary, non-background save.
	 */
	public boolean _bBackground;

	public CMapSaveMapEvt() {
	}

	public CMapSaveMapEvt(Module module) {
		super(module);
	}
}
