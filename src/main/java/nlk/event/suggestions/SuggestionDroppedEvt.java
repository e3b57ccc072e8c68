package nlk.event.suggestions;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.Point;
import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Sent to the owner of the suggestion _suggestion when it is dropped on the map window _cmapWnd at
 * _dropPoint.
 */
public class SuggestionDroppedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public transient CMapWnd _cmapWnd;
	public transient Suggestion _suggestion;
	/**
	 * Not transient, unlike the window and suggestion, so the drop point is the only field kept in
	 * a serialized copy.
	 */
	public Point _dropPoint;

	public SuggestionDroppedEvt() {
	}

	public SuggestionDroppedEvt(Module module) {
		super(module);
	}

	public SuggestionDroppedEvt(Module module, CMapWnd cmapWnd, Suggestion suggestion, Point dropPoint) {
		super(module);
		_cmapWnd = cmapWnd;
		_suggestion = suggestion;
		_dropPoint = dropPoint;
	}
}
