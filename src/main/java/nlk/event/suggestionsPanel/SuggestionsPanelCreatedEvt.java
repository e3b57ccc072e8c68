package nlk.event.suggestionsPanel;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.suggestions.SuggestionsPanel;

/**
 * Posted when the suggestions panel _suggestionsPanel has been added to the map window _cmapWnd.
 */
public class SuggestionsPanelCreatedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Both transient, so a serialized copy of this event carries neither the window nor the panel.
	 */
	public transient CMapWnd _cmapWnd;
	public transient SuggestionsPanel _suggestionsPanel;

	public SuggestionsPanelCreatedEvt() {
	}

	public SuggestionsPanelCreatedEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelCreatedEvt(Module module, CMapWnd cmapWnd, SuggestionsPanel suggestionsPanel) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestionsPanel = suggestionsPanel;
	}
}
