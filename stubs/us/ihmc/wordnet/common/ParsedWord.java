package us.ihmc.wordnet.common;

import java.io.Serializable;

/**
 * Stand-in for outside code that is not served: a word found in a text, as written and as
 * WordNet knows it (its base form, possibly several words, as "ice cream").
 */
public class ParsedWord implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The WordNet base form, or null for a word WordNet does not know. */
	public String _knownWord;
	/** The word as written in the text. */
	public String _originalWord;

	public ParsedWord(String knownWord, String originalWord) {
		_knownWord = knownWord;
		_originalWord = originalWord;
	}

	public String toString() {
		return _originalWord + (_knownWord == null ? "" : " (" + _knownWord + ")");
	}
}
