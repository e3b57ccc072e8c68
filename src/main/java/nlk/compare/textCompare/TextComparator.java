package nlk.compare.textCompare;

import nlk.base.GraphicalConceptMap;

/**
 * A way of deciding whether two texts match (exact, substring, keyword, synonym ...). The
 * TextCompareTool runs the enabled ones in the order of their sequence numbers.
 */
public interface TextComparator {
	/**
	 * Lower numbers run first: exact 10, keyword 20, synonym 30, hypernym 40, substring 50.
	 */
	public Integer getCompareSequenceNum();

	public String getComparatorName();

	public String getComparatorDescription();

	/** One-time set-up; workDir is the work folder of the WordNet comparators. */
	public void initialize(String workDir);

	/** The two maps whose texts are about to be compared. */
	public void setContext(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap);

	/** This comparator when the texts match, else null. */
	public TextComparator compare(String text1, String text2);

	/** The last error met, or null. */
	public Exception getException();

	/** The number of words of the last comparison that could be matched. */
	public int getTotalWordCount();

	/** The number of those words that did match. */
	public int getMatchedWordCount();
}
