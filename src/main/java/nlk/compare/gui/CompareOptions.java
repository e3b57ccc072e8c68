package nlk.compare.gui;

import java.util.Vector;

/**
 * What a comparison is asked to do: the sequence numbers of the map comparators (propositions
 * 10, connections 20, linking phrases 30, concepts 40) and of the text methods (exact 10,
 * keyword 20, synonym 30, hypernym 40, substring 50), and the share of words that must match.
 */
public class CompareOptions {
	public Vector _cmapComparatorSequenceNums = new Vector();
	public Vector _textComparatorSequenceNums = new Vector();
	/**
	 * A percentage: 60 asks that at least 6 of 10 words match.
	 */
	public int _wordMatchPct = 60;

	public CompareOptions() {
	}

	public CompareOptions(Vector cmapComparatorSequenceNums, Vector textComparatorSequenceNums, int wordMatchPct) {
		// The Vectors are kept as given, null included and not copied, so callers sharing them see
		// later changes.
		_cmapComparatorSequenceNums = cmapComparatorSequenceNums;
		_textComparatorSequenceNums = textComparatorSequenceNums;
		_wordMatchPct = wordMatchPct;
	}
}
