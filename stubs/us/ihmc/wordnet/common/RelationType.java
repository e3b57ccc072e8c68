package us.ihmc.wordnet.common;

import java.io.Serializable;

/**
 * Stand-in for outside code that is not served: a kind of relation between WordNet senses
 * (synonym, hypernym ...). Its name is used as a label, in compare results and on screen.
 */
public class RelationType implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String SYNONYM_NAME = "Synonym";
	public static final String HYPERNYM_NAME = "Hypernym";
	public static final String HYPONYM_NAME = "Hyponym";
	public static final String MERONYM_NAME = "Part";
	public static final String HOLONYM_NAME = "Whole";
	public static final String ANTONYM_NAME = "Antonym";

	public static final RelationType SYNONYM = new RelationType(0, SYNONYM_NAME);
	public static final RelationType HYPERNYM = new RelationType(1, HYPERNYM_NAME);
	public static final RelationType HYPONYM = new RelationType(2, HYPONYM_NAME);
	public static final RelationType MERONYM = new RelationType(3, MERONYM_NAME);
	public static final RelationType HOLONYM = new RelationType(4, HOLONYM_NAME);
	public static final RelationType ANTONYM = new RelationType(5, ANTONYM_NAME);

	private final int _code;
	private final String _name;

	private RelationType(int code, String name) {
		_code = code;
		_name = name;
	}

	/** Returns the relations between different senses worth showing for a sense. */
	public static RelationType[] getRelevantSemanticRelations() {
		return new RelationType[] { HYPERNYM, HYPONYM, MERONYM, HOLONYM, ANTONYM };
	}

	public int getCode() {
		return _code;
	}

	public String getName() {
		return _name;
	}

	public boolean equals(Object o) {
		return (o instanceof RelationType) && ((RelationType) o)._code == _code;
	}

	public int hashCode() {
		return _code;
	}

	public String toString() {
		return _name;
	}
}
