package nlk.event.suggestions;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Posted when the suggestion _suggestion has been removed from a suggestions panel of the map
 * window _cmapWnd.
 */
public class SuggestionRemovedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, like the suggestion below; a serialized copy of the event carries neither.
	 */
	public transient CMapWnd _cmapWnd;
	public transient Suggestion _suggestion;

	public SuggestionRemovedEvt() {
	}

	public SuggestionRemovedEvt(Module module) {
		super(module);
	}

	public SuggestionRemovedEvt(Module module, CMapWnd cmapWnd, Suggestion suggestion) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestion = suggestion;
	}
}
