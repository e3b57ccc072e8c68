package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Posted to remove the styles _styles from the entity _ge (or from the map defaults when
 * _bModifyDefault).
 */
public class CMapRemoveStylesEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public StyleSheet _styles;
	/**
	 * False by default, so unless set the styles come off _ge, not the map defaults.
	 */
	public boolean _bModifyDefault;

	public CMapRemoveStylesEvt() {
	}

	public CMapRemoveStylesEvt(Module module) {
		super(module);
	}
}
