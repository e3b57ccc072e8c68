package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the text of the linking phrase _ge has changed.
 */
public class CMapLinkingPhraseTextModifiedEvt extends CMapEntityTextModifiedEvt {
	/**
	 * _text and _localStyles are inherited from CMapEntityTextModifiedEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapLinkingPhraseTextModifiedEvt() {
	}

	public CMapLinkingPhraseTextModifiedEvt(Module module) {
		super(module);
	}
}
