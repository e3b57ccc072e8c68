/*
 * Notice that a suggestions panel of a map window is gone. Both references are transient, so they
 * are null after serialization; the full constructor is the way to fill them.
 */
package nlk.event.suggestionsPanel;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.suggestions.SuggestionsPanel;

/**
 * Posted when the suggestions panel _suggestionsPanel of the map window _cmapWnd has been
 * destroyed.
 */
public class SuggestionsPanelDestroyedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public transient CMapWnd _cmapWnd;
	public transient SuggestionsPanel _suggestionsPanel;

	public SuggestionsPanelDestroyedEvt() {
	}

	public SuggestionsPanelDestroyedEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelDestroyedEvt(Module module, CMapWnd cmapWnd, SuggestionsPanel suggestionsPanel) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestionsPanel = suggestionsPanel;
	}
}
