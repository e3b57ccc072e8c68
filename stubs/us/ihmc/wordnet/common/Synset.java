package us.ihmc.wordnet.common;

import java.io.Serializable;

/**
 * Stand-in for outside code that is not served: one WordNet sense, its words and gloss, its
 * part of speech and where it lies in the WordNet data (part-of-speech key and offset).
 */
public class Synset implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _posKey;
	private final long _offset;
	private final String _type;
	private final String[] _words;
	private final String _gloss;

	/**
	 * @param posKey the WordNet part-of-speech key ("n", "v", "a", "r")
	 * @param offset the sense's offset in the WordNet data
	 * @param type the part of speech, for people ("noun" ...)
	 * @param words the words of the sense
	 * @param gloss its definition
	 */
	public Synset(String posKey, long offset, String type, String[] words, String gloss) {
		_posKey = posKey;
		_offset = offset;
		_type = type;
		_words = words;
		_gloss = gloss;
	}

	public String getPosKey() {
		return _posKey;
	}

	public long getOffset() {
		return _offset;
	}

	/** Returns the part of speech ("noun", "verb", "adjective", "adverb"). */
	public String getType() {
		return _type;
	}

	public String[] getWords() {
		return _words;
	}

	public String getGloss() {
		return _gloss;
	}

	public boolean equals(Object o) {
		return (o instanceof Synset) && ((Synset) o)._offset == _offset
				&& ((Synset) o)._posKey.equals(_posKey);
	}

	public int hashCode() {
		return (int) _offset ^ _posKey.hashCode();
	}

	/** Returns the words and the gloss, as "car, auto -- (a motor vehicle ...)". */
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < _words.length; i++) {
			if (i > 0)
				b.append(", ");
			b.append(_words[i]);
		}
		if (_gloss != null && _gloss.length() > 0)
			b.append(" -- (").append(_gloss).append(")");
		return b.toString();
	}
}
