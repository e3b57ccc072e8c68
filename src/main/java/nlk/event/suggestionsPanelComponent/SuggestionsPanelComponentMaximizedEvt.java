/*
 * Marks a maximize action by its type alone and adds no fields. Its full constructor assigns the
 * inherited component and window directly, in the base class's parameter order, instead of calling
 * the base's three-argument constructor.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Posted when a suggestions panel component has been maximized.
 */
public class SuggestionsPanelComponentMaximizedEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public SuggestionsPanelComponentMaximizedEvt() {
	}

	public SuggestionsPanelComponentMaximizedEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelComponentMaximizedEvt(Module module, GenericSuggestionsPanelComponent suggestionsPanelComponent, CMapWnd cmapWnd) {
		super(module);
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_cmapWnd = cmapWnd;
	}
}
