package nlk.base;

/**
 * A concept of a concept map: a node joined to linking phrases by connections.
 */
public class Concept extends Node {
	private static final long serialVersionUID = 1L;

	/**
	 * Without a map; addConceptRef sets the map reference later.
	 */
	public Concept(String label) {
		super(label);
	}

	public Concept(ConceptMap cmap, String label) {
		super(cmap, label);
	}
}
