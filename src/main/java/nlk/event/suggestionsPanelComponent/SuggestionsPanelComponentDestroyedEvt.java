package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Sent to the owner of a suggestions panel component when its panel is destroyed.
 */
public class SuggestionsPanelComponentDestroyedEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public SuggestionsPanelComponentDestroyedEvt() {
	}

	public SuggestionsPanelComponentDestroyedEvt(Module module) {
		super(module);
	}

	/**
	 * Sets the inherited fields itself rather than through the base constructor. The order is
	 * component, then window.
	 */
	public SuggestionsPanelComponentDestroyedEvt(Module module, GenericSuggestionsPanelComponent suggestionsPanelComponent, CMapWnd cmapWnd) {
		super(module);
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_cmapWnd = cmapWnd;
	}
}
