package nlk.compare.textCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.ihmc.wordnet.common.PhraseMatch;
import us.ihmc.wordnet.common.RelationType;
import us.ihmc.wordnet.common.WordMatch;

/**
 * compares two text strings to see if they match as synonyms.
 * uses WordNet to find synonyms, if possible.
 */
public class SynonymTextComparator extends WNTextComparator {
	private Hashtable _synonymCache = new java.util.Hashtable();
	private Hashtable _parsedWordCache = new java.util.Hashtable();

    
    public Integer getCompareSequenceNum() { return new Integer(30); }
    public String getComparatorName()  { return _i18N.getString("synonym"); }
	public String getComparatorDescription() { return "Compares two texts by using WordNet to compare synonyms for each noun, verb, adverb, and adjective.";
    }

    public void initialize(String workDir) {
        super.initialize(workDir);
    }

    public void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) {
        super.setContext(sourceCmap, targetCmap);
    }

    // the following determines whether or not two text strings are equivalent.
    // a word pair counts if both sides are synonyms, or one side is a synonym and the other a keyword.
    public TextComparator compare(String text1, String text2) {
        // The base call sets the word counts used by TextCompareTool's percentage threshold.
        super.compare(text1, text2);

        // see if we got a match back from WordNet
        PhraseMatch pm = _wtcp.getPhraseMatch(text1, text2);
        if (pm==null) return null;

        // the match list can be null
        Vector wordMatches = pm._wordMatches;	// get word matches
        if (wordMatches==null) return null;

        int matches = 0;
        WordMatch wm = null;
        for (int i=0; i<wordMatches.size(); i++) {
            wm = (WordMatch) wordMatches.elementAt(i);
            // A pair counts if the source is a synonym and the target is either a synonym or a
            // keyword.
            if ( wm._srcRel.equals(RelationType.SYNONYM_NAME) &&
                    ( wm._tgtRel.equals(RelationType.SYNONYM_NAME) ||
                    wm._tgtRel.equals("KEYWORD") ) ) {
                matches += 1;
            } else if ( wm._srcRel.equals("KEYWORD") &&
                    wm._tgtRel.equals( RelationType.SYNONYM_NAME) ) {
                matches += 1;
            }
        }
        // A synonym-synonym or synonym-keyword pair must exist before this comparator reports a
        // match.
        if (matches == 0) return null;
        return this;
    }
}
