package nlk.event.suggestions;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Posted when the suggestion _suggestion has been added to a suggestions panel of the map window
 * _cmapWnd.
 */
public class SuggestionAddedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are transient, so a serialized copy carries neither the window nor the
	 * suggestion.
	 */
	public transient CMapWnd _cmapWnd;
	public transient Suggestion _suggestion;

	public SuggestionAddedEvt() {
	}

	public SuggestionAddedEvt(Module module) {
		super(module);
	}

	public SuggestionAddedEvt(Module module, CMapWnd cmapWnd, Suggestion suggestion) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestion = suggestion;
	}
}
