package nlk.util.storableEvents;

import nlk.base.ConceptMap;

/**
 * Replaces the whole map with a copy ("800": the map as it was when recording started).
 */
public class ReplaceCMapAction extends Action {
	private static final long serialVersionUID = 1L;

	protected ConceptMap _cmap;

	public ReplaceCMapAction(String actionId, String clientUserName, ConceptMap cmap) {
		super(actionId, clientUserName);
		// Stored as passed; getConceptMap returns this same object.
		_cmap = cmap;
	}

	public ConceptMap getConceptMap() {
		return _cmap;
	}
}
