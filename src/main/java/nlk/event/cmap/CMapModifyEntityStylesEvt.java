package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Posted to change the styles of the entity _ge (or the map defaults when _bModifyDefault).
 */
public class CMapModifyEntityStylesEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public StyleSheet _styles;
	/**
	 * False by default, so _styles goes to _ge unless this is set.
	 */
	public boolean _bModifyDefault;

	public CMapModifyEntityStylesEvt() {
	}

	public CMapModifyEntityStylesEvt(Module module) {
		super(module);
	}
}
