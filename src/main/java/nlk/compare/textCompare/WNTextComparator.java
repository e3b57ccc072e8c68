package nlk.compare.textCompare;

import core.util.I18N;

import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.ihmc.wordnet.common.PhraseMatch;
import us.ihmc.wordnet.common.WordMatch;

/**
 * Compares two text strings using WordNet, if available.
 */
public class WNTextComparator implements TextComparator {
    protected String _wd = null;	// assign in the initialize method
    /**
     * Static, so every WordNet comparator shares one provider and a single WordNet comparison run.
     */
    protected static WordnetTextCompareProvider _wtcp = null;

	protected I18N _i18N;
	protected int _totalWordCount = 0;
	protected int _matchedWordCount = 0;

	/**
	 * returns the sequence number for this text comparator.
	 * The sequence number is used by the TextCompareTool so that the text comparators are run in the appropriate order.
	 * @return Integer the sequence number
	 */
    public Integer getCompareSequenceNum() { return new Integer(0); }

	public String getComparatorName() { return "WNTest"; }
	public String getComparatorDescription() { return "WNTest"; }


	public void initialize(String workDir) {	// do one time initialization.	
        _wd = workDir;
        _i18N = new I18N("nlk.compare.encodings.CompareMod");
	}

    /**
    * looks up the WordNet match of the two strings and counts the matched words.
	* the comparison itself is done by the PhraseMatch lookup in the WordnetTextCompareProvider
    */
    public TextComparator compare(String text1, String text2) {
        // see if we got a match back from WordNet
        PhraseMatch pm = _wtcp.getPhraseMatch(text1, text2);
        if (pm==null) return null;

		// The total is the smaller of the two known-word counts, so a short phrase can still meet
		// the threshold against a long one. Example: 2 known words against 5 gives a total of 2.
		_totalWordCount = (pm._srcPhraseKnownWordCnt < pm._tgtPhraseKnownWordCnt)
								? pm._srcPhraseKnownWordCnt
								: pm._tgtPhraseKnownWordCnt;
		Vector visitedSrcWords = new Vector();
		Vector visitedTgtWords = new Vector();
		_matchedWordCount = 0;
		// Each source word and each target word is counted at most once; a pair is skipped if its
		// source word was already seen.
		for (int i=0; i<pm._wordMatches.size(); i++) {
			WordMatch wm = (WordMatch) pm._wordMatches.elementAt(i);
			if (! visitedSrcWords.contains(wm._srcWord)) {
				visitedSrcWords.add(wm._srcWord);
				if (! visitedTgtWords.contains(wm._tgtWord)) {
					visitedTgtWords.add(wm._tgtWord);
					_matchedWordCount += 1;
				}
			}
		}
		return this;
    }

	/**
	 * Synchronized because the provider is static and shared. A change of source or target map
	 * replaces it.
	 */
	public synchronized void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) {
		// the static provider is shared; create a new one only when there is none yet or either map changed.
		if ( (_wtcp == null) || (! _wtcp.getTargetCmap().equals(targetCmap)) || (_wtcp.getSourceCmap() != sourceCmap) ) {
            _wtcp = new WordnetTextCompareProvider(_wd, sourceCmap, targetCmap);
        }
	}

    /**
     * Requires setContext to have run first, because _wtcp is null until then.
     */
    public Exception getException() { return _wtcp.getException(); }

    
    /**
	 * Get the total number of words available for comparison.
     */
	public int getTotalWordCount() { return _totalWordCount; } 


    /**
     * Get the number of words matched.
     */
	public int getMatchedWordCount() { return _matchedWordCount; } 
}
