package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Sent to the owner of a suggestions panel component when its panel is shown.
 */
public class SuggestionsPanelComponentActivatedEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public SuggestionsPanelComponentActivatedEvt() {
	}

	public SuggestionsPanelComponentActivatedEvt(Module module) {
		super(module);
	}

	/**
	 * Sets the inherited fields itself rather than through the base constructor. The argument
	 * order is component, then window.
	 */
	public SuggestionsPanelComponentActivatedEvt(Module module, GenericSuggestionsPanelComponent suggestionsPanelComponent, CMapWnd cmapWnd) {
		super(module);
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_cmapWnd = cmapWnd;
	}
}
