package us.ihmc.wordnet.common;

import java.io.Serializable;

/**
 * Stand-in for outside code that is not served: a word of a source phrase matched with a word
 * of a target phrase through a term. _srcRel and _tgtRel say how the term relates to each word:
 * "KEYWORD" (it is the word), or a {@link RelationType} name (a synonym, a hypernym of it).
 */
public class WordMatch implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The relation of a term to the very word it came from. */
	public static final String KEYWORD = "KEYWORD";

	public int _srcID;
	public String _srcType;
	public String _srcWord;
	public String _srcRel;
	public int _srcKWCnt;
	public int _tgtID;
	public String _tgtType;
	public String _tgtWord;
	public String _tgtRel;
	public int _tgtKWCnt;
	public String _term;

	public WordMatch(int srcID, String srcType, String srcWord, String srcRel, int srcKWCnt,
			int tgtID, String tgtType, String tgtWord, String tgtRel, int tgtKWCnt, String term) {
		_srcID = srcID;
		_srcType = srcType;
		_srcWord = srcWord;
		_srcRel = srcRel;
		_srcKWCnt = srcKWCnt;
		_tgtID = tgtID;
		_tgtType = tgtType;
		_tgtWord = tgtWord;
		_tgtRel = tgtRel;
		_tgtKWCnt = tgtKWCnt;
		_term = term;
	}

	public String toString() {
		return _srcWord + " (" + _srcRel + ") ~ " + _tgtWord + " (" + _tgtRel + ") via " + _term;
	}
}
