/*
 * Adds one boolean to the base event: _isOn is true when the component was switched on and false
 * when it was switched off, and the no-argument constructors leave it false. Its full constructor
 * takes the window before the component.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * Posted when a suggestions panel component has been switched on (_isOn) or off.
 */
public class SuggestionsPanelComponentOnOffEvt extends SuggestionsPanelComponentEvt {
	private static final long serialVersionUID = 1L;

	public boolean _isOn;

	public SuggestionsPanelComponentOnOffEvt() {
	}

	public SuggestionsPanelComponentOnOffEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelComponentOnOffEvt(Module module, CMapWnd cmapWnd, GenericSuggestionsPanelComponent suggestionsPanelComponent, boolean isOn) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_isOn = isOn;
	}
}
