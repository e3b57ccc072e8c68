package nlk.wordnet.wordnetWindow;

/**
 * WordnetDisplayObject is a wrapper class for a particular object
 * received from a WN service call. It provides a uniform abstraction
 * of the object, so that it can be used for WN information display purposes. 
 */
public class WordnetDisplayObject {
	
	private final Object _wordnetObject;
	private final String _word;
	private final String _toString_String;
	private final String _originalText;
	private final Object _objectSection;
	
	private final static int MAX_CHARACTERS_FOR_TO_STRING = 1000;
	
	/**
	 * Constructor
	 */
	public WordnetDisplayObject(String word, String originalText) {
		// For a plain word, the word itself is the wrapped object, so getSenseList treats it as
		// the String case and looks up its synsets.
		_wordnetObject = word;
		_word = word;
		// Underscores become spaces for display only. _word keeps the underscores and is still
		// used for lookups and equality.
		_toString_String = word.replace('_',' ');
		_originalText = originalText;
		_objectSection = null;
	}

	/**
	 * Constructor
	 */
	public WordnetDisplayObject(Object wordnetObject, String word, String completeString, String originalText, Object objectSection) {
		_wordnetObject = wordnetObject;
		_word = word;
		_toString_String = completeString.replace('_',' ');
		_originalText = originalText;
		_objectSection = objectSection;
	}

	/**
	 * Returns the WN object associated with the word in the display word.
	 */
	public Object getWordnetObject() { return _wordnetObject; }

	/**
	 * Returns the word this object refers to.
	 */
	public String getWord() { return _word; }
	
	/**
	 * Returns a string representation of the "complete" object.
	 */
	public String getCompleteString() { return _toString_String; }
	
	/**
	 * Returns the a String object which is a user-friendly representation
	 * of the complete synset.
	 */
	public String toString() {
		// Strings longer than the limit are cut to their first 999 characters.
		return
			_toString_String.length() <= MAX_CHARACTERS_FOR_TO_STRING ?
			_toString_String :
			_toString_String.substring(0, MAX_CHARACTERS_FOR_TO_STRING - 1);
	}
	

	/**
	 * Returns the original text of the word the object refers to.
	 */
	public String getOriginalText() { return _originalText; }
	
	/**
	 * In the case of the object being a synset, this method returns the section
	 * in which this synset appears in.
	 */
	public Object getObjectSection() { return _objectSection; }
	
	/**
	 * Two WordnetDisplayObject objects are considered equal if their word fields 
	 * are equal. 
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof WordnetDisplayObject) {
			// Equality looks only at the word, so two senses of the same word compare equal. A
			// null word throws here.
			equals = getWord().equals(((WordnetDisplayObject)obj).getWord());
		}
		return equals;
	}
}
