package nlk.event.suggestions;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.cmap.CMapWnd;

/**
 * Posted when the suggestions in _suggestions have been removed from a suggestions panel of the
 * map window _cmapWnd.
 */
public class SuggestionVectorRemovedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public transient CMapWnd _cmapWnd;
	/**
	 * Transient. The constructor keeps the caller's vector, not a copy, so later changes to it are
	 * visible.
	 */
	public transient Vector _suggestions;

	public SuggestionVectorRemovedEvt() {
	}

	public SuggestionVectorRemovedEvt(Module module) {
		super(module);
	}

	public SuggestionVectorRemovedEvt(Module module, CMapWnd cmapWnd, Vector suggestions) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestions = suggestions;
	}
}
