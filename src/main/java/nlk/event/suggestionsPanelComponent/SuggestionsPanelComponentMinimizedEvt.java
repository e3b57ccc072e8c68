/*
 * Signals a minimize action through its type and carries no data of its own. The full constructor
 * sets the inherited transient component and window fields itself, taking the component first as
 * the base constructor does.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Posted when a suggestions panel component has been minimized.
 */
public class SuggestionsPanelComponentMinimizedEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public SuggestionsPanelComponentMinimizedEvt() {
	}

	public SuggestionsPanelComponentMinimizedEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelComponentMinimizedEvt(Module module, GenericSuggestionsPanelComponent suggestionsPanelComponent, CMapWnd cmapWnd) {
		super(module);
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_cmapWnd = cmapWnd;
	}
}
