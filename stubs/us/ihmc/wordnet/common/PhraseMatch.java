package us.ihmc.wordnet.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * Stand-in for outside code that is not served: the word matches between a source phrase and a
 * target phrase, with the number of words WordNet knows in each.
 */
public class PhraseMatch implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _srcPhrase;
	public String _tgtPhrase;
	public int _srcPhraseKnownWordCnt;
	public int _tgtPhraseKnownWordCnt;
	/** The WordMatch objects. */
	public Vector _wordMatches = new Vector();

	public PhraseMatch(String srcPhrase, String tgtPhrase, int srcKnownWordCnt, int tgtKnownWordCnt) {
		_srcPhrase = srcPhrase;
		_tgtPhrase = tgtPhrase;
		_srcPhraseKnownWordCnt = srcKnownWordCnt;
		_tgtPhraseKnownWordCnt = tgtKnownWordCnt;
	}

	public void addMatch(WordMatch wm) {
		_wordMatches.addElement(wm);
	}

	public String toString() {
		return _srcPhrase + " ~ " + _tgtPhrase + " " + _wordMatches;
	}
}
