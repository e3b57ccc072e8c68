package nlk.compare.textCompare;

import core.util.I18N;

import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

/**
 * Runs the configured text comparators over pairs of text strings.
 */
public class TextCompareTool {
	private Vector _textComparatorRegistry = null;
	private I18N _i18n = null;
	private float _wordMatchPct = 60;
	private Exception _exception = null;
	private Vector emptyVector = new Vector();
	
	public TextCompareTool(String wordNetWd, Vector compareSeqNums, GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap, int wordMatchPct) {
		_textComparatorRegistry = new Vector();
		_i18n = new I18N(TextCompareTool.class.getPackage().getName() + ".encodings.TextCompareTool");
		
		_wordMatchPct = wordMatchPct;
		// create instances of the text comparator classes, and store in vector
		// get string from encodings file that has the names of all text comparator classes, separated by '|'
		String classNames  = _i18n.getString("textComparatorClasses");
		StringTokenizer st = new StringTokenizer(classNames, "|");
		while (st.hasMoreTokens()) {
			try {
				String className = st.nextToken();
				// Classes are created by reflection from the '|' separated list. A class that
				// fails to load, or whose number is not in compareSeqNums, is skipped; a failure
				// only prints a stack trace.
				Class clazz = Class.forName(className);
				TextComparator tc =  (TextComparator) clazz.newInstance(); 
				if (compareSeqNums.contains(tc.getCompareSequenceNum()) ) {
					// initialize must run before setContext, because the WordNet comparators build
					// their provider from the work directory set in initialize.
					tc.initialize(wordNetWd);
					tc.setContext(sourceCmap, targetCmap);
					_textComparatorRegistry.add( tc);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Comparators run in ascending sequence number order, for example 10 exact, 20 keyword, 30
		// synonym.
		Collections.sort(_textComparatorRegistry, new TextComparatorSorter());
	}
	
	public Exception getException() { return _exception; } 
	/**
	 * Compare two text strings, and return a Vector of the TextComparator classes that matched.
	 * @param ts1 source text
	 * @param ts2 target text
	 * @return Vector the set of TextComparator classes that house a compare method that returned true.
	 */
	public Vector compare(String ts1, String ts2) {
		Vector comparatorsOfThisPairing = new Vector();
		// run every registered text comparator
		float totalWords = 0;
		float matchedWords = 0;
		boolean exactMatch = false;
		for (int i=0; i<_textComparatorRegistry.size(); i++) {
			TextComparator tc = (TextComparator) _textComparatorRegistry.elementAt(i);
			// The exception is read before compare runs, so it reflects earlier calls.
			if (tc.getException() != null) {
				_exception = tc.getException();
			}
			// A comparator that matched returns itself; null means no match.
			tc = tc.compare(ts1, ts2);
			if (tc != null) {
				comparatorsOfThisPairing.add(tc);
				// if either the exact or substring matchers return true then the texts match exactly
				if ( (tc instanceof ExactTextComparator) ||
						(tc instanceof SubstringTextComparator) ) {
					exactMatch = true;
					
				} else {
					// otherwise get the most number of words matched by any
					// comparator to see if that reaches the required percentage of the total number of words.
					totalWords = tc.getTotalWordCount();
					if (tc.getMatchedWordCount() > matchedWords) {
						matchedWords = tc.getMatchedWordCount();
					}
				}
			}

		}
		
		// An exact or substring hit overrides the word counts with 1 of 1, which always passes the
		// threshold.
		if (exactMatch) {
			totalWords = 1;
			matchedWords = 1;
		}
		if ( (totalWords == 0) || (matchedWords==0) ) {
			comparatorsOfThisPairing = emptyVector;
		}
		else if (matchedWords < (totalWords * (_wordMatchPct/100) )) {
			// A failed pairing returns the one shared empty Vector, so callers must not modify the
			// result.
			comparatorsOfThisPairing = emptyVector;
		}
		return comparatorsOfThisPairing;
	}
	
	public Vector getActiveTextComparators() { return _textComparatorRegistry; }
		
	private class TextComparatorSorter implements Comparator {
		public int compare(Object a, Object b) {
			Integer i = ((TextComparator) a ).getCompareSequenceNum();
			Integer j = ((TextComparator) b ).getCompareSequenceNum();
			return i.compareTo(j);
		}
	}
	
}
