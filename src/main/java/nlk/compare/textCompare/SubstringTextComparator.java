/*
 * Decides whether two texts match when, after whitespace normalization and lowercasing, one
 * contains the other. compare stores the result as a matched count of 0 or 1 against a fixed total
 * of 1, and returns this instance on a match or null otherwise. initialize must run before
 * getComparatorName, which reads from the I18N object that initialize creates.
 */
package nlk.compare.textCompare;

import core.util.I18N;

import nlk.base.GraphicalConceptMap;

/**
 * return true if either text truly contains the other body of text.
 */
public class SubstringTextComparator implements TextComparator {
    private int _matched = 0;
	private I18N _i18N;
    public Integer getCompareSequenceNum() { return new Integer(50); }


    public String getComparatorName() { return _i18N.getString("substring"); }

	public void initialize(String workDir) {	// do one time initialization.	
		_i18N = new I18N("nlk.compare.encodings.CompareMod");
	}
    public String getComparatorDescription() {
        return "Texts are equal if one text is contained entirely within the other, ignoring case and whitespace.";
    }

	public TextComparator compare(String text1, String text2) {
        String s1 =  TextUtils.normalizeWhiteSpace(text1).toLowerCase();
        String s2 =  TextUtils.normalizeWhiteSpace(text2).toLowerCase();

		// If either text is empty after normalizing, indexOf returns 0, so the pair always
		// matches. For example, "Red  Car" against "car" becomes "red car" and "car", and "car" is
		// found at index 4.
		if ( (s1.indexOf(s2) > -1) || (s2.indexOf(s1) > -1) ) {
            _matched = 1;
            return this;
        } else  {
            _matched = 0;
            return null;
        }
	}
	public void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) { /* do nothing */ }
    public Exception getException() { return null; }
    public int getTotalWordCount() { return 1; } // always 1 word -- just a single text string
    public int getMatchedWordCount() {
        return _matched;
    }
}
