package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to set the text of the entity _ge to _text, with the local styles _localStyles.
 */
public class CMapModifyEntityTextEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public String _text;
	/**
	 * Untyped Vector, null until set, like _text.
	 */
	public Vector _localStyles;

	public CMapModifyEntityTextEvt() {
	}

	public CMapModifyEntityTextEvt(Module module) {
		super(module);
	}
}
