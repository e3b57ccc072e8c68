package nlk.base;

/**
 * A linking phrase of a concept map: the node in the middle of a proposition
 * concept - linking phrase - concept.
 */
public class LinkingPhrase extends Node {
	private static final long serialVersionUID = 1L;

	public LinkingPhrase(String label) {
		super(label);
	}

	/**
	 * Sets the map reference at creation; the one-argument constructor leaves it null until set
	 * later.
	 */
	public LinkingPhrase(ConceptMap cmap, String label) {
		super(cmap, label);
	}
}
