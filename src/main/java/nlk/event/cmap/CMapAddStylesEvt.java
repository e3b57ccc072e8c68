package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Posted to add the styles _styles to the entity _ge (or to the map defaults when
 * _bModifyDefault).
 */
public class CMapAddStylesEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public StyleSheet _styles;
	/**
	 * When true the styles go to the defaults, not to _ge. It defaults to false.
	 */
	public boolean _bModifyDefault;

	public CMapAddStylesEvt() {
	}

	public CMapAddStylesEvt(Module module) {
		super(module);
	}
}
