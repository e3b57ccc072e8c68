package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the text of the entity _ge has been set to _text.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityModifiedEvt {
	private static final long serialVersionUID = 1L;

	public String _text;
	/**
	 * Untyped Vector of local styles, null until set, like _text.
	 */
	public Vector _localStyles;

	public CMapEntityTextModifiedEvt() {
	}

	public CMapEntityTextModifiedEvt(Module module) {
		super(module);
	}
}
