/*
 * Base class holding the component and map window fields that its subclasses share; subclasses
 * such as the minimized and refresh events add no fields of their own. Both fields are transient,
 * so they are lost if the event is serialized, and the no-argument constructors leave them null.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

/**
 * The base of the events about the suggestions panel component _suggestionsPanelComponent in the
 * map window _cmapWnd.
 */
public class SuggestionsPanelComponentEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public transient GenericSuggestionsPanelComponent _suggestionsPanelComponent;
	public transient CMapWnd _cmapWnd;

	public SuggestionsPanelComponentEvt() {
	}

	public SuggestionsPanelComponentEvt(Module module) {
		super(module);
	}

	public SuggestionsPanelComponentEvt(Module module, GenericSuggestionsPanelComponent suggestionsPanelComponent, CMapWnd cmapWnd) {
		super(module);
		_suggestionsPanelComponent = suggestionsPanelComponent;
		_cmapWnd = cmapWnd;
	}
}
