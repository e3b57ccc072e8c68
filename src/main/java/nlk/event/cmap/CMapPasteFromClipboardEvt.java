package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to paste the clipboard into the map.
 */
public class CMapPasteFromClipboardEvt extends CMapEvt {
	/**
	 * Changing this value breaks deserializing events written with the old one.
	 */
	private static final long serialVersionUID = 1L;

	public CMapPasteFromClipboardEvt() {
	}

	public CMapPasteFromClipboardEvt(Module module) {
		super(module);
	}
}
