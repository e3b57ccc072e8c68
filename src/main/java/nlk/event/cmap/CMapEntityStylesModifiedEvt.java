package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Posted when the styles of the entity _ge (or the map defaults when _bModifyDefault) have been
 * changed to _styles.
 */
public class CMapEntityStylesModifiedEvt extends CMapEntityModifiedEvt {
	private static final long serialVersionUID = 1L;

	public StyleSheet _styles;
	/**
	 * False by default, so the change applies to _ge unless this is set.
	 */
	public boolean _bModifyDefault;

	public CMapEntityStylesModifiedEvt() {
	}

	public CMapEntityStylesModifiedEvt(Module module) {
		super(module);
	}
}
