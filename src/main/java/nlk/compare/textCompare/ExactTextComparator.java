package nlk.compare.textCompare;

import core.util.I18N;

import nlk.base.GraphicalConceptMap;

/**
 * compares two text strings, ignoring case and whitespace, and
 * succeeds only if they are identical.
 */
public class ExactTextComparator implements TextComparator {
    private int _matched = 0;
	private I18N _i18N;

    /**
     * Sequence 10 makes this the first comparator run, since TextCompareTool sorts comparators by
     * this number.
     */
    public Integer getCompareSequenceNum() { return new Integer(10); }
    /**
     * Valid only after initialize, because _i18N is null until then.
     */
    public String getComparatorName() { return _i18N.getString("exact"); }
	public String getComparatorDescription() { return "Exact string comparison ignoring case and whitespace."; }


	public void initialize(String workDir) {	// do one time initialization.	
		_i18N = new I18N("nlk.compare.encodings.CompareMod");
	}
	public void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) { /* do nothing */ }

	/**
	 * A match sets the matched count to 1 out of a total of 1, so TextCompareTool treats any hit
	 * as a full match. Example: "Big  Dog" and "big dog" match.
	 */
	public TextComparator compare(String text1, String text2) {
        if ( TextUtils.normalizeWhiteSpace(text1).toLowerCase().equals (
				TextUtils.normalizeWhiteSpace(text2).toLowerCase() ) ) {
            _matched = 1;
            return this;
        } else {
            _matched = 0;
            return null;
        }
	}

    public Exception getException() { return null; }
    public int getTotalWordCount() { return 1; } // always 1 word -- just a single text string
    public int getMatchedWordCount() {
        return _matched;
    }    
}
