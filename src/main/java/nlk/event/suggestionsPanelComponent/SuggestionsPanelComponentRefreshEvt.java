/*
 * A refresh request told apart from other component events only by its class. The full constructor
 * fills the inherited component and window fields, which are transient and so null after
 * serialization.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Posted when the user asks a suggestions panel component to refresh its suggestions.
 */
public class SuggestionsPanelComponentRefreshEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public SuggestionsPanelComponentRefreshEvt() {
	}

	public SuggestionsPanelComponentRefreshEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelComponentRefreshEvt(Module module, GenericSuggestionsPanelComponent suggestionsPanelComponent, CMapWnd cmapWnd) {
		super(module);
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_cmapWnd = cmapWnd;
	}
}
