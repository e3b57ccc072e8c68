/*
 * Highlights every matched source concept by setting its background color as soon as compare runs,
 * and reports how many source concepts matched. The match data comes from the TwoCmapComparison
 * result. This class only picks the concept parts of it and supplies sequence number 40, a fixed
 * color and the style key.
 */
package nlk.compare.cmapCompare;

import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

public class CmapConceptComparator extends BaseCmapComparator {
	public Integer getCompareSequenceNum() {
		return new Integer(40);
	}

	public String getComparatorName() {
		return "Concepts";
	}

	public String getComparatorDescription() {
		return "Compare concepts only.";
	}

	public void compare(TwoCmapComparison aResult) {
		super.compare(aResult);
		styleAllSourceEntities(true);
	}
	
	/**
	 * The percentage uses integer division, so 2 matched of 3 concepts reads 66%, and a map with
	 * no concepts reads 0% instead of dividing by zero.
	 */
	public CompareStatistic getStatistics() {
		int srcMapConNum = _textCompareResult.getSourceCmap().getConceptMapRef().getNumConcepts();
		int matchedConNum = _textCompareResult.getAllConceptMatches().size();

		String statDesc =
			"Matched " + matchedConNum + " of " + srcMapConNum +
			" (" +
			(srcMapConNum == 0? 0 :
				(matchedConNum * 100 / srcMapConNum)) +
			"%) " +
			" concepts.";

		return new CompareStatistic(this,statDesc,getAllMatchingSourceEntities());
	}
	
	public Vector getTextCompareStatistics() {
		return TwoCmapComparison.getTextCompareStatistics(
			_textCompareResult.getAllConceptMatches(),
			_textCompareResult.getActiveTextComparators());
	}
	
	public Vector getAllMatchingSourceEntities() {
		return new Vector(
			_textCompareResult.getAllConceptMatches().keySet());
	}
	
	public Vector getMatchingTargetEntities(Entity _srcMapEntity) {
		return _textCompareResult.getConceptMatches(_srcMapEntity);
	}

	public Vector getMatchingSourceEntities(Entity _targetMapEntity) {
		return _textCompareResult.getReverseConceptMatches(_targetMapEntity);
	}

	/**
	 * Ignores the strength, so every concept match gets the same color.
	 */
	public ExtColor getMatchColor(Entity srcEntity, int cmpPctlStrength) {
		return BaseCmapComparator.COLOR_EXACT_MATCH;
	}
	
	public void styleAllSourceEntities(boolean doStyle) {
		styleSourceEntities(_textCompareResult.getAllConceptMatches(),doStyle);
	}
	
	public void styleAllTargetEntities(boolean doStyle) {
		styleTargetEntities(_textCompareResult.getAllConceptMatches(),doStyle);
	}

	public String getMatchStyle(Entity srcEntity) {
		return "nlk.base.graphicalconcept.background.color";
	}
}
