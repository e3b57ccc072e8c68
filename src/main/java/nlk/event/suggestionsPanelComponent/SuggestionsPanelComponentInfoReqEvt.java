/*
 * An information request that adds no fields to its base; the receiver reads the component and the
 * window from the inherited fields. Its full constructor takes the window before the component,
 * the reverse of the base class order.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Posted when the user asks for information about a suggestions panel component.
 */
public class SuggestionsPanelComponentInfoReqEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public SuggestionsPanelComponentInfoReqEvt() {
	}

	public SuggestionsPanelComponentInfoReqEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelComponentInfoReqEvt(Module module, CMapWnd cmapWnd, GenericSuggestionsPanelComponent suggestionsPanelComponent) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestionsPanelComponent = suggestionsPanelComponent;
	}
}
