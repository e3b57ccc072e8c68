package nlk.compare.textCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.ihmc.wordnet.common.PhraseMatch;
import us.ihmc.wordnet.common.WordMatch;

/**
 *  Compares text strings using WordNet to find keywords and compares those to see if they match
 */
public class KeywordTextComparator extends WNTextComparator {
	private Hashtable _parsedWordCache = new java.util.Hashtable();
    
    public Integer getCompareSequenceNum() { return new Integer(20); }    
    public String getComparatorName() { return _i18N.getString("keyword"); }
	public String getComparatorDescription() { return "Uses WordNet to get root terms for nouns, verbs, adjectives, adverbs and compares these key terms."; }

	public void initialize(String workDir) {
		super.initialize(workDir);
	}

    public void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) {
        super.setContext(sourceCmap, targetCmap);
    }

    /**
    * matches if any word pair of the two strings is a keyword on both sides
    */
    public TextComparator compare(String text1, String text2) {
        // The base call records the word counts; the check below only decides whether the
        // comparator reports a match at all.
        super.compare(text1, text2);

        // see if we got a match back from WordNet
        PhraseMatch pm = _wtcp.getPhraseMatch(text1, text2);
        if (pm == null) return null;

        // the match list can be null
        Vector wordMatches = pm._wordMatches;	// get word matches
        if (wordMatches==null) return null;
        int matches = 0;
        WordMatch wm = null;
        for (int i=0; i<wordMatches.size(); i++) {
            wm = (WordMatch) wordMatches.elementAt(i);
            // Unlike the hypernym check, both sides of the pair must carry the KEYWORD relation.
            if ( wm._srcRel.equals("KEYWORD") &&
            		wm._tgtRel.equals("KEYWORD") ) {
                matches += 1;
            }
        }
        // With no keyword pair the word counts are ignored, because the comparator does not report
        // a match.
        if (matches == 0) return null;
        return this;
    }

}
