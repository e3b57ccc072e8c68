package nlk.compare;

import java.util.Vector;

import nlk.compare.cmapCompare.CmapComparator;

/**
 * One line of a comparison's results, with the source-map entities it is about. Each leading
 * block of five spaces indents the line one step in the results list.
 */
public class CompareStatistic implements Comparable {
	protected CmapComparator _cmapComparator;
	protected String _statisticString;
	protected Vector _srcCmapEntities;

	public CompareStatistic(CmapComparator comparator, String statisticString, Vector srcCmapEntities) {
		_cmapComparator = comparator;
		// A null text becomes "" so compareTo and toString never meet null.
		_statisticString = statisticString == null ? "" : statisticString;
		// A null list becomes an empty Vector, so callers can walk it without a check.
		_srcCmapEntities = srcCmapEntities == null ? new Vector() : srcCmapEntities;
	}

	public CmapComparator get_cmapComparator() {
		return _cmapComparator;
	}

	public String get_statisticString() {
		return _statisticString;
	}

	public Vector get_srcCmapEntities() {
		return _srcCmapEntities;
	}

	/** Ordered by their text, ignoring case. */
	public int compareTo(Object o) {
		// Leading spaces count as characters and sort before letters, so a more deeply indented
		// line sorts ahead of a heading.
		return _statisticString.compareToIgnoreCase(((CompareStatistic) o)._statisticString);
	}

	public String toString() {
		return _statisticString;
	}
}
