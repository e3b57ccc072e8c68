/*
 * Runs first at sequence number 20. On compare it records the total connection count from the
 * result and colors the line of every matched source connection. Its statistic measures matches
 * against that recorded total, and it contributes no text comparator statistics.
 */
package nlk.compare.cmapCompare;

import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

public class CmapConnectionComparator extends BaseCmapComparator {
	public static final ExtColor COLOR_CONN_EXACT_MATCH = new ExtColor(51,204,0);
	
	private int _totalConnectionCount = 0;
	
	public Integer getCompareSequenceNum() {
		return new Integer(20);
	}

	public String getComparatorName() {
		return "Connections";
	}

	public String getComparatorDescription() {
		return "Compare connections only.";
	}

	public void compare(TwoCmapComparison aResult) {
		super.compare(aResult);
		// Captured here because getStatistics divides by it. It stays 0 until compare runs, and
		// the zero guard turns that into 0%.
		_totalConnectionCount = aResult.getTotalConnectionCount();
		
		styleAllSourceEntities(true);
	}

	/**
	 * Example: 3 matched of 4 connections gives 3 * 100 / 4 = 75%, while 1 of 3 truncates to 33%.
	 */
	public CompareStatistic getStatistics() {
		int matchedConNum = _textCompareResult.getAllConnectionMatches().size();
		
		String statDesc =
			"Matched " + matchedConNum + " of " + _totalConnectionCount +
			" (" +
			(_totalConnectionCount == 0? 0 :
				(matchedConNum * 100 / _totalConnectionCount)) +
			"%) " +
			" connections.";

		return new CompareStatistic(this,statDesc,getAllMatchingSourceEntities());
	}
	
	/**
	 * Always empty, so CmapCompareTool.compare adds only the single overall statistic for
	 * connections.
	 */
	public Vector getTextCompareStatistics() {
		return new Vector();
	}

	/**
	 * Only a strength of exactly 50 yields the yellow half-match color. Any other value, including
	 * the 100 passed by the base class styling, yields the connection green.
	 */
	public ExtColor getMatchColor(Entity srcEntity, int cmpPctlStrength) {
		if (cmpPctlStrength == 50) {
			return COLOR_HALF_MATCH;
		}
		
		return COLOR_CONN_EXACT_MATCH;
	}
	
	public void styleAllSourceEntities(boolean doStyle) {
		styleSourceEntities(_textCompareResult.getAllConnectionMatches(),doStyle);
	}
	
	public void styleAllTargetEntities(boolean doStyle) {
		styleTargetEntities(_textCompareResult.getAllConnectionMatches(),doStyle);
	}
	
	public Vector getAllMatchingSourceEntities() {
		return new Vector(
			_textCompareResult.getAllConnectionMatches().keySet());
	}
	
	public Vector getMatchingTargetEntities(Entity _srcMapEntity) {
		return _textCompareResult.getConnectionMatches(_srcMapEntity);
	}
	
	public Vector getMatchingSourceEntities(Entity _targetMapEntity) {
		return _textCompareResult.getReverseConnectionMatches(_targetMapEntity);
	}

	public String getMatchStyle(Entity srcEntity) {
		return "nlk.base.graphicalconnection.line.color";
	}
}
