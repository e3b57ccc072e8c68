package nlk.compare.textCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.ihmc.wordnet.common.PhraseMatch;
import us.ihmc.wordnet.common.RelationType;
import us.ihmc.wordnet.common.WordMatch;

/**
 * compares two text strings according to whether they are related as hypernyms or hyponyms.
 */
public class HypernymTextComparator extends WNTextComparator {
	private Hashtable _parsedWordCache = new java.util.Hashtable();
	private Hashtable _hypernymCache = new Hashtable();
	private Hashtable _hyponymCache = new Hashtable();

    
    public Integer getCompareSequenceNum() { return new Integer(40); }
    public String getComparatorName() {	return _i18N.getString("hypernym"); }
	public String getComparatorDescription() { return "Gets word hypernyms and hyponyms from WordNet and compares the related terms."; }

    
    public void initialize(String workDir) {
        super.initialize(workDir);
    }

    public void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) {
        super.setContext(sourceCmap, targetCmap);
    }

    /**
    * matches if any word pair of the two strings is related as hypernym on either side
    */
    public TextComparator compare(String text1, String text2) {
        // The base call fills the total and matched word counts that TextCompareTool reads from
        // this comparator.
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
            // One word pair marked as a hypernym on either side is enough for the phrase to
            // qualify.
            if (wm._srcRel.equals(RelationType.HYPERNYM_NAME) ||
                wm._tgtRel.equals( RelationType.HYPERNYM_NAME)  ) {
                matches += 1;
            }
       }
       // Returning null tells TextCompareTool that this comparator did not match.
       if (matches == 0) return null;
       return this;
    }
}
